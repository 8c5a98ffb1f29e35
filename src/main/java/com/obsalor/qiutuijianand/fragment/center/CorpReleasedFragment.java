/*
 * Shows the signed-in employer's released jobs as a two-level expandable list inside rootV.
 * onCreateViewRequestData fetches up to 100 jobs, and paddingListData adds one level-1 row per job
 * with tap, long-press and empty-state handling. A tap on a collapsed row calls requestLis2, which
 * appends level-2 resume rows and marks the row expanded through its view tag. A second tap
 * collapses the row again. Returning from the publish screen or a resume screen reloads the list
 * through onActivityResult. mIndex carries the tapped job's position from a resume click to the
 * reload that re-expands that job.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.obsalor.library_main.widget.dialog.OperateDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class CorpReleasedFragment extends BaseFragment {

	/**
	 * Last successful job-list response. paddingListData renders from it, and the request-10
	 * reload also reads it to find the job at mIndex.
	 */
	private JsonBaseBean mDatas;
	/**
	 * Receives one level-1 row per job. paddingListData only appends, so every reload path clears
	 * this first.
	 */
	LinearLayout rootV;
	Button corp_released_btn2;
	/**
	 * Made visible only when the loaded list has zero jobs.
	 */
	View root_empty;
	public CorpReleasedFragment() {
		super(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((BaseActivity)getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener() {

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
		View root = inflater.inflate(
				R.layout.fragment_corp_released, container,
				false);

		rootV  = (LinearLayout) root.findViewById(R.id.corp_released_root);

        Button btn = (Button) root.findViewById(R.id.corp_released_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ISSUE_POSITION);
                intent.putExtra("title", "发布新职位");
                // Request code 1. onActivityResult reloads the list only when this returns
                // RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

		root_empty = root.findViewById(R.id.root_empty);
		corp_released_btn2 = (Button) root.findViewById(R.id.corp_released_btn2);

		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Resets the shared session flag "CorpReleasedFragment_refresh" to "no". A successful
		// publish result and a delete set it back to "yes".
		SessionUtils.storeData(getActivity(), "CorpReleasedFragment_refresh", "no");
		requestList();
	}

	private void requestList() {
		Context context = getActivity();
		NetGetTask task = new NetGetTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(context);
		// Only the first page of at most 100 jobs is requested. No later pages are ever loaded.
		params.put("pageIndex", "1");
		params.put("pagesize", "100");
		 
		RequestObject object = new RequestObject(getActivity(),"http://api.example/Api/Job/GetMyReleased",
				params);

		task.doTask(object, new JsonBaseBean(), "",new SimpleTask.GetTaskCallBack() {

					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType type) {
						JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
						// ret 0 is treated as success. Any other value shows the server message
						// and leaves the current rows as they are.
						if (baseBean.getRet() == 0) {
							// The response is stored and rendered only when loadingContent()
							// returns true.
							if (loadingContent()) {
								mDatas = baseBean;
								paddingListData();
							}
						} else {
							ToastUtil.toast2_bottom(getActivity(),
									baseBean.getMsg());
						}
					}
				}, SimpleTask.CacheMode.ONLY_NETWORK);

	}
	
	
	/**
	 * Fetches up to 1000 recommended resumes for job id and appends one level-2 row each under
	 * itemRootL1, after its existing children. pos is the job's index in the list and is kept on
	 * every level-2 row as a tag.
	 */
	private void requestLis2(final LinearLayout itemRootL1,String id,final int pos) {
		((ImageView) itemRootL1.findViewById(R.id.icon_more)).setImageResource(R.mipmap.resumem);
		Context context = getActivity();
		NetGetTask task = new NetGetTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(context);
		params.put("pageIndex", "1");
		params.put("pagesize", "1000");
		params.put("keyword", "");
		params.put("jobsid", id);
		
		RequestObject object = new RequestObject(getActivity(),"http://api.example/Api/ResumeRecommend/Get",
				params);

		task.doTask(object, new JsonBaseBean(), "正在努力加载...",new SimpleTask.GetTaskCallBack() {

					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType type) {
						JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
						if (baseBean.getRet() == 0) {
							JSONObject obj = baseBean.getJsonObject();
							JSONArray list = obj.optJSONArray("data");
							int size = list.length();
							for (int i = 0; i < size; i ++) {
								View itemRootL2 = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_corp_released_level2, null);
								// Each resume row has a fixed height of 55dp, converted to pixels
								// for this screen.
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 55));
								itemRootL1.addView(itemRootL2,llp);
								final JSONObject objectItem = list.optJSONObject(i);
								if (objectItem != null) {
									paddingItem2(itemRootL2, objectItem);
								}
								itemRootL2.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {

										Intent intent = new Intent(getActivity(), DetailActivity.class);
										intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CVDETAILS);
										intent.putExtra("title", "查看简历");
										// RecommendState 1 additionally passes key_frame
										// "frame_mark". Every resume opens with key_fun_frame
										// "NO_ALTER" and both ids.
										if(objectItem.optInt("RecommendState") == 1)
											intent.putExtra("key_frame", "frame_mark");
										intent.putExtra("key_fun_frame", "NO_ALTER");
										intent.putExtra("key_id", objectItem.optString("ResumeRecId"));
										intent.putExtra("JOBID", objectItem.optString("JobsId"));
										// Request code 10 makes onActivityResult reload the list
										// and re-expand the job at mIndex, whatever the result
										// code.
										startActivityForResult(intent, 10);
										// Records the job index from the row tag set below. For
										// example, a resume under the third job sets mIndex to 2.
										mIndex = (int)v.getTag();
									}
								});
								itemRootL2.setTag(new Integer(pos));
							}
							// a non-null tag marks the job item as expanded
							itemRootL1.setTag(new Object());
						} else {
							ToastUtil.toast2_bottom(getActivity(),
									baseBean.getMsg());
						}
					}
				}, SimpleTask.CacheMode.ONLY_NETWORK);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fills a level-2 row with the candidate and job name, the recommend time, and a state label
	 * in txt3.
	 */
	private void paddingItem2(View itemRoot,JSONObject objectItem) {
		TextView txt1 = (TextView) itemRoot.findViewById(R.id.corp_released_l2_txt1);
		TextView txt2 = (TextView) itemRoot.findViewById(R.id.corp_released_l2_txt2);
		TextView txt3 = (TextView) itemRoot.findViewById(R.id.corp_released_l2_txt3);
		txt1.setText(objectItem.optString("Name")+" " + objectItem.optString("JobsName"));
		txt2.setText(objectItem.optString("RecommendTime"));
		objectItem.optInt("JobsIsWaittingEvaluate");
		int RecommendState = objectItem.optInt("RecommendState");
		// State 0 and 1 show fixed labels, and states 2 and above show RecommendScore with a unit
		// suffix. Negative states leave txt3 as inflated. States 0 and 2+ turn grey, while state 1
		// keeps the layout colour.
		if (RecommendState == 0) {
			txt3.setText("未查看");
			txt3.setTextColor(Color.parseColor("#838383"));
		}
		else if (RecommendState == 1) {
			txt3.setText("待评价");
		}
		else if (RecommendState >= 2) {
			txt3.setText(objectItem.optString("RecommendScore")+"分");
			txt3.setTextColor(Color.parseColor("#838383"));
			
		}
	}

	/**
	 * Index of the job whose resume was opened last. It is written only by a level-2 click and
	 * read only when request 10 returns.
	 */
	private int mIndex;

	/**
	 * Appends one row per element of the "data" array without clearing rootV. If the array is
	 * absent, nothing is added and the empty view is left unchanged.
	 */
	private void paddingListData() {
		// 5dp of spacing goes above and below every job row.
		int interval = DensityUtil.dip2px(getActivity(), 5);
		JSONObject obj = mDatas.getJsonObject();
		JSONArray list = obj.optJSONArray("data");
		if (list != null) {
			int size = list.length();
			for (int i = 0; i < size; i ++) {
				View itemRoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_corp_released_level1, null);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final ImageView icon_more = (ImageView) itemRoot.findViewById(R.id.icon_more);
				llp.topMargin = interval;
				llp.bottomMargin = interval;
				rootV.addView(itemRoot,llp);
				// A null tag means collapsed. requestLis2 sets a non-null tag after expanding.
				itemRoot.setTag(null);
				final JSONObject objectItem = list.optJSONObject(i);
				if (objectItem != null) {
					paddingItem(itemRoot, objectItem);
				}
				// Captured index passed to requestLis2 as pos. It matches the child index in rootV
				// because a row is added for every element, even a null one.
				final int finalI = i;
				itemRoot.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A collapsed row fetches its resumes, and an expanded row collapses.
						if (v.getTag() == null) {
							LinearLayout itemRootL1 = (LinearLayout) v;
							requestLis2(itemRootL1,objectItem.optString("JobsId"),finalI);
						}
						else {
							LinearLayout itemRootL1 = (LinearLayout) v;
							// Keeps only the first child, which comes from the inflated level-1
							// layout, and drops the level-2 rows appended after it. The kept child
							// is re-added with a 55dp height.
							View temp = itemRootL1.getChildAt(0);
							itemRootL1.removeAllViews();
							LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 55));
							itemRootL1.addView(temp,llp);
							v.setTag(null);
							icon_more.setImageResource(R.mipmap.more_y_icon);
						}
					}
				});
				itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Long-press opens an OperateDialog 160 high. Returning true consumes the
						// press, so the tap listener does not also fire.
						OperateDialog operateDialog = new OperateDialog((BaseActivity)getActivity());
						operateDialog.setSelectListener(new OperateDialog.SelectListener() {
							
							@Override
							public void onSelect(final int select) {
								// Every selection leads to this confirmation. The positive button
								// decides below whether a delete is sent.
								new AlertDialog.Builder(getActivity())
								.setTitle("提示")
								.setMessage("删除后将无法恢复，您确认要删除吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only OPERATE_2 sends a delete. For other selections the
										// confirmation closes without a request.
										if(select == OperateDialog.OPERATE_2){


											Context context = getActivity();
											NetGetTask task = new NetGetTask(getActivity());
											Map<String, String> params = RequestObject.getParamsMap(context);
											params.put("jobsid",objectItem.optString("JobsId") );

											RequestObject object = new RequestObject(getActivity(),"http://api.example/Api/Job/Delete",
													params);

											// The server message is toasted whatever ret is, and
											// then refresh reloads the list.
											task.doDeleteTask(object, new JsonBaseBean(), "正在努力删除...",new SimpleTask.GetTaskCallBack() {

														@Override
														public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
																					  SimpleTask.ReadDataType type) {
															JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
															ToastUtil.toast2_bottom(getActivity(),
																	baseBean.getMsg());
															refresh();
														}
													}, SimpleTask.CacheMode.ONLY_NETWORK);

											// The flag is set as soon as the delete request is
											// started, without waiting for its result.
											SessionUtils.storeData(getActivity(), "CorpReleasedFragment_refresh", "yes");

										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
							}
						});
						operateDialog.dipH = 160;
						operateDialog.show();
						// Hidden after show(), so only the remaining operations are offered.
						operateDialog.operate1.setVisibility(View.GONE);
						return true;
					}
				});
			}
			// With no jobs, the empty view appears with its own publish button, which also uses
			// request code 1.
			if(size == 0){
				root_empty.setVisibility(View.VISIBLE);
				corp_released_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ISSUE_POSITION);
                        intent.putExtra("title", "发布新职位");
                        startActivityForResult(intent, 1);
					}
				});
			}
			else{
				root_empty.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful publish marks the shared flag and reloads the list with every row
		// collapsed.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            SessionUtils.storeData(getActivity(), "CorpReleasedFragment_refresh", "yes");
            refresh();
		}
		else if (requestCode == 10) {

			Context context = getActivity();
			NetGetTask task = new NetGetTask(getActivity());
			Map<String, String> params = RequestObject.getParamsMap(context);
			params.put("pageIndex", "1");
			params.put("pagesize", "100");

			RequestObject object = new RequestObject(getActivity(),"http://api.example/Api/Job/GetMyReleased",
					params);

			task.doTask(object, new JsonBaseBean(), "",new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
											  SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						if (loadingContent()) {
							mDatas = baseBean;
							// Cleared first because paddingListData only appends.
							rootV.removeAllViews();
							paddingListData();

							JSONObject obj = mDatas.getJsonObject();
							JSONArray list = obj.optJSONArray("data");

							// the job may be gone from the reloaded list
							final JSONObject objectItem = list == null ? null : list.optJSONObject(mIndex);
							// Rows are added one per array element in order, so child mIndex is
							// that job's row. It is expanded again so the user returns to the same
							// resume list.
							if (objectItem != null) {
								requestLis2((LinearLayout)rootV.getChildAt(mIndex),objectItem.optString("JobsId"),mIndex);
							}

						}
					} else {
						ToastUtil.toast2_bottom(getActivity(),
								baseBean.getMsg());
					}
				}
			}, SimpleTask.CacheMode.ONLY_NETWORK);
		}
	}

	/**
	 * Sends the same request as requestList but clears rootV before rendering. All rows therefore
	 * come back collapsed, with null tags.
	 */
	private void refresh() {

		Context context = getActivity();
		NetGetTask task = new NetGetTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(context);
		params.put("pageIndex", "1");
		params.put("pagesize", "100");
		
		RequestObject object = new RequestObject(getActivity(),"http://api.example/Api/Job/GetMyReleased",
				params);

		task.doTask(object, new JsonBaseBean(), "",new SimpleTask.GetTaskCallBack() {

					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType type) {
						JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
						if (baseBean.getRet() == 0) {
							if (loadingContent()) {
								mDatas = baseBean;
								rootV.removeAllViews();
								paddingListData();
							}
						} else {
							ToastUtil.toast2_bottom(getActivity(),
									baseBean.getMsg());
						}
					}
				}, SimpleTask.CacheMode.ONLY_NETWORK);

	
	}
	
	/**
	 * Fills a level-1 row. The title reads JobsName(received/ceiling), so "Sales" with counts 3
	 * and 10 shows "Sales(3/10)".
	 */
	private void paddingItem(View itemRoot,JSONObject objectItem) {
		TextView txt1 = (TextView) itemRoot.findViewById(R.id.corp_released_txt1);
		final TextView txt2 = (TextView) itemRoot.findViewById(R.id.corp_released_txt2);
		final TextView view = (TextView) itemRoot.findViewById(R.id.corp_released_txt3);
		txt1.setText(objectItem.optString("JobsName")+"("+objectItem.optString("ReceivedResumeCount")+"/"+objectItem.optString("RecResumeCeiling")+")");
		// Statuses 0, 1 and 2 have their own labels, 3 to 5 share one label, and 6 shows the
		// average score in red1. Any other value leaves txt2 as inflated.
		int JobsStatus = objectItem.optInt("JobsStatus");
		if (JobsStatus == 0) {
			txt2.setText("待支付");	
		}
		else if (JobsStatus == 1) {
			int RecruitDaysRemaining = objectItem.optInt("RecruitDaysRemaining");
			// A positive remaining-days count is shown inside the label, so 4 shows 4 days. Zero,
			// a negative value or a missing field shows the ends-today label.
			if(RecruitDaysRemaining > 0)
				txt2.setText("招聘中(剩"+RecruitDaysRemaining+"天)");
			else
				txt2.setText("今天结束");
		}
		else if (JobsStatus == 2) {
			txt2.setText("评价中");
		}
		else if (JobsStatus == 3||JobsStatus == 4||JobsStatus == 5) {
			txt2.setText("已结束");
		}
		else if (JobsStatus == 6) {
			// The score is shown as a double, so 4.5 shows "4.5".
			txt2.setText(""+objectItem.optDouble("JobsAvgScore"));
			txt2.setTextColor(getActivity().getResources().getColor(R.color.red1));
		}

		
		// A positive IsRemind shows the marker. Rows are inflated fresh on each load, so the
		// marker otherwise keeps the layout's default visibility.
		int isRemind = objectItem.optInt("IsRemind");
		if (isRemind > 0) {
			itemRoot.findViewById(R.id.corp_point).setVisibility(View.VISIBLE);
		}
	}

}
