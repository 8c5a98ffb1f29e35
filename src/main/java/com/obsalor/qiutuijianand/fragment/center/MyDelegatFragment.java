/*
 * Shows a searchable, filterable list of recommendation rows, each holding a person's name, job,
 * company and recommendation time, loaded 20 at a time from a network endpoint. The outer fragment
 * owns the search box, the search button and the state filter. The inner list fragment reads the
 * search text and RecommendState from the outer instance each time it builds a request, so
 * changing either and then calling onListPullDownToRefresh reloads from the first page. Tapping a
 * row opens DetailActivity for a result, and onActivityResult then reloads every page shown so far
 * through toRefresh.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;
import com.obsalor.qiutuijianand.fragment.StateSelectDialog;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MyDelegatFragment extends BaseFragment {
	private EditText seachEdit;
	private ImageView seachBtn;
	
	/**
	 * Stays null until onCreateViewRequestData creates it, so the handlers set up in
	 * onLoadingCreateView can run before the list exists.
	 */
	InsideListFragment insideListFragment;
	/**
	 * Sent as the RecommendState request parameter on every list request; the state dialog
	 * replaces it with the selected id as a string.
	 */
	private String RecommendState = "-1";

	private LinearLayout chooseFrame;

	public MyDelegatFragment() {
		super(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		insideListFragment.toRefresh();
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_my_delegat, container, false);
		seachEdit = (EditText) root.findViewById(R.id.bar_edit_search);
		seachBtn = (ImageView) root.findViewById(R.id.bar_search_btn);
		seachEdit.setHint("搜索姓名、职位或公司");
		// The textWatcher field is declared further down but is initialised when the fragment is
		// constructed, so it is already set when this method runs.
		seachEdit.addTextChangedListener(textWatcher);
		chooseFrame = (LinearLayout) root.findViewById(R.id.frag_hr_choose_frame);
		chooseFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter dialog needs the list fragment to reload, so taps that come before
				// onCreateViewRequestData has run only show a wait message.
				if(insideListFragment == null){
					ToastUtil.toast1_center(getActivity(), "正在加载数据，请稍等...");
				}else {
					StateSelectDialog dialog = new StateSelectDialog((BaseActivity) getActivity());
					dialog.setSelectListener(new StateSelectDialog.StateSelectListener(){
						@Override
						public void onStateSelect(int id, String text) {
							((TextView) chooseFrame.getChildAt(0)).setText(text);
							RecommendState = String.valueOf(id);
							insideListFragment.onListPullDownToRefresh(null);
						}
					});
					dialog.show();
				}
			}
		});

		seachEdit.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes Enter so it does not reach the EditText; other keys
				// return false and are handled normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// peekDecorView can return null when the window has no decor yet; the keyboard
					// is hidden with the decor's token only when one exists.
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
					insideListFragment.onListPullDownToRefresh(null);
					return true;
				} else {
					return false;
				}
			}
		});
		seachBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
				insideListFragment.onListPullDownToRefresh(null);
			}
		});
		return root;
	}
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only an emptied box reloads the list at once, restoring the unfiltered rows; typed
			// text is sent only on Enter or the search button.
			if (StringUtil.isEmpty(seachEdit.getText().toString())) {
				if(insideListFragment != null){
					insideListFragment.onListPullDownToRefresh(null);
				}
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	@Override
	protected void onCreateViewRequestData() {
		// The inner list is created here, after the outer view exists, because it is added into
		// delegat_frag_container inside that view.
		insideListFragment = new InsideListFragment();
		replaceFragment(insideListFragment);
	}
	protected void replaceFragment(Fragment fragment) {
		FragmentManager manager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction ft = manager
				.beginTransaction();
		// The fragment is added rather than replaced into the container; commitAllowingStateLoss
		// lets the commit go through even after the activity has saved its state.
		ft.add(R.id.delegat_frag_container, fragment);
		ft.commitAllowingStateLoss();
	}

	@SuppressLint("ValidFragment")
	 private class InsideListFragment extends TabListFragment{
		 
		public InsideListFragment() {
			super(false);
		}

		/**
		 * Holds the whole last first-page or refresh response; the adapter reads its "data" array.
		 */
		JsonBaseBean mDatas;
		@Override
		protected void onCreateViewRequestData() {
			// The first load asks for 20 rows; mDatas must be set before paddingListData because
			// onPaddingListData builds the adapter from it.
			super.onCreateViewRequestData();
			requestList(new SimpleTask.GetTaskCallBack(){

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType type) {
					final JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
					if(baseBean.getRet()==0){
						if(loadingContent()){
							mDatas = baseBean;
							paddingListData();
						}
					}else{
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
				
			}, "20");
			

		}
		 public void toRefresh(){
			 // Captures how many rows the pages loaded so far hold before gotoFirstPage resets the
			 // page, so one request from the first page reloads them all and the scroll depth
			 // survives; if getPage() returns 3, pagesize is "60". The page goes back to 3 once the
			 // request is built, so the next load asks for page 4.
			 int pages = getPage();
			 int pageSize = pages*20 ;
			 gotoFirstPage();
			 requestList(new SimpleTask.GetTaskCallBack(){

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType type) {
					final JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
					if(baseBean.getRet()==0){
						mDatas = baseBean;
						// The existing adapter takes the new array in place instead of being
						// replaced as in onListPullDownToRefresh.
						adapter.setJSONArray(mDatas.getJsonObject().optJSONArray("data"));
						adapter.notifyDataSetChanged();
						refreshOver();
						choiceSwitch(adapter.getCount());
					}else{
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
				 
			 }, pageSize+"");
			 setPage(pages);
		 }
		 /**
		  * Every list request reads the page, search text and state at call time, so callers move
		  * the page first. Spaces are stripped from the keyword, e.g. "a b" is sent as "ab".
		  * jobsid is always "0", and ONLY_NETWORK means no cached reply is used.
		  */
		 private void requestList(SimpleTask.GetTaskCallBack callBack,String pagesize){
				final Context context = getActivity();
				NetGetTask task = new NetGetTask(context);
				Map<String,String> params = RequestObject.getParamsMap(context);
				params.put("pageIndex", getPage() + "");
				params.put("keyword", seachEdit.getText().toString().replace(" ", ""));
			 	params.put("jobsid", "0");
			 	params.put("pagesize", pagesize);
			 	params.put("RecommendState", RecommendState);
				final RequestObject object = new RequestObject(context, "http://api.recommend.example/Api/ResumeRecommend/Get", params);
				task.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
		 }
		 @Override
		protected void onPaddingListData(ListView listView) {
			super.onPaddingListData(listView);
			 // A new adapter is built from mDatas each time the list is filled, and the
			 // transparent selector hides press highlighting because rows take clicks through
			 // their own root listener.
			 adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_main2);
			listView.setAdapter(adapter);
            listView.setSelector(android.R.color.transparent);
		}
		 
		 @Override
		protected void onListPullDownToRefresh(ListView listView) {
			// The page is reset before requestList so pageIndex is the first page. On success a
			// fresh adapter replaces the old one, and choiceSwitch receives the new row count.
			gotoFirstPage();
			 requestList(new SimpleTask.GetTaskCallBack(){
						@Override
						public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
								SimpleTask.ReadDataType type) {
							final JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
							if(baseBean.getRet()==0){
								mDatas = baseBean;
								adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_main2);
								mListView.setAdapter(adapter);
								refreshOver();
								choiceSwitch(adapter.getCount());
							}else{
								ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
							}
						}
						
					}, "20");
		}
			/**
			 * Null until the list is first filled; toRefresh and onListLastItemVisible use it
			 * without a check.
			 */
			MyAdapter adapter;
		 @Override
		protected void onListLastItemVisible(ListView listView) {
			// The page is advanced before the request so pageIndex names the next page. Only
			// successful replies append rows; an error shows the message and does not call
			// refreshOver.
			gotoNextPage();
			requestList(new SimpleTask.GetTaskCallBack(){
					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType type) {
						final JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
						if(baseBean.getRet()==0){
							// the new page's rows join the array the adapter shows
							JsonBaseBean.addListJSONArray(mDatas.getJsonObject().optJSONArray("data"), baseBean.getJsonObject().optJSONArray("data"));
							adapter.notifyDataSetChanged();
							refreshOver();
						}else{
							ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
						}
					}
					
				}, "20");
		}
		 
		 /**
		  * isEnabled returns false for every position, so the ListView never treats rows as
		  * selectable items; taps reach the root click listener set in OnPaddingItemData.
		  */
		 class MyAdapter extends JsonBeanAdapter{

			 @Override
				public boolean isEnabled(int position) {
					return false;
				}
			 
		 	public MyAdapter(Context context, JsonBaseBean datas, int layID) {
		 		super(context, datas, layID);
		 		// The "data" array object itself is kept, not a copy, which is why appending to
		 		// the same array in onListLastItemVisible shows up after notifyDataSetChanged.
		 		// getCount is 0 when the reply has no "data" array.
		 		mDatas = datas.getJsonObject().optJSONArray("data");
		 	}
		 	
		 	@Override
			public int getCount() {
		 		return mDatas != null ? mDatas.length() : 0;
		 	}
		 	
	 		JSONArray mDatas;
		 	
		 	public void setJSONArray(JSONArray datas){
		 		this.mDatas = datas;
		 	}
		 	
			@Override
			public void OnPaddingItemData(ViewHolder holder, JsonBaseBean itemData,
					final int pos, View root, boolean isRootCreate) {
				// optJSONObject returns null for a missing index; the click listener is set before
				// the null check and reads from this object.
				final JSONObject object = mDatas.optJSONObject(pos);
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_DETAIL); // 需要打开的界面
						intent.putExtra("id",object.optString("JobsId")); // 职位ID
						intent.putExtra("recommend", "recommend");
						// optInt yields 0 when the field is missing, so a row without
						// JobsIsWaittingEvaluate still gets the "score" extra; only negative
						// values leave it out.
						int jobsIsWaittingEvaluate = object.optInt("JobsIsWaittingEvaluate");
						if (jobsIsWaittingEvaluate >= 0) {
							intent.putExtra("score",  "score");
						}
						intent.putExtra("title", "职位详情");
						MyDelegatFragment.this.startActivityForResult(intent, 1);
					}
				});

				if (object != null) {
					holder.txt1.setText(object.optString("Name"));
					holder.txt2.setText(object.optString("JobsName"));
					holder.txt3.setText(object.optString("RecommendTime"));
					holder.txt4.setText(object.optString("CorpName"));
					holder.txt3.setTextColor(Color.parseColor("#989898"));
					holder.txt3.setTextSize(14);
					// States 0 to 3 each set the label, the visibility and the size of the view;
					// for any other value no branch runs, and the recycled view keeps what it
					// showed before.
					int recommendState = object.optInt("RecommendState");
					if (recommendState == 0) {
						holder.titleTxt.setText("未查看");
						holder.txt5.setVisibility(View.GONE);
						holder.logo.setVisibility(View.VISIBLE);
						holder.view.setVisibility(View.GONE);
						// Only unviewed rows (state 0) show the delete mark and get this listener.
						holder.logo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Context context = getActivity();
								NetGetTask task = new NetGetTask(context);
								Map<String,String> params = RequestObject.getParamsMap(context);
								// This reads the row's JSONObject: the local RequestObject named
								// object is declared on the next line, so it does not yet shadow
								// the outer variable here.
								params.put("resumeRecId", object.optString("ResumeRecId"));
								final RequestObject object = new RequestObject(context, "http://api.recommend.example/Api/ResumeRecommend/Delete", params);
								task.doDeleteTask(object, new JsonBaseBean(), "正在努力删除...", new SimpleTask.GetTaskCallBack() {
									@Override
									public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
																  SimpleTask.ReadDataType type) {
										JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
										ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
										// The first page is reloaded whatever the delete reply
										// says, after its message is shown.
										onListPullDownToRefresh(null);

									}
								}, SimpleTask.CacheMode.ONLY_NETWORK);
							}
						});
						// States 0 and 1 size the view at 65 by 30 dp with the theme-coloured
						// border; states 2 and 3 use 50 by 25 dp with the blue border.
						ViewGroup.LayoutParams llp = holder.view.getLayoutParams();
						llp.height = DensityUtil.dip2px(getActivity(), 30);
						llp.width = DensityUtil.dip2px(getActivity(),65);
						holder.view.setLayoutParams(llp);
						holder.view.setBackgroundResource(R.drawable.border_white_thin_theme);
						holder.titleTxt.setTextColor(getActivity().getResources().getColor(R.color.theme_color));

					} else if (recommendState == 1) {
						holder.titleTxt.setText("处理中");
						holder.txt5.setVisibility(View.GONE);
						holder.logo.setVisibility(View.GONE);
						holder.view.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams llp = holder.view.getLayoutParams();
						llp.height = DensityUtil.dip2px(getActivity(), 30);
						llp.width = DensityUtil.dip2px(getActivity(),65);
						holder.view.setLayoutParams(llp);
						holder.view.setBackgroundResource(R.drawable.border_white_thin_theme);
						holder.titleTxt.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
					} else if (recommendState == 2) {
						// Scored states show RecommendScore in the label instead of a fixed word.
						holder.titleTxt.setText(object.optString("RecommendScore"));

						holder.logo.setVisibility(View.GONE);
						holder.view.setVisibility(View.VISIBLE);
						holder.txt5.setVisibility(View.GONE);

						ViewGroup.LayoutParams llp = holder.view.getLayoutParams();
						llp.height = DensityUtil.dip2px(getActivity(), 25);
						llp.width = DensityUtil.dip2px(getActivity(),50);
						holder.view.setLayoutParams(llp);
						holder.view.setBackgroundResource(R.drawable.border_white_thin_bule);
						holder.titleTxt.setTextColor(Color.parseColor("#0091ff"));
					} else if(recommendState == 3){
						holder.titleTxt.setText(object.optString("RecommendScore"));
						// A bounty above 0 adds a multi-line note, e.g. BountyNumber 50 gives
						// "获得赏金50元"; 0 or a missing value hides txt5.
						if (object.optInt("BountyNumber") > 0) {
							holder.txt5.setText("获得赏金" + object.optString("BountyNumber") + "元");
							holder.txt5.setSingleLine(false);
							holder.txt5.setTextSize(11);
							holder.txt5.setVisibility(View.VISIBLE);
						} else {
							holder.txt5.setVisibility(View.GONE);
						}
						holder.logo.setVisibility(View.GONE);
						holder.view.setVisibility(View.VISIBLE);

						ViewGroup.LayoutParams llp = holder.view.getLayoutParams();
						llp.height = DensityUtil.dip2px(getActivity(), 25);
						llp.width = DensityUtil.dip2px(getActivity(), 50);
						holder.view.setLayoutParams(llp);
						holder.view.setBackgroundResource(R.drawable.border_white_thin_bule);
						holder.titleTxt.setTextColor(Color.parseColor("#0091ff"));
					}
					// The word 删除 stands over the delete mark and shows only with it.
					((View) holder.logo.getParent()).setVisibility(holder.logo.getVisibility());

					// The corner mark follows the same test as the "score" extra in the click
					// listener, so a missing field (read as 0) shows the mark.
					int jobsIsWaittingEvaluate = object.optInt("JobsIsWaittingEvaluate");
					if (jobsIsWaittingEvaluate >= 0) {
						holder.logo1.setVisibility(View.VISIBLE);
					} else {
						holder.logo1.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void OnInitViewHolder(ViewHolder holder, View root) {
				holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
				holder.txt2 = (TextView) root.findViewById(R.id.item_txt2);
				holder.txt3 = (TextView) root.findViewById(R.id.item_txt3);	
				holder.txt4 = (TextView) root.findViewById(R.id.item_txt4);
				holder.txt5 = (TextView) root.findViewById(R.id.item_txt5);
				holder.titleTxt = (TextView) root.findViewById(R.id.item_txt6);
				holder.view = root.findViewById(R.id.item_main_btn);
				holder.logo1 = (ImageView) root.findViewById(R.id.corner);
				holder.logo = (ImageView) root.findViewById(R.id.item_main_btn_back);
			}
		}
	}
	 
}
