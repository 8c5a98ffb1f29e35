/*
 * Shows a resume list with a search box above it and an upload action in the top bar. The list is
 * InsideListFragment, created and added into store_frag_container when data is first requested.
 * The outer fragment keeps a reference to it and reloads it through onListPullDownToRefresh(null)
 * from the Enter key, the search button, an emptied search box and results of screens it started.
 * Each list request carries the page and the search text, so a search is just a reload from page
 * one. Rows open a detail screen on tap and an operation dialog on long press, offering delete
 * and, depending on IsDelegate, edit or suggestions.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.obsalor.library_main.widget.TopBarLayout;
import org.obsalor.library_main.widget.dialog.OperateDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MyStoreFragment extends BaseFragment {
	
	private EditText seachEdit;
	private ImageView seachBtn;
	
	/**
	 * Null until onCreateViewRequestData runs; each caller checks for null before asking it to
	 * reload.
	 */
	InsideListFragment insideListFragment;
	
	public MyStoreFragment(){
		super(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		TopBarLayout topBar = ((BaseActivity) getActivity()).getTopBar();
		// The upload screen starts with request code 1, and its result arrives in onActivityResult
		// below.
		topBar.getOperationRightView3("上传简历  ", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_UPDATA_CV);
				intent.putExtra("title", "上传新简历");
				startActivityForResult(intent, 1);
			}
		});
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_my_store, container,false);

		seachEdit = (EditText) root.findViewById(R.id.bar_edit_search);
		seachBtn =  (ImageView) root.findViewById(R.id.bar_search_btn);
		
		seachEdit.setHint("搜索姓名或简历摘要");
		seachEdit.addTextChangedListener(textWatcher);
		// On Enter the keyboard is hidden and the list reloads from page one with the typed
		// keyword; returning true consumes the key, so the EditText does not also handle it.
		seachEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					
					// peekDecorView returns null when the window has no decor view yet; in that
					// case the keyboard is left as it is and only the reload runs.
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					if (insideListFragment != null)
						insideListFragment.onListPullDownToRefresh(null);
					return true;
				}
				return false;
			}
		});
		
		// Same steps as the Enter key: hide the keyboard through the decor view's window token,
		// then reload with the current keyword.
		seachBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if (insideListFragment != null)
					insideListFragment.onListPullDownToRefresh(null);
			}
		});
		
		return root;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from any screen started here reloads the list. Otherwise a screen can still
		// ask for one reload by storing "true" under mystoreRefresh; the flag is set back to
		// "false" after that reload, so later returns do not reload again.
		if (resultCode == Activity.RESULT_OK){
			if (insideListFragment != null)
				insideListFragment.onListPullDownToRefresh(null);
			
		}else{ // 什么都不操作的情况
			
			String mystoreRefresh = SessionUtils.extractData(getActivity(), "mystoreRefresh");
			if ("true".equals(mystoreRefresh)){
				if (insideListFragment != null)
					insideListFragment.onListPullDownToRefresh(null);
				
				SessionUtils.storeData(getActivity(), "mystoreRefresh", "false");
			}
		}
		
	}
	
	/**
	 * Reacts only when the box has just become empty, reloading the unfiltered list; typed text
	 * does not start a search until Enter or the button.
	 */
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after){}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
			if (StringUtil.isEmpty(seachEdit.getText().toString())){
				if (insideListFragment != null)
					insideListFragment.onListPullDownToRefresh(null);
			}
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	@Override
	protected void onCreateViewRequestData() {
		// The list fragment is created here, so the listeners set up in onLoadingCreateView do
		// nothing until this has run.
		insideListFragment = new InsideListFragment();
		replaceFragment(insideListFragment);
	}
	
	/**
	 * Adds rather than replaces, using the activity's support FragmentManager;
	 * commitAllowingStateLoss commits even if the activity state was already saved instead of
	 * throwing.
	 */
	protected void replaceFragment(Fragment fragment) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(R.id.store_frag_container, fragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * A paged list of resumes matching the search text, with the same first-load,
	 * refresh-from-page-one and append-on-scroll-end flow as the delegation list. mDatas holds the
	 * reply shown, and the adapter reads that reply's "data" array.
	 */
	@SuppressLint("ValidFragment")
	private class InsideListFragment extends TabListFragment {
		
		JsonBaseBean mDatas;
		MyAdapter adapter;
		
		public InsideListFragment(){
			super(false);
		}

		@Override
		protected void onCreateViewRequestData() {

			super.onCreateViewRequestData();

			requestList(new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData mData, SimpleTask.ReadDataType mDataType) {
					JsonBaseBean jsb = (JsonBaseBean)mData.datas;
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
			params.put("pageIndex", String.valueOf(getPage()));
			// The keyword is read from the outer search box when each request is built, so the
			// text present at reload time filters that reload and each later page.
			params.put("keyword", seachEdit.getText().toString());
			
			RequestObject requestObject = new RequestObject(context,
					"http://api.example/Api/HrResume/Get", params);
			task.doTask(requestObject, new JsonBaseBean(),
					"", callBack,SimpleTask.CacheMode.ONLY_NETWORK);
		}
		
		@Override
		protected void onPaddingListData(ListView listView) {

			super.onPaddingListData(listView);
			
			adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_main);
			listView.setAdapter(adapter);
			listView.setSelector(android.R.color.transparent);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// mDatas is read when the tap happens, not when the listener is set, so the
					// tap sees whichever reply is current after a refresh.
					JSONArray datas = mDatas.getJsonObject().optJSONArray("data");
					if (datas != null){
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CVDETAILS);
						intent.putExtra("title", "查看简历");
						
						// key_id takes DeleRecId; key_IsDelegate is added only when IsDelegate is
						// exactly the string "true".
						intent.putExtra("key_id", datas.optJSONObject(position).optString("DeleRecId"));
						
						// 是否是委托的简历
						if ("true".equals(datas.optJSONObject(position).optString("IsDelegate"))){
							intent.putExtra("key_IsDelegate",true);
						}
						
						// Started from the outer fragment with request code 1, so the result
						// reaches MyStoreFragment.onActivityResult and can trigger a reload.
						MyStoreFragment.this.startActivityForResult(intent, 1);
					}
				}
			});
			
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, final int position, long id) {
					
					final OperateDialog operateDialog = new OperateDialog((BaseActivity) getActivity());
					operateDialog.setSelectListener(new OperateDialog.SelectListener() {

						@Override
						public void onSelect(int select) {
							
							// OPERATE_2 deletes the row's record; any other choice edits the
							// resume or opens suggestions, depending on IsDelegate.
							if (select == OperateDialog.OPERATE_2){
								JSONArray datas = mDatas.getJsonObject().optJSONArray("data");
								JSONObject object = datas.optJSONObject(position);
								if (object != null){
									
									final Context context = getActivity();
									NetGetTask task = new NetGetTask(context);
						
									Map<String,String> params = RequestObject.getParamsMap(context);
									params.put("deleRecId", object.optString("DeleRecId"));
									
									RequestObject requestObject = new RequestObject(context,
											"http://api.example/Api/HrResume/Delete", params);
									// The callback toasts the server message whatever ret is, then
									// reloads from page one so the list matches the server again.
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
								
							}else {
								JSONArray datas = mDatas.getJsonObject().optJSONArray("data");
								final JSONObject object = datas.optJSONObject(position);
								
								// 当前简历不是委托的
								if ("false".equals(object.optString("IsDelegate"))){
									Intent intent = new Intent(getActivity(),DetailActivity.class);
									intent.putExtra("fragment_index", DetailActivity.FRAGMENT_UPDATA_CV);
									intent.putExtra("title", "修改简历");
									intent.putExtra("key_id", object.optString("DeleRecId"));
									MyStoreFragment.this.startActivityForResult(intent, 1);
									
								// 当前简历是委托的 
								}else if ("true".equals(object.optString("IsDelegate"))){
									
									// The suggestions screen is keyed by TalentGuid, so an empty
									// value shows a toast instead of opening it.
									if (StringUtil.isEmpty(object.optString("TalentGuid"))){
										ToastUtil.toast2_bottom(getActivity(), "列表返回的 TalentGuid 字段为null，不能进入简历建议页面");
									}else{
										
										Intent intent = new Intent(getActivity(),DetailActivity.class);
										intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COMMENT);
										intent.putExtra("title", "简历建议");
										intent.putExtra("key_id", object.optString("TalentGuid"));
										MyStoreFragment.this.startActivityForResult(intent, 1);
									}
								}
								
							}
						}
					});
					operateDialog.show();
					
					// The label is changed after show(): for delegated rows, the first option's
					// text is replaced to match the suggestions action it leads to.
					JSONArray datas = mDatas.getJsonObject().optJSONArray("data");
					if ("true".equals(datas.optJSONObject(position).optString("IsDelegate"))){
						operateDialog.operate1.getTextView().setText("建议");
					}
					
					return true;
				}
			});
		}

		@Override
		protected void onListPullDownToRefresh(ListView listView) {
			
			gotoFirstPage();
			requestList(new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData mData, SimpleTask.ReadDataType mDataType) {
					JsonBaseBean jsb = (JsonBaseBean)mData.datas;
					if (jsb.getRet() == 0){
						mDatas = jsb;
						adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_main);
						// Uses the inherited mListView, since the outer fragment and the delete
						// callback call this method with null.
						mListView.setAdapter(adapter);
						
						refreshOver();
						// choiceSwitch gets the new row count, which is 0 when the reply has no
						// "data" array.
						choiceSwitch(adapter.getCount());
						
					}else{
						ToastUtil.toast2_bottom(getActivity(), jsb.getMsg());
					}
					
				}
			});
		}

		@Override
		protected void onListLastItemVisible(ListView listView) {

			// Advancing the page first makes requestList fetch the following page with the same
			// keyword.
			gotoNextPage();
			requestList(new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData mData, SimpleTask.ReadDataType mDataType) {
					JsonBaseBean jsb = (JsonBaseBean)mData.datas;
					if (jsb.getRet() == 0){
						
						JSONArray newDatas = jsb.getJsonObject().optJSONArray("data");
						JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
						// The adapter's array is the same object that optJSONArray returns here,
						// so changes addListJSONArray makes to oldDatas in place are what the
						// adapter shows after notifyDataSetChanged.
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
			 * Taken from the reply once in the constructor; a reply without a "data" array leaves
			 * it null and gives zero rows.
			 */
			JSONArray mDatas;
			
			public MyAdapter(Context context, JsonBaseBean datas, int layID) {
				super(context, datas, layID);
				mDatas = datas.getJsonObject().optJSONArray("data");
			}

			@Override
			public void OnPaddingItemData(final ViewHolder mHolder,
					JsonBaseBean datas, int position, View mParentView, boolean gotoNext) {

				// Hidden before the null check, so txt5 stays hidden even when the position has no
				// entry.
				mHolder.txt5.setVisibility(View.GONE);
				
				JSONObject object = mDatas.optJSONObject(position);
				if (object == null){
					return ;
				}
				
				mHolder.txt1.setText(object.optString("Name"));
				mHolder.txt2.setText(object.optString("GenderDisplay"));
				mHolder.txt3.setText(object.optString("WorkRegionDisplay"));
				// DeleRecTime and JobstypeDisplay share txt4, separated by spaces.
				mHolder.txt4.setText(object.optString("DeleRecTime") + "    " + object.optString("JobstypeDisplay"));
				
				// 当前简历是委托的
				if ("true".equals(object.optString("IsDelegate"))){
					mHolder.view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					mHolder.titleTxt.setText("委托");
					mHolder.view.setVisibility(View.VISIBLE);
					((View)mHolder.view.getParent()).setVisibility(View.VISIBLE);
					
				}else{
					mHolder.view.setVisibility(View.GONE);
					((View)mHolder.view.getParent()).setVisibility(View.GONE);
				}
				
			}

			@Override
			public void OnInitViewHolder(ViewHolder mHolder, View mView) {
				mHolder.txt1 = (TextView) mView.findViewById(R.id.item_txt1);
				mHolder.txt2 = (TextView) mView.findViewById(R.id.item_txt2);
				mHolder.txt3 = (TextView) mView.findViewById(R.id.item_txt3);
				// Gravity is set once, when the holder is built, so every row bound later keeps
				// it.
				mHolder.txt3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				mHolder.txt4 = (TextView) mView.findViewById(R.id.item_txt4);
				mHolder.txt5 = (TextView) mView.findViewById(R.id.item_txt5);
				mHolder.titleTxt = (TextView) mView.findViewById(R.id.item_txt6);
				mHolder.view =  mView.findViewById(R.id.item_main_btn);
			}

			@Override
			public int getCount() {
				// Counts from the adapter's own array, so zero rows when the reply had no "data"
				// array.
				return mDatas !=null ? mDatas.length() : 0;
			}
			
		}
	}
}
