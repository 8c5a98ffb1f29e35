/*
 * Supplies ViewPager pages that each show one image loaded from urls, with one page per entry.
 * When a goUrls array is given, each page gets a click listener that passes the page's GotoUri
 * type and uri to the ViewPagerItemOnClick callback. Without goUrls, touch feedback is set up with
 * no listener. When a page is destroyed its view is removed from the container and the image
 * loader's memory cache entry for that url is cleared.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridato.library_main.R;

import org.elnetra.utils.common.SupportUtil_SDK21;
import org.elnetra.utils.imageloader.ImageLoader;

/**
 * 
 * @Description:TODO(一个专门用于包含本地内容，或链接内容的viewpager框。 当viewpager的框被点击后会响应点击事件，
 *                           通过ViewPagerItemOnClick接口进行处理
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private String[] urls;
	private GotoUri[] goUrls;
	private ViewPagerItemOnClick mClick;
	/**
	 * These three values are the only GotoUri types that the click handler forwards.
	 */
	public static final int VIEW_PAGER_GOTO_URL = 1;
	public static final int VIEW_PAGER_GOTO_IMG = 2;
	public static final int VIEW_PAGER_GOTO_DETAILS = 3;

	public ViewPagerAdapter(Context context, String[] urls) {
		this.mContext = context;
		this.urls = urls;
		// Without goUrls, pages get no click listener at all.
		this.goUrls = null;
	}
	
	public ViewPagerAdapter(Context context, String[] urls,
			GotoUri[] goUrls) {
		this.mContext = context;
		this.urls = urls;
		this.goUrls = goUrls;
	}

	public ViewPagerAdapter(Context context, String[] urls,
			GotoUri[] goUrls, ViewPagerItemOnClick clickCallback) {
		this.mContext = context;
		this.urls = urls;
		this.goUrls = goUrls;
		this.mClick = clickCallback;
	}
	
	/**
	 * The callback is read at click time, so setting it after pages exist still takes effect.
	 */
	public void setViewPagerItemOnClick(ViewPagerItemOnClick clickCallback){
		this.mClick = clickCallback;
	}

	@Override
	public int getCount() {
		// urls must not be null; a goUrls array, when given, must have at least as many entries,
		// since clicks index it by the same position.
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page's root view as its key, so a page matches its key only
		// by identity.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		final View root = LayoutInflater.from(this.mContext).inflate(
				R.layout.viewpager_item_main, null);
		// The page is added to the container here, and destroyItem removes the same view.
		container.addView(root);
		ImageView img = (ImageView) root
				.findViewById(R.id.viewpager_item_imageview);
		ImageLoader.createImageLoader(this.mContext).displayImage(
				urls[position], img, R.drawable.loading, false, false);
		
		View effect_view = root.findViewById(R.id.viewpager_item_imageview_effect);
		
		if(goUrls != null){
			SupportUtil_SDK21.SupporTouchFeedback(mContext, effect_view, false, (FrameLayout)root, R.color.theme_color,
					new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					// A click with no callback set does nothing.
					if(mClick != null)
						switch (goUrls[position].type) {
						case VIEW_PAGER_GOTO_URL:
							mClick.onClick(v, position, VIEW_PAGER_GOTO_URL, goUrls[position].uri);
							break;
							
						case VIEW_PAGER_GOTO_IMG:
							mClick.onClick(v, position, VIEW_PAGER_GOTO_IMG, goUrls[position].uri);
							break;
							
						case VIEW_PAGER_GOTO_DETAILS:
							mClick.onClick(v, position, VIEW_PAGER_GOTO_DETAILS, goUrls[position].uri);
							break;
							
						}
				}
			});
		}else{
			SupportUtil_SDK21.SupporTouchFeedback(mContext, effect_view, false, (FrameLayout)root, R.color.theme_color
					, null);
		}
		
		return root;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Drops this page's image from the memory cache when it leaves the pager, so it is loaded
		// again if the page is rebuilt.
		ImageLoader.createImageLoader(mContext).clearMemoryCache(urls[position]);
	}

	public static interface ViewPagerItemOnClick {
		void onClick(View secView, int mViewPagerPosition, int TYPE, String URI);
	}

	/**
	 * One entry per page: type selects the click case and uri is passed to the callback unchanged.
	 */
	public static class GotoUri{
		public int type;
		public String uri;
	}

}
