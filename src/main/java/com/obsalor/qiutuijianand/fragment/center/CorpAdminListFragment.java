/*
 * Manages the admin accounts of one corporation, whose id comes from the activity's intent extra
 * under INTENT_KEY_ID. The outer fragment shows a phone-number box with an add button. When data
 * loading starts it reads corpguid and adds an inner list fragment to store_frag_container. The
 * inner list fetches pages from the Get endpoint, reloads from page one on pull-down and appends
 * further pages on scroll. Each row offers a confirmed delete. Adding or deleting an admin both
 * end by reloading the inner list from the first page, and every request carries corpguid, so it
 * must be read before any request is made.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CorpAdminListFragment extends TabListFragment{

	Button addBtn;
	EditText edit;
	/**
	 * Corporation id taken from the intent in onCreateViewRequestData; the add, list and delete
	 * requests all send it.
	 */
	String corpguid;
	/**
	 * Kept so a successful add can make the inner list reload; stays null until
	 * onCreateViewRequestData has run.
	 */
	InsideListFragment insideListFragment;
	public static final String INTENT_KEY_ID = "id";
	
	public CorpAdminListFragment() {
		super(true);
	}
	/**
	 * Adds a house icon to the top bar that opens MainActivity with the extra goto set to 0, then
	 * defers to the base class for the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("goto", 0);
						startActivity(intent);
					}
				});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_corp_admin_list, container, false);
		edit = (EditText) root.findViewById(R.id.corp_admin_edit_phone);
		addBtn = (Button) root.findViewById(R.id.corp_admin_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSubmit(edit.getText().toString());
			}
		});
		return root;
	}
	/**
	 * Rejects an empty number or one longer than 11 characters. For example, "138001380001" has 12
	 * characters and only shows the toast, while an 11-digit number is posted.
	 */
	private void requestSubmit(final String toAccount){
		if (StringUtil.isEmpty(toAccount)) {
			ToastUtil.toast2_bottom(getActivity(), "请输入有效的手机号码");
			return;
		}else if (toAccount.length() <= 0 || toAccount.length() > 11) {
			ToastUtil.toast2_bottom(getActivity(), "请输入有效的手机号码");
			return;
		}
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("toAccount", toAccount);
		params.put("corpguid", corpguid);
		// Just before the post, toAccount and corpguid are appended to the URL as encoded query
		// values. They are then removed from the simple params so they are not also sent in the
		// body.
		task.setCycleListener(new SimpleTask.CycleListener() {
			@Override
			public void doPostBefore(RequestObject requestObject) {
				//toAccount和corpguid改为通过URL传递
				requestObject.setUrl(requestObject.getUrl()+"&toAccount="+encodeQueryValue(toAccount)+"&corpguid="+encodeQueryValue(corpguid));
				requestObject.getSimpleParams().remove("toAccount");
				requestObject.getSimpleParams().remove("corpguid");
			}
		});
		RequestObject object = new RequestObject(getActivity(), "http://api.example/Api/CorpAdmin/Post",params);
		// On ret 0 the inner list reloads from page one and the input box is cleared. The server
		// message is shown whether the call succeeded or not.
		task.doTask(object, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack(){
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
					SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if (baseBean.getRet() == 0) {
					if (insideListFragment != null) {
						insideListFragment.onListPullDownToRefresh(null);
					}
					edit.setText("");
				}
				ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
			}
		});
	}
	/**
	 * URL-encodes a query value as UTF-8 so characters such as spaces or & cannot break the query
	 * string. For example, "a b&c" becomes "a+b%26c". Null is returned unchanged. UTF-8 support is
	 * required on every Java platform, so the checked exception is rethrown unchecked.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	@Override
	protected void onCreateViewRequestData() {
		// Must come before the inner fragment is created, because every inner request reads
		// corpguid.
		corpguid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
		//初始化内部列表fragment
		insideListFragment = new InsideListFragment();
		replaceFragment(insideListFragment);
	}
	/**
	 * Despite its name this adds the fragment to the container rather than replacing it.
	 * commitAllowingStateLoss lets the commit go ahead even after the activity's state has been
	 * saved.
	 */
	protected void replaceFragment(Fragment fragment) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(R.id.store_frag_container, fragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Paged list of the corporation's admins. mDatas holds the response whose "data" array feeds
	 * the adapter, and getPage() supplies pageIndex for each request.
	 */
	@SuppressLint("ValidFragment")
	private class InsideListFragment extends TabListFragment{
		
		MyAdapter adapter;
		JsonBaseBean mDatas;
		
		public InsideListFragment(){
			super(false);
		}
		@Override
		protected void onCreateViewRequestData() {
			super.onCreateViewRequestData();
			//请求数据
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					// Data is stored and the list filled only on ret 0 and when loadingContent()
					// returns true; other ret values just show the server message.
					if (baseBean.getRet() == 0) {
						if (loadingContent()) {
							mDatas = baseBean;
							paddingListData();
						}
					}else {
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
			});
		}
		/**
		 * Shared by the first load, pull-down and next-page paths. The page number is read at call
		 * time, so callers move the page before calling this.
		 */
		private void requestList(SimpleTask.GetTaskCallBack callBack) {
			Context context = getActivity();
			NetGetTask task = new NetGetTask(context);
			Map<String, String> params = RequestObject.getParamsMap(context);
			params.put("pageIndex", String.valueOf(getPage()));
			params.put("corpguid", corpguid);
			RequestObject object = new RequestObject(context, "http://api.example/Api/CorpAdmin/Get", params);
			task.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
		}
		
		@Override
		protected void onPaddingListData(ListView listView) {
			super.onPaddingListData(listView);
			
			//设置适配器
			adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_corp_admin);
			listView.setAdapter(adapter);
			listView.setSelector(android.R.color.transparent);
		}
		/**
		 * The listView argument is not used here, since the new adapter goes to mListView. That is
		 * why the add and delete paths can call this with null.
		 */
		@Override
		protected void onListPullDownToRefresh(ListView listView) {
			gotoFirstPage();
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						mDatas = baseBean;
						// A fresh adapter is built because MyAdapter copies the data array when it
						// is constructed. choiceSwitch receives the new row count, and refreshOver
						// is called on both branches.
						adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_corp_admin);
						mListView.setAdapter(adapter);
						choiceSwitch(adapter.getCount());
						refreshOver();
					}else {
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
						refreshOver();
					}
				}
			});
		}
		
		@Override
		protected void onListLastItemVisible(ListView listView) {
			// The page is advanced before the request so getPage() sends the next page number.
			gotoNextPage();
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						// The new page's "data" array is merged with the array already held in
						// mDatas, and the existing adapter is given mDatas and notified instead of
						// being rebuilt.
						JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
						JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
						JsonBaseBean.addListJSONArray(oldDatas, newDatas);
						adapter.setData(mDatas);
						adapter.notifyDataSetChanged();
						refreshOver();
					}else {
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
						// On failure the page advanced before the request is stepped back.
						gotoPrePage();
						refreshOver();
					}
				}
			});
		}
		
		class MyAdapter extends JsonBeanAdapter{
			/**
			 * Read from the outer mDatas while the adapter is being constructed, so mDatas must
			 * already hold a response. A response without a "data" array leaves mList null.
			 */
			JSONArray mList = mDatas.getJsonObject().optJSONArray("data");
			
			public MyAdapter(Context context, JsonBaseBean datas, int layID) {
				super(context, datas, layID);
			}
			
			@Override
			public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean datas,
					int pos, View root, boolean isInitRoot) {
				// Rows with no JSON object at pos are left as they are.
				final JSONObject object = mList.optJSONObject(pos);
				if (object != null) {
					holder.txt1.setText(object.optString("RealName"));
					holder.txt2.setText(object.optString("PositionName"));
					holder.txt3.setText(object.optString("ApplyTime"));
					
					holder.btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("您确定要删除Ta吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Context context = getActivity();
											NetGetTask task = new NetGetTask(context);
											Map<String, String> params = RequestObject.getParamsMap(context);
											params.put("corpguid", corpguid);
											// The row's TalentGUID is sent under the key
											// "totalentGuid".
											params.put("totalentGuid", object.optString("TalentGUID"));
											RequestObject deleteObject = new RequestObject(context, "http://api.example/Api/CorpAdmin/Delete", params);
											task.doDeleteTask(deleteObject, new JsonBaseBean(), "正在努力删除...", new SimpleTask.GetTaskCallBack() {
												@Override
												public void onTaskPostExecute(
														SimpleTask.TransmitData transmitData,
														SimpleTask.ReadDataType type) {
													JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
													ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
													// Whatever the result, the message is shown and the
													// list reloads from page one.
													onListPullDownToRefresh(null);
												}
											}, SimpleTask.CacheMode.ONLY_NETWORK);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).show();
						}
					});
				}
			}
			
			@Override
			public boolean isEnabled(int position) {
				return false;
			}
			
			@Override
			public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
				holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
				holder.txt2 = (TextView) root.findViewById(R.id.item_txt2);
				holder.txt3 = (TextView) root.findViewById(R.id.item_txt3);
				holder.btn = (Button) root.findViewById(R.id.item_btn);
			}
			
			@Override
			public int getCount() {
				// Reports 0 rows when the response had no "data" array.
				return mList != null ? mList.length() : 0;
			}
		}
	}
}
