/*
 * Shows the elements of a List<T> as rows, building a row once and reusing it when the list hands
 * back a recycled view. getView inflates the layout from obtainLayoutID when no view is given,
 * gets a holder from obtainViewHolder, has OnInitViewHolder fill its fields, stores it as the
 * view's tag and then calls OnPaddingItemData with isNew true. On reuse it reads the holder back
 * from the tag and calls OnPaddingItemData with isNew false. Subclasses can override
 * obtainLayoutID, obtainViewHolder and obtainListPosition to change the layout, the holder type or
 * how a row maps to a list index.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import materialdesign.views.ButtonFlat;

/**
 * 
 * @Description:TODO(极其方便的通过这个Adapter来帮助适配ListView)
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private int mLayID;

	public BaseListAdapter(Context context, List<T> datas, int layID) {
		mContext = context;
		mDatas = datas;
		mLayID = layID;
	}

	/**
	 * Only swaps the reference and does not notify the view, so callers call notifyDataSetChanged
	 * afterwards for rows to refresh.
	 */
	public void setData(List<T> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// mDatas must not be null, or this throws when the list asks for its size.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					obtainLayoutID(), null);
			final ViewHolder mHolder = obtainViewHolder();
			OnInitViewHolder(mHolder, convertView);
			// The tag must be set here, because the reuse branch below gets the holder only by
			// casting the tag.
			convertView.setTag(mHolder);
			// The row position goes through obtainListPosition before indexing; with the default
			// row 3 reads element 3, while an override returning position - 1 would show element 0
			// on row 1.
			OnPaddingItemData(mHolder, mDatas.get(obtainListPosition(position)), position,
					convertView, true);
		} else {
			final ViewHolder mHolder = (ViewHolder) convertView.getTag();
			OnPaddingItemData(mHolder, mDatas.get(obtainListPosition(position)), position,
					convertView, false);
		}
		return convertView;
	}
	
	public int obtainListPosition(int position){
		return position;
	}

	public abstract void OnInitViewHolder(ViewHolder holder, View convertView);

	public abstract void OnPaddingItemData(ViewHolder holder, T ItemData,
			int position, View convertView, boolean isNew);

	/**
	 * 
	 * @Description:TODO(用于实例化一个ViewHolder比如在需要多个Item布局拼接的时候，我们可能需要自定义一个ViewHolder，继承于ViewHolder类，
	 *                           并返回自定义的ViewHolder子类对象)
	 */
	protected ViewHolder obtainViewHolder() {
		return new ViewHolder();
	}

	/**
	 * 
	 * @Description:TODO(需要实例化不同的item布局，可以重写此函数来返回不同的ID)
	 */
	protected int obtainLayoutID() {
		return mLayID;
	}

	/**
	 * Holds the row views that OnInitViewHolder looks up once, so OnPaddingItemData can reuse them
	 * without searching the layout again; subclasses can add fields.
	 */
	public static class ViewHolder {

		public ImageView logo;
		public ImageView logo1;
		public TextView titleTxt;
		public TextView contentTxt;
		public View frame;
		public View view;
		public View view1;
		public ButtonFlat btn_edit;
		public ButtonFlat btn_del;

	}

}
