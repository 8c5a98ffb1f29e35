/*
 * Shows a searchable, filterable job list under a top bar whose right button leads to job or
 * company management. The filter values (place, industry, jobstype, bountyorder) and the search
 * text live in fields of MainFragment, and the inner InsideListFragment reads them afresh each
 * time it builds a request. Each popup selection, search action or cleared search box stores its
 * choice and then calls onListPullDownToRefresh, which reloads from page one with the new values.
 * onCreateViewRequestData starts the user-remind request and adds the inner list fragment. The top
 * bar button does nothing until that request has succeeded and filled mUserRemind.
 */
package com.obsalor.qiutuijianand.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;
import com.obsalor.qiutuijianand.fragment.position.PositionDetailFragment;
import com.obsalor.qiutuijianand.popupwindow.DoubleListPopupWindow;
import com.obsalor.qiutuijianand.popupwindow.GenderPopupWindow;
import com.obsalor.qiutuijianand.popupwindow.ThirdListPopupWindow;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MainFragment extends BaseFragment {
	/**
	 * Intent extra key. It is read from the host activity's intent and forwarded unchanged to the
	 * job detail screen opened from the list.
	 */
	public static final String INTENT_KEY_SHOW_HOME = "show_home";
	boolean isShowHome = false;

	private InsideListFragment insideListFragment;
	private EditText seachEdit;
	private ImageView seachBtn;

	public MainFragment() {
		super(true);
	}

	private View cityFrame, industryFrame, jobstypeFrame, bountyorderFrame;
	private TextView cityTxt, industryTxt, jobstypeTxt, bountyorderTxt;
	/**
	 * Filter values sent as workregion, industry, jobstype and bountyorder; "0" and "" are the
	 * starting values, and the popups replace them with the id or flag the user picks.
	 */
	String place = "0", industry = "0", jobstype = "0", bountyorder = "";

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the flag before the base class builds the view; it defaults to false when the
		// extra is absent.
		isShowHome = getActivity().getIntent().getBooleanExtra(
				INTENT_KEY_SHOW_HOME, false);
		initTopBarRight();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initTopBarRight() {
		((BaseActivity) getActivity()).getTopBar().getOperationRightView3(
				"发布职位  ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mUserRemind stays null until the user-remind request returns ret 0, so
						// clicks before that are ignored.
						if (mUserRemind != null) {
							// optInt returns 0 for a missing key, so a data object without
							// HasManageCorp takes the company management branch.
							int HasManageCorp = mUserRemind.getJsonObject()
									.optJSONObject("data")
									.optInt("HasManageCorp");
							// Three routes: a positive value opens position management, 0 opens
							// company management with key_state 0, and a negative value opens
							// company creation. Only the first two expect a result back in
							// onActivityResult.
							if (HasManageCorp > 0) {
								Intent intent = new Intent(getActivity(),
										DetailActivity.class);
								intent.putExtra(
										"fragment_index",
										DetailActivity.FRAGMENT_CORP_RELEASED);
								intent.putExtra(
										"title", "职位管理");
								startActivityForResult(intent, 1);
							} else if (HasManageCorp == 0) {
								Intent intent = new Intent(getActivity(),
										DetailActivity.class);
								intent.putExtra(
										"fragment_index",
										DetailActivity.FRAGMENT_COMPANY_MANAGE);
								intent.putExtra(
										"title", "公司管理");
								intent.putExtra("key_state", HasManageCorp);
								startActivityForResult(intent, 1);
							} else {
								Intent intent = new Intent(getActivity(),
										DetailActivity.class);
								intent.putExtra(
										"fragment_index",
										DetailActivity.FRAGMENT_CREATE_COMPANY);
								intent.putExtra(
										"title", "创建公司");
								intent.putExtra("is_create", "true");
								startActivity(intent);
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The three checks are independent, so one return can trigger both a redraw and a reload.
		// The session flag and PositionDetailFragment.refresh are set elsewhere; when set, the
		// list reloads from the first page.
		if ("yes".equals(SessionUtils.extractData(getActivity(),
				"CorpReleasedFragment_refresh"))) {
			if (null != insideListFragment) {
				insideListFragment.onListPullDownToRefresh(null);
			}
		}
		// Request code 100 comes from tapping a list row; redrawing lets the row pick up its
		// incremented Checked count and switch to the gray text color.
		if (requestCode == 100 && insideListFragment.adapter != null) {
			insideListFragment.adapter.notifyDataSetChanged();
		}
		if (PositionDetailFragment.refresh) {
			if (null != insideListFragment) {
				insideListFragment.onListPullDownToRefresh(null);
			}
		}

	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The four frames open the filter popups, and the matching TextViews show the chosen
		// label.
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		bountyorderFrame = view.findViewById(R.id.frag_hr_bountyorder_frame);
		cityFrame = view.findViewById(R.id.frag_hr_city_frame);
		industryFrame = view.findViewById(R.id.frag_hr_industry_frame);
		jobstypeFrame = view.findViewById(R.id.frag_hr_jobstype_frame);

		bountyorderTxt = (TextView) view.findViewById(R.id.frag_hr_bountyorder_txt);
		cityTxt = (TextView) view.findViewById(R.id.frag_hr_city_txt);
		industryTxt = (TextView) view.findViewById(R.id.frag_hr_industry_txt);
		jobstypeTxt = (TextView) view.findViewById(R.id.frag_hr_jobstype_txt);

		seachEdit = (EditText) view.findViewById(R.id.bar_edit_search);
		seachBtn = (ImageView) view.findViewById(R.id.bar_search_btn);
		seachEdit.setHint("搜索职位或公司名称");

		// Enter hides the soft keyboard and reloads with the current search text; returning true
		// consumes Enter, and every other key returns false so normal typing still reaches the
		// EditText.
		seachEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean ret = false;

				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					// peekDecorView can return null before the window has a decor view; the
					// keyboard is hidden only when a window token exists.
					View decorView = getActivity().getWindow().peekDecorView();
					if (null != decorView) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								decorView.getWindowToken(), 0);
					}
					// listViewPullDownToRefresh
					if (null != insideListFragment) {
						insideListFragment.onListPullDownToRefresh(null);
					}
					ret = true;
					break;
				default:
					break;
				}
				return ret;
			}
		});
		seachEdit.addTextChangedListener(textWatcher);
		// The search button does the same as Enter: hide the keyboard, then reload from page one.
		seachBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View decorView = getActivity().getWindow().peekDecorView();
				if (null != decorView) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				}
				// listViewPullDownToRefresh
				if (null != insideListFragment) {
					insideListFragment.onListPullDownToRefresh(null);
				}
			}
		});
		// Each popup is created fresh on every click, so no selection state is kept in the popup
		// itself; the chosen id lives only in the fragment fields.
		cityFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getActivity();
				DoubleListPopupWindow cityPopupWindow = new DoubleListPopupWindow(context, MyGlobal.screenWidth, "5");
				cityPopupWindow.setOnItemClick(new DoubleListPopupWindow.CityPopupWindowOnItemClick() {
					@Override
					public void OnItemClick(DoubleListPopupWindow.DataBean.Data cityBean) {
						// The picked id becomes the workregion parameter, and the name is shown in
						// the city label.
						place = cityBean.getId();
						cityTxt.setText(cityBean.getName());
						if (insideListFragment != null) {
							insideListFragment.onListPullDownToRefresh(null);
						}
					}
				});
				// Label the popup uses for its no-filter entry.
				cityPopupWindow.allName = "城市";
				// Shown relative to the fragment root with a y offset of 0dp; the other popups use
				// 185dp.
				cityPopupWindow.showAtLocation(getRoot(), Gravity.NO_GRAVITY, DensityUtil.dip2px(context, 0));
			}
		});
		industryFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getActivity();
				DoubleListPopupWindow industryPopupWindow = new DoubleListPopupWindow(context, MyGlobal.screenWidth, "3");
				industryPopupWindow.setOnItemClick(new DoubleListPopupWindow.CityPopupWindowOnItemClick() {
					@Override
					public void OnItemClick(DoubleListPopupWindow.DataBean.Data industryBean) {
						industry = industryBean.getId();
						industryTxt.setText(industryBean.getName());
						if (insideListFragment != null) {
							insideListFragment.onListPullDownToRefresh(null);
						}
					}
				});
				industryPopupWindow.allName = "行业";
				industryPopupWindow.showAtLocation(getRoot(), Gravity.NO_GRAVITY, DensityUtil.dip2px(context, 185));
			}
		});
		// The sort popup reuses GenderPopupWindow with its two option labels replaced by the two
		// sort directions.
		bountyorderFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getActivity();
				GenderPopupWindow genderPopupWindow = new GenderPopupWindow(context, MyGlobal.screenWidth);
				genderPopupWindow.manTxt.setText("由低到高");
				genderPopupWindow.womanTxt.setText("由高到低");
				genderPopupWindow
						.setOnItemClick(new GenderPopupWindow.GenderPopupWindowOnItemClick() {
							@Override
							public void OnItemClick(String type, String name) {
								// Maps the popup type to the bountyorder parameter: "1" (low to
								// high) sends "false", "0" (high to low) sends "true", and
								// anything else sends "" and shows the no-limit label.
								if ("1".equals(type)) {
									bountyorder = "false";
									bountyorderTxt.setText("由低到高");
								} else if ("0".equals(type)) {
									bountyorder = "true";
									bountyorderTxt.setText("由高到低");
								} else {
									bountyorder = "";
									bountyorderTxt.setText("不限");
								}
								if (insideListFragment != null) {
									insideListFragment
											.onListPullDownToRefresh(null);
								}
							}

						});
				genderPopupWindow.showAtLocation(getRoot(),
						Gravity.NO_GRAVITY,
						DensityUtil.dip2px(context, 185));
			}
		});
		jobstypeFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getActivity();
				ThirdListPopupWindow jobstypePopupWindow = new ThirdListPopupWindow(context, MyGlobal.screenWidth, "4");
				jobstypePopupWindow.setOnItemClick(new ThirdListPopupWindow.ThirdListPopupWindowOnItemClick() {
					@Override
					public void OnItemClick(ThirdListPopupWindow.DataBean.Data jobstypeBean) {
						// The selected job type id is sent as jobstype on the next request.
						jobstype = jobstypeBean.getId();
						jobstypeTxt.setText(jobstypeBean.getName());
						if (insideListFragment != null) {
							insideListFragment.onListPullDownToRefresh(null);
						}
					}
				});
				jobstypePopupWindow.allName = "职业";
				jobstypePopupWindow.showAtLocation(getRoot(), Gravity.NO_GRAVITY, DensityUtil.dip2px(context, 185));
			}
		});

		return view;
	}

	/**
	 * Typing alone does not search. The list reloads here only when the box becomes empty, so
	 * clearing the text restores the unfiltered list; non-empty text is searched on Enter or the
	 * button.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtil.isEmpty(seachEdit.getText().toString())
					&& insideListFragment != null) {
				insideListFragment.onListPullDownToRefresh(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Written from the network callback and read by the top bar click listener. It is replaced
	 * only on ret 0, so a failed request keeps the previous value, or null.
	 */
	volatile JsonBaseBean mUserRemind;

	/**
	 * Fetches the user-remind data from the network only, without a cache, so the management
	 * button reflects the server's current HasManageCorp.
	 */
	private void requestUserRemind() {
		NetGetTask task = new NetGetTask(getActivity()); // context是调用者的上下文环境
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		RequestObject object = new RequestObject(getActivity(),
				"http://service.example/Api/UserRemind/Get", params);
		task.doTask(object, new JsonBaseBean(), "",
				new SimpleTask.GetTaskCallBack() {

					@Override
					public void onTaskPostExecute(
							SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType type) {
						JsonBaseBean baseBean = ((JsonBaseBean) transmitData.datas);
						int ret = baseBean.getRet();
						if (ret == 0) {
							mUserRemind = baseBean;
						}
					}
				}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	@Override
	protected void onCreateViewRequestData() {
		requestUserRemind();
		replaceFragment(insideListFragment = new InsideListFragment());
	}

	protected void replaceFragment(Fragment fragment) {
		// Uses the activity's fragment manager, not a child manager. Whatever fragment occupies
		// main_frag_container is removed before the new one is added, so the container never holds
		// two lists.
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction(); // 开启事务操作
		Fragment oldF = manager.findFragmentById(R.id.main_frag_container);
		if (null != oldF) {
			ft.remove(oldF);
		}
		ft.add(R.id.main_frag_container, fragment);
		// commitAllowingStateLoss lets the transaction commit even after the activity has saved
		// its state; in that case the change is not kept in the saved state.
		ft.commitAllowingStateLoss();
	}

	/**
	 * A non-static inner class, hence the ValidFragment suppression. It reads MainFragment's
	 * filter fields and seachEdit directly when it builds requests.
	 */
	@SuppressLint("ValidFragment")
	private class InsideListFragment extends TabListFragment {

		public InsideListFragment() {
			super(false);
		}

		/**
		 * First load. The data is bound only if loadingContent() from the base class returns true.
		 */
		@Override
		protected void onCreateViewRequestData() {
			super.onCreateViewRequestData();
			requestList(new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(
						SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						if (loadingContent()) {
							mDatas = baseBean;
							paddingListData();
						}
					} else if (baseBean.getRet() == 10002) {
						SessionUtils.clearSession(getActivity());
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						intent.putExtra(
								"fragment_index",
								DetailActivity.FRAGMENT_LOGIN);
						intent.putExtra("title", "登录");
						startActivity(intent);
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						ToastUtil
								.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
			});
		}

		/**
		 * 请求获取职位列表的网络访问
		 * 
		 * @param callBack
		 */
		private void requestList(SimpleTask.GetTaskCallBack callBack) {
			// Builds the parameters from the current fields on each call, so a filter change takes
			// effect on the next request. Spaces are stripped from the keyword, for example "java
			// dev" becomes "javadev", and pageIndex comes from the base class paging state.
			Context context = getActivity();
			NetGetTask task = new NetGetTask(context); // context是调用者的上下文环境
			Map<String, String> params = RequestObject.getParamsMap(context);
			params.put("pageIndex", String.valueOf(getPage()));
			params.put("keyword", seachEdit.getText().toString().replace(" ", ""));
			params.put("jobstype", jobstype);
			params.put("workregion", place);
			params.put("industry", industry);
			params.put("bountyorder", bountyorder);
			RequestObject object = new RequestObject(context,
					"http://service.example/Api/Job/Get", params);
			task.doTask(object, new JsonBaseBean(), "", callBack,
					SimpleTask.CacheMode.ONLY_NETWORK);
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
					// position indexes straight into the data array of mDatas, the same bean the
					// adapter was built from.
					JSONArray arr = mDatas.getJsonObject().optJSONArray("data");
					if (arr != null) {
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						intent.putExtra(
								"fragment_index",
								DetailActivity.FRAGMENT_POSITION_SWITCH);
						intent.putExtra("title", "");
						intent.putExtra(
								"id",
								arr.optJSONObject(position).optString("JobsId"));
						intent.putExtra(
								"corpid",
								arr.optJSONObject(position).optString(
										"CorpGuid"));
						// Passes the flag read in onCreateView on to the detail screen.
						intent.putExtra(INTENT_KEY_SHOW_HOME, isShowHome);
						// Started from the outer fragment with code 100, so the result reaches
						// MainFragment.onActivityResult, which redraws the list.
						MainFragment.this.startActivityForResult(intent, 100);
						// Increments Checked in the row's JSON and writes it back, for example 0
						// becomes 1, so the adapter draws this row gray once the list is redrawn.
						int Checked = arr.optJSONObject(position).optInt(
								"Checked");

						Checked++;
						try {
							arr.optJSONObject(position).put("Checked", Checked);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		@Override
		protected void onListPullDownToRefresh(ListView listView) {
			gotoFirstPage(); // 下拉刷新到第一页
			requestList(new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(
						SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						mDatas = baseBean;
						adapter = new MyAdapter(getActivity(), mDatas,
								R.layout.list_item_main);
						mListView.setAdapter(adapter);
						refreshOver();
						// Passes the new row count to the base class.
						choiceSwitch(adapter.getCount());
					} else {
						ToastUtil
								.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
			});
		}

		@Override
		protected void onListLastItemVisible(ListView listView) {
			gotoNextPage(); // 上拉加载下一页
			requestList(new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(
						SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						JSONArray newDatas = baseBean.getJsonObject()
								.optJSONArray("data");
						JSONArray oldDatas = mDatas.getJsonObject()
								.optJSONArray("data");
						// Passes the current and new data arrays to addListJSONArray, then gives
						// mDatas back to the adapter and redraws, so the list stays bound to the
						// bean held in mDatas.
						JsonBaseBean.addListJSONArray(oldDatas, newDatas);
						adapter.setData(mDatas);
						adapter.notifyDataSetChanged();
						refreshOver();
					} else {
						ToastUtil
								.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
			});
		}

		/**
		 * Bean of the loaded list, shared by the click listener, the paging callbacks and the
		 * adapter.
		 */
		JsonBaseBean mDatas;
		MyAdapter adapter;

		/**
		 * Keeps its own reference to the bean's data array from construction time; getCount uses
		 * it and returns 0 when the response has no data array.
		 */
		class MyAdapter extends JsonBeanAdapter {
			JSONArray mDatas;

			public MyAdapter(Context context, JsonBaseBean datas, int layID) {
				super(context, datas, layID);
				mDatas = datas.getJsonObject().optJSONArray("data");
			}

			@Override
			public void OnPaddingItemData(final JsonBeanAdapter.ViewHolder holder,
					JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
				JSONObject object = mDatas.optJSONObject(pos);
				if (object != null) {
					holder.txt1.setText(object.optString("JobsName")); // 职位名称
					holder.txt2.setText(object.optString("WorkRegion")); // 工作地点
					// Shows received resumes over the ceiling, for example 3 and 50 give "3/50".
					holder.txt3.setText(object.optString("ReceivedResumeCount")
							+ "/" + object.optString("RecResumeCeiling")); // 已收简历/上限
					holder.txt4.setText(object.optString("CorpName")); // 公司名称
					holder.txt5.setText(object.optString("PublishTime")); // 发布时间
					// Bounty amount with a yuan suffix.
					holder.titleTxt.setText(object.optString("BountyNumber")
							+ "元");
					int Checked = object.optInt("Checked");
					// Rows with Checked above 0 are drawn gray. Both branches set colors because
					// recycled views keep the color of the row they showed before.
					if (Checked > 0) {
						Resources resources = InsideListFragment.this.getResources();
						holder.txt1.setTextColor(resources.getColor(R.color.gray3));
						holder.txt2.setTextColor(resources.getColor(R.color.gray3));
						holder.txt3.setTextColor(resources.getColor(R.color.gray3));
					} else {
						Resources resources = InsideListFragment.this.getResources();
						holder.txt1.setTextColor(resources.getColor(R.color.black1));
						holder.txt2.setTextColor(resources.getColor(R.color.black1));
						holder.txt3.setTextColor(resources.getColor(R.color.black1));
					}
				}
			}

			@Override
			public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
				holder.txt1 = (TextView) root.findViewById(R.id.item_txt1); // 职位名称
				holder.txt2 = (TextView) root.findViewById(R.id.item_txt2); // 工作地点
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.txt2.getLayoutParams();
				llp.weight = (float) 0.8;
				holder.txt2.setLayoutParams(llp);
				holder.txt2.setGravity(Gravity.CENTER);
				holder.txt3 = (TextView) root.findViewById(R.id.item_txt3); // 已收/上限
				LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) holder.txt3.getLayoutParams();
				llp1.weight = (float) 0.5;
				holder.txt3.setLayoutParams(llp1);

				holder.txt4 = (TextView) root.findViewById(R.id.item_txt4); // 公司名称
				holder.txt5 = (TextView) root.findViewById(R.id.item_txt5); // 发布时间
				holder.titleTxt = (TextView) root.findViewById(R.id.item_txt6);
			}

			@Override
			public int getCount() {
				return mDatas != null ? mDatas.length() : 0;
			}
		}
	}

}
