/*
 * Keeps a row of image views in a LinearLayout together with bitpath, a list of file paths in the
 * same order, for images added from files, bitmaps or URLs. The pairing is offset by one: child
 * k+1 of the layout belongs to bitpath entry k, so child 0 is expected to be a view with no path,
 * such as the add button. Most add methods push a view and a path together, at the end or at the
 * head (child 1 and entry 0). The built-in tap handlers remove both, using the child index minus
 * one. candel is read when an image is added, so changing it affects only later images.
 */
package com.pridato.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.elnetra.utils.common.CompressIamge;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.imageloader.ImageLoader;

public class LoadBitmapLayout {
	/**是否单击删除*/
	private boolean candel=true;
	
	/**
	 * Paths in display order, matched to layout children from child 1 onward; callers can read and
	 * replace the list.
	 */
	private  ArrayList<String> bitpath=new ArrayList<String>();
	/**
	 * 需要加载tu图片的父布局
	 */
	private LinearLayout layout;
	
	private ViewGroup root;
	/**
	 * 添加图片布局
	 */
	private ImageView addbitmap;
	/**
	 * The default listener does nothing, so tapping addbitmap has no effect until a listener is
	 * set.
	 */
	private AddBitmapOnClickListener addBitmapOnClickListener=new AddBitmapOnClickListener(){
		@Override
		public void add(Context context) {
		}
	};
	private Context context;
	
	/**
	 * This constructor sets no layout, so setLayout must be called before any add or delete
	 * method.
	 */
	public LoadBitmapLayout(Context context,ViewGroup root) {
		this.context=context;
		this.root=root;
		onCreate();
	}
	public LoadBitmapLayout(Context context,LinearLayout layout) {
		this.context=context;
		this.layout=layout;
		onCreate();
	}
	
	public LoadBitmapLayout(Context context,LinearLayout layout,ImageView addbitmap) {
		this.context=context;
		this.layout=layout;
		this.addbitmap=addbitmap;
		onCreate();
	}
	public LinearLayout getLayout() {
		return layout;
	}
	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}
	public ImageView getAddbitmap() {
		return addbitmap;
	}
	public void setAddbitmap(ImageView addbitmap) {
		this.addbitmap = addbitmap;
	}
	
	public AddBitmapOnClickListener getAddBitmapOnClickListener() {
		return addBitmapOnClickListener;
	}
	public void setAddBitmapOnClickListener(
			AddBitmapOnClickListener addBitmapOnClickListener) {
		this.addBitmapOnClickListener = addBitmapOnClickListener;
	}

	/**
	 * Wires the addbitmap tap once, from the constructors; a view given later through setAddbitmap
	 * gets no listener. The listener field is read at tap time, so setAddBitmapOnClickListener
	 * takes effect whenever it is called.
	 */
	public  void onCreate() {
		if(addbitmap!=null){
			addbitmap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addBitmapOnClickListener.add(context);
				}
			});
		}
	}
	
	/**
	 * Inserts at child 1 without adding a path, and its tap removes only the view, so bitpath
	 * stays unchanged.
	 */
	public void addImageView(final ImageView img){
		if(img!=null){
			img.setPadding(10, 0, 10, 0);
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(img, 1);
			if(candel){
				img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								layout.removeView(img);
							}
						});
			}
		}
	}
	
	/**
	 * The 80 by 80 size is in raw pixels, unlike the dp sizes used by the other builders; the view
	 * goes to child 1 and the path to entry 0, keeping the offset pairing.
	 */
	public void addImageViewAtHead(String pathstr){
		final ImageView img=new ImageView(context);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(80,80);
		img.setLayoutParams(params);
		img.setImageBitmap(getDecodeBitmap(pathstr));
		img.setPadding(10, 0, 10, 0);
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(img, 1);
		bitpath.add(0,pathstr);
		if(candel){
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the add button at child 0 and this image at child 2, position is 1, so
					// bitpath entry 1 goes with the view; an index outside bitpath removes
					// nothing.
					int position=layout.indexOfChild(img)-1;
					if(position>=0&&position<bitpath.size()){
						bitpath.remove(position);
						layout.removeView(img);	
					}
					
					
				}
			});
		}
	}
	/**
	 * 按本地路径填充压缩后的图片
	 * @param pathstr
	 */
	public void addImageView(String pathstr){
		// Appends both view and path at the end, at 80 dp square with 5 dp side margins.
		final ImageView img=new ImageView(context);
		int width=DensityUtil.dip2px(context, 80);
		int margin=DensityUtil.dip2px(context, 5);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,width);
		params.rightMargin=margin;
		params.leftMargin=margin;
		img.setLayoutParams(params);
		img.setImageBitmap(CompressIamge.compressImageFromFile(pathstr));
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(img);
		bitpath.add(pathstr);
		if(candel){
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position=layout.indexOfChild(img)-1;
					if(position>=0&&position<bitpath.size()){
						bitpath.remove(position);
						layout.removeView(img);	
					}
					
					
				}
			});
		}
	}
	
	/**
	 * Keeps the last child whose tag equals tagPath, then removes it and its path by the same
	 * index-minus-one rule. Only views from the path-with-listener and URL builders carry such
	 * tags.
	 */
	public void deleteImgFromUri(String tagPath) {
		ImageView v = null;
		for (int i = 0, size = layout.getChildCount(); i < size; i++) {
			if (tagPath.equals(layout.getChildAt(i).getTag())) {
				v = (ImageView) layout.getChildAt(i);
			}
		}
		if (v != null) {
			int position = layout.indexOfChild(v) - 1;
			if (position >= 0 && position < bitpath.size()) {
				bitpath.remove(position);
				layout.removeView(v);  
			}

		}
	}
	
	/**
	 * The caller's listener replaces the built-in remover, so removal is up to the caller, for
	 * instance through deleteImgFromUri with this path.
	 */
	public void addImageView(String pathstr,View.OnClickListener onClickListener){
		final ImageView img=new ImageView(context);
		img.setTag(pathstr);
		int width=DensityUtil.dip2px(context, 80);
		int margin=DensityUtil.dip2px(context, 5);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,width);
		params.rightMargin=margin;
		params.leftMargin=margin;
		img.setLayoutParams(params);
		img.setImageBitmap(CompressIamge.compressImageFromFile(pathstr));
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(img);
		bitpath.add(pathstr);
		if(candel){
			img.setOnClickListener(onClickListener);	
		}
	}
	
	/** 加载网络图片的方法*/
	public void addImageViewByUrl(final String url,	View.OnClickListener onClickListener) {
		ImageView img = new ImageView(context);
		img.setTag(url);
		int width = DensityUtil.dip2px(context, 80);
		int margin = DensityUtil.dip2px(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width);
		params.rightMargin = margin;
		params.leftMargin = margin;
		img.setLayoutParams(params);
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(img);
		// The path joins bitpath with its view, so the two keep the same order whenever the
		// image arrives.
		bitpath.add(ImageLoader.createImageLoader(context).getFileForUrl(url).getAbsolutePath());
		ImageLoader.createImageLoader(context).displayImage(url, img, false, false, null);
		
		if (candel) {
			img.setOnClickListener(onClickListener);
		}
	}
	
	public void addImageView(final ImageView img,String path){
		if(img!=null){
			img.setPadding(10, 0, 10, 0);
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(img);
			// A null path adds the view alone, and later children then no longer line up with
			// bitpath entries.
			if(path!=null){
				bitpath.add(path);	
			}	
			if(candel){
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position=layout.indexOfChild(img)-1;
						if(position>=0&&position<bitpath.size()){
							bitpath.remove(position);
							layout.removeView(img);	
						}
					}
				});
			}
		}
	}
	
	/**
	 * 在头部填充Bitmap
	 * @param pathstr
	 */
	public void addBitmap(Bitmap bit,String pathstr){
		// A null bitmap adds nothing; otherwise the view goes to child 1 and a non-null path to
		// entry 0.
		if(bit!=null){
			final ImageView img=new ImageView(context);
			img.setImageBitmap(bit);
			img.setPadding(10, 0, 10, 0);
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(img, 1);

			if(pathstr!=null){
				bitpath.add(0,pathstr);
			}	
			if(candel){
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position=layout.indexOfChild(img)-1;
						if(position>=0&&position<bitpath.size()){
							bitpath.remove(position);
							layout.removeView(img);	
						}
					}
				});
			}
		}	
	}

	/**
	 * Returns the live list, so edits made by the caller change what the tap handlers remove.
	 */
	public ArrayList<String> getBitpath() {
		return bitpath;
	}

	public void setBitpath(ArrayList<String> bitpath) {
		this.bitpath = bitpath;
	}
	
	/**
	 * Adds the view at the given child index but adds no path.
	 */
	public void addImageView(final ImageView img,int position){
		if(img!=null){
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(img,position);
			if(candel){
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position=layout.indexOfChild(img)-1;
						if(position>=0&&position<bitpath.size()){
							bitpath.remove(position);
							layout.removeView(img);	
						}
					}
				});
			}
		}
	}
	/**
	 * Adds no view: it only overwrites bitpath entry position, which must already exist or
	 * ArrayList.set throws, and attaches the built-in remover to img.
	 */
	public void addImageView(final ImageView img,int position,String pathstr){
		
		if(pathstr!=null){
			
			bitpath.set(position, pathstr);	
		}	
		if(candel){
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position=layout.indexOfChild(img)-1;
					if(position>=0&&position<bitpath.size()){
						bitpath.remove(position);
						layout.removeView(img);	
					}
				}
			});
		}
	}
	
	/**
	 * 通过图片的地址加载图片，返回图片的Bitamp
	 * @param srcPath
	 * @return
	 */
	public Bitmap getDecodeBitmap(String srcPath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first decode reads only outWidth and outHeight to pick the sample size. If the file
		// cannot be decoded, these are -1, sampleSize stays 1 and the second decode returns null.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opt);
		int bitmapWidth = opt.outWidth; // 原图的大小
		int bitmapHeight = opt.outHeight;
		int baseWidth = 480;
		int baseHeight = 800;
		int sampleSize = 1;
		// These are integer divisions. 1920x1080 gives 1920/480 = 4, and 1080x2400 gives 2400/800
		// = 3, which the decoder rounds down to 2. A square image counts by its width; images
		// within 480x800 keep a sample size of 1.
		if (bitmapWidth >= bitmapHeight && bitmapWidth > baseWidth) {
			sampleSize = bitmapWidth / baseWidth;
		} else if (bitmapWidth < bitmapHeight && bitmapHeight > baseHeight) {
			sampleSize = bitmapHeight / baseHeight;
		}
		opt.inSampleSize = sampleSize;

		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(srcPath, opt);
	}
	public interface AddBitmapOnClickListener{
		public void add(Context context);
	}
	public boolean isCandel() {
		return candel;
	}
	public void setCandel(boolean candel) {
		this.candel = candel;
	}
	
	
}
