/*
 * Shows a single-choice list dialog built from a JSON bean: the bean's "data" array gives one text
 * row per element, showing each element's "Name". When the frame is filled, the list gets an
 * adapter over that array and a click handler. The handler passes the tapped position and the
 * whole bean to the registered listener, then closes the dialog. The optional title replaces the
 * layout's title text only when it is non-empty.
 */
package org.obsalor.library_main.widget.dialog;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.library_main.R;

import org.obsalor.library_main.activity.BaseActvity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.json.JsonBaseBean;

public class DataSetDialog extends EffectDialog
{
	/**
	 * Source of the rows: MyAdapter reads its "data" array, and the same bean is handed back on
	 * each click.
	 */
	JsonBaseBean baseBean; // 内容

	OnDataSetItemClickListener itemClickListener; // 单选回调
	private String titleTxt = null;

	/**
	 * 普通的构造函数
	 * 
	 * @param baseActvity
	 */
	public DataSetDialog(BaseActvity baseActvity)
	{
		super(baseActvity);
	}
	
	Fragment mFragment;
	/**
	 * 附带参数构造函数
	 * 
	 * @param baseActvity
	 * @param mFragment
	 * @param baseBean
	 *            "数据内容"
	 */
	public DataSetDialog(BaseActvity baseActvity, Fragment mFragment, JsonBaseBean baseBean)
	{
		super(baseActvity);
		this.mFragment = mFragment;
		this.baseBean = baseBean;
	}
	
	/**
	 * 附带参数构造函数
	 * 
	 * @param baseActvity
	 * @param mFragment
	 * @param baseBean
	 *            "数据内容"
	 * @param title
	 *            "标题"
	 */
	public DataSetDialog(BaseActvity baseActvity, Fragment mFragment, JsonBaseBean baseBean, String title)
	{
		super(baseActvity);
		this.mFragment = mFragment;
		this.baseBean = baseBean;
		this.titleTxt = title;
	}

	/**
	 * 单选监听
	 * 
	 * @param itemClickListener
	 */
	public void setOnDataSetItemClickListener(OnDataSetItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 单选interface
	 */
	public static interface OnDataSetItemClickListener
	{
		/**
		 * dataBean is the whole bean given to the dialog, not the tapped element, so callers pick
		 * the row out of its "data" array by position.
		 */
		abstract void onItemClick(AdapterView<?> parent, View view, int position, long id, JsonBaseBean dataBean);
	}

	@Override
	protected void onPaddingFrame(FrameLayout mFrame)
	{
		// 单选Dialog
		mFrame.addView(LayoutInflater.from(baseActvity).inflate(R.layout.dialog_dataset, null));

		// init list
		ListView dataSetList = (ListView) mFrame.findViewById(R.id.dialog_list);
		dataSetList.setAdapter(new MyAdapter(baseActvity, baseBean, R.layout.listview_item_txt));
		dataSetList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (itemClickListener != null)
				{
					itemClickListener.onItemClick(parent, view, position, id, baseBean);
				}

				// The dialog closes on every tap, whether or not a listener is set.
				close();
			}
		});

		// title text
		TextView dialogTitle = (TextView) mFrame.findViewById(R.id.textView1);
		// A null or empty title leaves whatever text the layout already has.
		if (!StringUtil.isEmpty(titleTxt))
		{
			dialogTitle.setText(titleTxt);
		}
	}

	@Override
	protected int getDipH()
	{
		// Height is 300 dp converted to pixels for this context.
		return DensityUtil.dip2px(getContext(), 300);
	}

	class MyAdapter extends JsonBeanAdapter
	{
		private JSONArray dataList; // 取数据容器

		public MyAdapter(Context context, JsonBaseBean listData, int layID)
		{
			super(context, listData, layID);

			// optJSONArray yields null when "data" is missing or not an array, and getCount then
			// reports 0 rows.
			dataList = listData.getJsonObject().optJSONArray("data");
		}

		@Override
		public void OnPaddingItemData(ViewHolder mViewHolder, JsonBaseBean listData, int position, View convertView, boolean isInitHolder)
		{
			// optJSONObject returns null for a non-object element, so that row's text is not set;
			// optString gives an empty string when "Name" is absent.
			JSONObject item = dataList.optJSONObject(position);

			if (item != null)
			{
				mViewHolder.titleTxt.setText(item.optString("Name"));
			}
		}

		@Override
		public void OnInitViewHolder(ViewHolder mViewHolder, View convertView)
		{
			// The row view itself is used as the text view, so the root of listview_item_txt must
			// be a TextView or this cast throws.
			mViewHolder.titleTxt = (TextView) convertView;
		}

		@Override
		public int getCount()
		{
			return dataList != null ? dataList.length() : 0;
		}

	}
}
