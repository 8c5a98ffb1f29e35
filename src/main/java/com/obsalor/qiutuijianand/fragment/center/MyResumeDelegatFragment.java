/*
 * Shows a paged list of delegated resume records from the server and lets each row cancel its
 * delegation. Every fetch goes through requestList, which sends the current page index and passes
 * the JSON reply to a callback. The first load, the pull-down refresh and the load-more differ
 * only in what that callback does with a reply whose ret is 0. mDatas holds the reply on screen
 * and the adapter reads its "data" array, so a refresh swaps both, while load-more works on the
 * array already held. A row's cancel request ends by rerunning the pull-down refresh.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MyResumeDelegatFragment extends TabListFragment {

	/**
	 * Reply currently shown; load-more hands its "data" array to addListJSONArray instead of
	 * replacing it.
	 */
	JsonBaseBean mDatas;
	MyAdapter adapter;
	
	public MyResumeDelegatFragment(){
		super(false);
	}

	@Override
	protected void onCreateViewRequestData() {

		super.onCreateViewRequestData();

		requestList(new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData mData, SimpleTask.ReadDataType mDataType) {
				JsonBaseBean jsb = (JsonBaseBean)mData.datas;
				// A nonzero ret only toasts the server message and leaves mDatas and the list as
				// they were.
				if (jsb.getRet() == 0){
					if(loadingContent()){			
						mDatas = jsb;
						paddingListData();
					}
				}else{
					ToastUtil.toast2_bottom(getActivity(), jsb.getMsg());
				}				
			}
		});
		
	}

	private void requestList(SimpleTask.GetTaskCallBack callBack) {
		
		final Context context = getActivity();
		NetGetTask task = new NetGetTask(context);
		
		Map<String,String> params = RequestObject.getParamsMap(context);
		// getPage() is read while the request is built, so callers move the page with
		// gotoFirstPage or gotoNextPage before calling this.
		params.put("pageIndex", String.valueOf(getPage()));
		
		RequestObject requestObject = new RequestObject(context,
				"http://api.example/Api/ResumeDelegat/Get", params);
		task.doTask(requestObject, new JsonBaseBean(),
				"", callBack,SimpleTask.CacheMode.ONLY_NETWORK);
	}
	
	@Override
	protected void onPaddingListData(ListView listView) {

		super.onPaddingListData(listView);

		adapter = new MyAdapter(getActivity(),mDatas,R.layout.list_item_main);
		listView.setAdapter(adapter);
		// A transparent selector means pressed rows get no highlight.
		listView.setSelector(android.R.color.transparent);
		closeSwipeRefresh();
	}

	@Override
	protected void onListPullDownToRefresh(ListView listView) {
		
		// The page is reset before requestList, so the request asks for the first page, and
		// success builds a new adapter instead of appending.
		gotoFirstPage();
		requestList(new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData mData, SimpleTask.ReadDataType mDataType) {
				JsonBaseBean jsb = (JsonBaseBean)mData.datas;
				if (jsb.getRet() == 0){
					mDatas = jsb;
					adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_main);
					// Uses the inherited mListView, not the parameter, which lets the cancel
					// button call this method with null.
					mListView.setAdapter(adapter);
					refreshOver();
					
				}else{
					ToastUtil.toast2_bottom(getActivity(), jsb.getMsg());
				}
				
			}
		});
	}

	@Override
	protected void onListLastItemVisible(ListView listView) {
		
		// Advancing the page first makes requestList ask for the following page.
		gotoNextPage();
		requestList(new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData mData, SimpleTask.ReadDataType mDataType) {
				JsonBaseBean jsb = (JsonBaseBean)mData.datas;
				if (jsb.getRet() == 0){
					
					JSONArray newDatas = jsb.getJsonObject().optJSONArray("data");
					JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
					// The adapter took its array from the same JSONObject with optJSONArray, which
					// returns the stored object, so whatever addListJSONArray does to oldDatas in
					// place is what getCount and OnPaddingItemData read.
					JsonBaseBean.addListJSONArray(oldDatas, newDatas);
					
					adapter.setData(mDatas);
					adapter.notifyDataSetChanged();
					
					refreshOver();
					
				}else{
					ToastUtil.toast2_bottom(getActivity(), jsb.getMsg());
				}
				
			}
		});
	}


	class MyAdapter extends JsonBeanAdapter{
		
		/**
		 * The "data" array taken once in the constructor; it is null when the reply has no such
		 * array, and getCount then reports zero rows.
		 */
		JSONArray mDatas;
		
		public MyAdapter(Context context, JsonBaseBean datas, int layID) {
			super(context, datas, layID);
			mDatas = datas.getJsonObject().optJSONArray("data");
		}

		@Override
		public void OnPaddingItemData(final ViewHolder mHolder,
				JsonBaseBean datas, int position, View mParentView, boolean gotoNext) {

			// Hidden before the null check, so a row with no entry at its position still has txt5
			// hidden.
			mHolder.txt5.setVisibility(View.GONE);
			
			JSONObject object = mDatas.optJSONObject(position);
			if (object == null){
				return ;
			}
			
			mHolder.txt1.setText(object.optString("RealName"));
			mHolder.txt1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mHolder.txt2.setText(object.optString("DeleRecTime"));
			mHolder.txt2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mHolder.txt2.setSingleLine(true);
			mHolder.txt3.setVisibility(View.GONE);
			mHolder.txt4.setText(object.optString("WorkedIndustryDisplay"));
			mHolder.titleTxt.setText("取消委托");
			
			final JSONObject object2 = object;
			mHolder.titleTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					final Context context = getActivity();
					NetGetTask task = new NetGetTask(context);
		
					Map<String,String> params = RequestObject.getParamsMap(context);
					params.put("deleRecId",object2.optString("DeleRecId"));
					
					RequestObject requestObject = new RequestObject(context,
							"http://api.example/Api/ResumeDelegat/Delete", params);
					// The callback toasts the server message whatever ret is, then reloads from
					// page one so the list shows the server's current records.
					task.doDeleteTask(requestObject, new JsonBaseBean(),
							"正在努力删除...", new SimpleTask.GetTaskCallBack() {

								@Override
								public void onTaskPostExecute(SimpleTask.TransmitData mData,
										SimpleTask.ReadDataType mDataType) {

									JsonBaseBean streamBaseBean = (JsonBaseBean) mData.datas;
									ToastUtil.toast2_bottom(getActivity(), streamBaseBean.getMsg());
									
									onListPullDownToRefresh(null);
								}
							},SimpleTask.CacheMode.ONLY_NETWORK);
				}
			});
			mHolder.view.setVisibility(View.VISIBLE);
		}

		@Override
		public void OnInitViewHolder(ViewHolder mHolder, View mView) {
			mHolder.txt1 = (TextView) mView.findViewById(R.id.item_txt1);
			mHolder.txt2 = (TextView) mView.findViewById(R.id.item_txt2);
			mHolder.txt3 = (TextView) mView.findViewById(R.id.item_txt3);
			mHolder.txt4 = (TextView) mView.findViewById(R.id.item_txt4);
			mHolder.txt5 = (TextView) mView.findViewById(R.id.item_txt5);
			mHolder.titleTxt = (TextView) mView.findViewById(R.id.item_txt6);
			mHolder.view =  mView.findViewById(R.id.item_main_btn);
			mHolder.txt4.setSingleLine(false);
		}

		@Override
		public int getCount() {
			return mDatas !=null ? mDatas.length() : 0;
		}
		
	}
	

}
