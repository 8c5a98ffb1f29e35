/*
 * Builds a horizontally scrolling tab strip above a ViewPager and keeps the two in step: selecting
 * a page scrolls the strip, and clicking a tab moves the pager. The starting page comes from an
 * intent extra. paddingViewPagerAndTabs(size) builds both adapters with the same count. Subclasses
 * fill in each tab's TextView and supply each page's fragment. LoadingFragment pages are cached by
 * position. Outside the first two created around the start page, each one's load is deferred until
 * the pager comes to rest on it.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridato.library_main.R;

import java.util.HashMap;
import java.util.Map;

import org.obsalor.library_main.widget.CursorHorizontalScrollView;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.fragment.LoadingFragment;

/**
 * 此基类是在常规的带有ViewPager
 * + Tabs的基础上加了一层，用了一个支持左右滑动的Tabs进行切换ViewPager页面。因此称之为 : ViewPager +
 * Tabs Roll,简写为TabsRollFragment
 */
@SuppressLint("ValidFragment")
public abstract class TabsRollFragment extends LoadingFragment {

	protected CursorHorizontalScrollView mHScrollView = null;
	protected ViewPager mPager = null;
	protected ViewPagerAdapter mAdapter;

	/**
	 * The starting page from the hosting activity's intent; it is 0 when the extra is absent.
	 */
	private int pagerPos = 0;
	/**
	 * Stays true until the page after the start page has been created, and is never set back.
	 */
	private boolean isInitFirst = true;
	
	public static final String INTENT_KEY_VIEWPAGER_INDEX = "ViewPager_index"; 
	
	public TabsRollFragment(boolean momentInit) {
		super(momentInit);
	}

	/**
	 * A value of 0 or less sizes tabs by their 18 dp side padding; a positive value is passed to
	 * the strip's setAverage.
	 */
	private int average = -1;

	public void setTopRollBarAverage(int average){this.average = average;}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read on every view creation, before delegating to super.
		pagerPos = getActivity().getIntent().getIntExtra(INTENT_KEY_VIEWPAGER_INDEX, 0);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tabs_roll, null);
		mHScrollView = (CursorHorizontalScrollView) root.findViewById(R.id.scrollbar_viewpager_HScrollView);
		mPager = (ViewPager) root.findViewById(R.id.scrollbar_viewpager_ViewPager);
		// By default 2 pages on each side of the current one are kept alive.
		mPager.setOffscreenPageLimit(getPageLimit());
		return root;
	}
	
	public void setOffscreenPageLimit(int limit){
		mPager.setOffscreenPageLimit(limit);
	}
	
	protected int getPageLimit(){return 2;} 
	
	//特别注意，调用的时候，我建议不要在外面调用该方法,要想在初始化界面的时候调用该方法，请在onLoadingCreateView方法里调用
	public void paddingViewPagerAndTabs(int size){
		paddingScrollData(size);
		// The tab strip is filled before the pager, and both use size as their item count.
		paddingViewPagerData(size);
	}
	
	public void setCursorHorizontalBackgroundColor(int color){
		mHScrollView.setBackgroundColor(color);
	}
	
	private void paddingViewPagerData(int size){
		mAdapter = new ViewPagerAdapter(getChildFragmentManager(),size);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {mHScrollView.scrollToView(position);}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {
				// Runs only once a swipe has settled. It then starts any deferred load of the
				// current page, if that page is cached.
				if(state==ViewPager.SCROLL_STATE_IDLE){
					int index = mPager.getCurrentItem();
					LoadingFragment fragment = mFragments.get(new Integer(index));
					if(fragment!=null){
						fragment.executeDelayAsyn();
					}
				}
			}
		});
		// setCurrentItem is called after the adapter is set.
		mPager.setCurrentItem(pagerPos);
		/** 通过消息延后滚动到指定位置 **/
		Handler handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// This dispatchMessage override handles the one empty message sent below, so the
				// strip scrolls to pagerPos once, on a later looper pass rather than within this
				// call.
				mHScrollView.scrollToView(pagerPos);
			}
		};
		handler.sendMessage(new Message());
	}
	
	private void paddingScrollData(int size){
		mHScrollView.setAdapter(new MyScrollBarAdapter(size));
	}

	private class MyScrollBarAdapter implements CursorHorizontalScrollView.ScrollBarAdapter{
		private int mSize;
		public MyScrollBarAdapter(int size){
			mSize = size;
		}
		@Override
		public View getViewItem(int pos) {
			// 18 dp is converted to pixels for the current screen density.
			int padding = DensityUtil.dip2px(getActivity(), 18.0F);
			TextView t = new TextView(getActivity());
			if(average<=0){
				t.setPadding(padding, 0, padding, 0);
			}else{
				mHScrollView.setAverage(average);
			}
			t.setGravity(Gravity.CENTER);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			t.setTextColor(0x77000000);
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHScrollView.scrollToView(v);
					// The page index comes from the tab strip's position of the clicked view, and
					// the pager scrolls smoothly to it.
					mPager.setCurrentItem(mHScrollView.getCurrentPosFromView(v), true);
				}
			});
			// Runs last, so a subclass can override the default size, colour and padding as well
			// as setting the text.
			onTabViewItem(pos , t);
			return t;
		}
		@Override
		public int getCount() {return mSize;}
	}

	public abstract void onTabViewItem(int pos , TextView textView);
	
	public abstract Fragment onViewPagerItem(int pos);

	/**
	 * Holds only LoadingFragment pages. Entries are added in getItem and removed in destroyItem;
	 * the page-settled listener reads it.
	 */
	private Map<Integer,LoadingFragment> mFragments = new HashMap<Integer,LoadingFragment>();

	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private int mSize = 0;

		public ViewPagerAdapter(FragmentManager fm , int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments that are not LoadingFragments are never cached, so onViewPagerItem is
			// called again each time they are requested.
			Fragment fragment = mFragments.get(new Integer(position));
			if (fragment == null) {
				fragment = onViewPagerItem(position);
				if (fragment instanceof LoadingFragment) {
					LoadingFragment loadingFragment = ((LoadingFragment) fragment);
					// Only the start page and the one after it, created during the first pass, load
					// at once. Every later creation defers its load until the pager settles on it.
					// With the start page last, isInitFirst stays true.
					if((position==pagerPos || position==pagerPos+1) && isInitFirst){
						// With pagerPos 2, creating page 2 loads at once and leaves the flag true.
						// Page 3 then loads at once and clears it, and any other page gets
						// setDelayAsyn(true).
						if(position==pagerPos+1)isInitFirst = false;
					}else{
						loadingFragment.setDelayAsyn(true);
					}
					mFragments.put(new Integer(position), loadingFragment);
				}
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Removing the entry makes the next getItem for that position call onViewPagerItem
			// again. Once isInitFirst is false, that new fragment's load is deferred.
			if (mFragments.size() > 0) {
				mFragments.remove(new Integer(position));
			}
		}
		
		@Override
		public int getCount() {
			return mSize;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache and view references are dropped when the fragment is destroyed.
		mFragments.clear();
		mAdapter = null;
		mHScrollView = null;
	}
	
}
