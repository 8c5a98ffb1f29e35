/*
 * Binds one JsonBaseBean to a list of rows, passing the whole bean to every row so the subclass
 * chooses what to show for each position. getView inflates the layout from obtainLayoutID when no
 * recycled view is given, builds a holder through obtainViewHolder and OnInitViewHolder, and keeps
 * it as the view's tag. It then calls OnPaddingItemData with isNew true for a new row or false for
 * a reused one. getCount is not defined here, so each concrete subclass must supply the row count
 * from the bean.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import materialdesign.views.ButtonFlat;

import org.elnetra.utils.json.JsonBaseBean;

/**
 * 
 * @Description:TODO(一个专门用于实现jsonBean格式的数据类的Adapter, 极其方便的通过这个Adapter来帮助适配ListView)
 */
public abstract class JsonBeanAdapter extends BaseAdapter {

	protected Context mContext;
	protected JsonBaseBean mDatas;
	private int mLayID;

	public JsonBeanAdapter(Context context, JsonBaseBean datas, int layID) {
		mContext = context;
		mDatas = datas;
		mLayID = layID;
	}

	/**
	 * Only replaces the reference; the list refreshes only after notifyDataSetChanged is called.
	 */
	public void setData(JsonBaseBean datas) {
		mDatas = datas;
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
			// Reused rows get their holder only from this tag, so it must be set before the view
			// is returned.
			convertView.setTag(mHolder);
			// Unlike a per-item adapter, the same bean goes to every row, and the position is what
			// tells rows apart.
			OnPaddingItemData(mHolder, mDatas, position,
					convertView, true);
		} else {
			final ViewHolder mHolder = (ViewHolder) convertView.getTag();
			OnPaddingItemData(mHolder, mDatas, position,
					convertView, false);
		}
		return convertView;
	}

	public abstract void OnInitViewHolder(ViewHolder holder, View convertView);

	public abstract void OnPaddingItemData(ViewHolder holder, JsonBaseBean ItemData,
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
	 * A general holder with many spare slots, filled by OnInitViewHolder as the layout needs;
	 * fields the layout lacks stay null.
	 */
	public static class ViewHolder {

		public ImageView logo;
		public ImageView logo1;
		public ImageView logo2;
		public TextView titleTxt;
		public TextView contentTxt;
		public View frame;
		public View view;
		public View view1;
		public View view2;
		public View view3;
		public ButtonFlat btn_edit;
		public ButtonFlat btn_del;
		public TextView txt1;
		public TextView txt2;
		public TextView txt3;
		public TextView txt4;
		public TextView txt5;
		public Button btn;
		public CheckBox checkBox;

	}

}
