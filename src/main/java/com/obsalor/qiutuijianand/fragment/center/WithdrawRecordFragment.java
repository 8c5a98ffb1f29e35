/*
 * Shows the user's withdrawal history as a paged list. The outer fragment inflates a container
 * layout and, when its data request starts, adds an InsideListFragment to that container. The
 * inner fragment fetches page-indexed records from the withdrawals endpoint. It fills the list on
 * first load, replaces it on pull-down, and merges the next page in when the last item becomes
 * visible. MyAdapter binds each JSON record to a row, and failed records carry a reason that can
 * be shown or hidden. The outer fragment keeps a reference to the inner one so onActivityResult
 * can trigger a reload from page one.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class WithdrawRecordFragment extends BaseFragment {
	/**
	 * Set only in onCreateViewRequestData and null before that, which is why onActivityResult
	 * checks it before every refresh.
	 */
	InsideListFragment insideListFragment;

	public WithdrawRecordFragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_withdraw_record, container, false);
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the list always reloads. Otherwise it reloads only when the session value
		// "mystoreRefresh" was stored as "true", and the value is then set back to "false" so the
		// same flag cannot cause a second reload.
		if (resultCode == Activity.RESULT_OK) {
			if (insideListFragment != null) {
				// Passing null works because onListPullDownToRefresh ignores its argument and sets
				// the adapter on mListView.
				insideListFragment.onListPullDownToRefresh(null);
			}
		} else {
			String str = SessionUtils.extractData(getActivity(), "mystoreRefresh");
			if ("true".equals(str)) {
				if (insideListFragment != null) {
					insideListFragment.onListPullDownToRefresh(null);
				}
				SessionUtils.storeData(getActivity(), "mystoreRefresh", "false");
			}
		}
	}

	@Override
	protected void onCreateViewRequestData() {
		// Keeps the reference and adds the fragment in one step, so later refresh calls reach the
		// instance that is actually on screen.
		replaceFragment(insideListFragment = new InsideListFragment());
	}

	protected void replaceFragment(Fragment fragment) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.store_frag_container, fragment);
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state; the cost is that the transaction can be lost on restore.
		ft.commitAllowingStateLoss();
	}

	@SuppressLint("ValidFragment")
	private class InsideListFragment extends TabListFragment {

		public InsideListFragment() {
			super(false);
		}

		@Override
		protected void onCreateViewRequestData() {
			super.onCreateViewRequestData();
			// First load. The response is applied only when loadingContent() returns true, and
			// mDatas is set before paddingListData so that onPaddingListData has data to build its
			// adapter from.
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean jsonBean = (JsonBaseBean) transmitData.datas;
					// A ret of 0 means success. Any other value shows the server message as a
					// toast and leaves the list as it was.
					if (jsonBean.getRet() == 0) {
						boolean isContinue = loadingContent();
						if (isContinue) {
							mDatas = jsonBean;
							paddingListData();
						}
					} else {
						ToastUtil.toast2_bottom(getActivity(), jsonBean.getMsg());
					}
				}

			});
		}

		/**
		 * Every request carries the common parameters plus pageIndex from getPage(), so callers
		 * must move the page (gotoFirstPage or gotoNextPage) before calling. It always goes to the
		 * network and skips the cache.
		 */
		private void requestList(SimpleTask.GetTaskCallBack callBack) {
			Context context = getActivity();
			NetGetTask task = new NetGetTask(context);
			Map<String, String> paramsMap = RequestObject.getParamsMap(context);
			paramsMap.put("pageIndex", String.valueOf(getPage()));
			RequestObject obj = new RequestObject(context, "http://api.example/Api/UserWithdrawals/Get", paramsMap);
			task.doTask(obj, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
		}

		@Override
		protected void onPaddingListData(ListView listView) {
			super.onPaddingListData(listView);
			// Builds the adapter from mDatas, so mDatas must already be set when this runs.
			adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_withdraw_record);
			listView.setAdapter(adapter);
			// A transparent selector removes the pressed-row highlight.
			listView.setSelector(android.R.color.transparent);
		}

		JsonBaseBean mDatas;
		MyAdapter adapter;

		@Override
		protected void onListPullDownToRefresh(ListView listView) {
			// The page is reset first so that the request asks for the first page again.
			gotoFirstPage();
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean jsonBean = (JsonBaseBean) transmitData.datas;
					if (jsonBean.getRet() == 0) {
						mDatas = jsonBean;
						// A new adapter replaces the old one, which drops all earlier pages;
						// choiceSwitch then receives the new row count.
						adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_withdraw_record);
						mListView.setAdapter(adapter);
						refreshOver();
						choiceSwitch(adapter.getCount());
					} else {
						ToastUtil.toast2_bottom(getActivity(), jsonBean.getMsg());
					}
				}

			});
		}

		@Override
		protected void onListLastItemVisible(ListView listView) {
			// Advances the page before requestList reads it, so this request fetches the following
			// page.
			gotoNextPage();
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean jsonBean = (JsonBaseBean) transmitData.datas;
					if (jsonBean.getRet() == 0) {
						// Merges the new page's "data" array into the array held inside mDatas
						// instead of replacing it, then hands mDatas to the adapter and redraws.
						JSONArray newDatas = jsonBean.getJsonObject().optJSONArray("data");
						JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
						JsonBaseBean.addListJSONArray(oldDatas, newDatas);
						adapter.setData(mDatas);
						adapter.notifyDataSetChanged();
						refreshOver();
					} else {
						ToastUtil.toast2_bottom(getActivity(), jsonBean.getMsg());
					}
				}

			});
		}

		/**
		 * Reads rows from the "data" array captured when it is built. getCount uses that array's
		 * length.
		 */
		class MyAdapter extends JsonBeanAdapter {
			public MyAdapter(Context context, JsonBaseBean datas, int layID) {
				super(context, datas, layID);
				// optJSONArray gives null when "data" is missing or is not an array, and getCount
				// then reports 0 rows.
				mDatas = datas.getJsonObject().optJSONArray("data");
			}

			JSONArray mDatas;

			@Override
			public void OnInitViewHolder(ViewHolder holder, View root) {
				holder.txt1 = (TextView) root.findViewById(R.id.withdraw_record_price);
				holder.txt2 = (TextView) root.findViewById(R.id.withdraw_record_date);
				holder.txt3 = (TextView) root.findViewById(R.id.withdraw_record_hint);
				holder.txt4 = (TextView) root.findViewById(R.id.withdraw_record_reason_hint);
				holder.txt5 = (TextView) root.findViewById(R.id.withdraw_record_reason);
				holder.logo = (ImageView) root.findViewById(R.id.pos_detail_img_more);
			}

			@Override
			public void OnPaddingItemData(final ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
				// optJSONObject gives null for an index out of range or a non-object entry. That
				// row is then left as its reused views last showed it.
				final JSONObject object = mDatas.optJSONObject(pos);
				if (object != null) {
					holder.txt1.setText("-" + object.optString("Cash") + "元");
					holder.txt2.setText(object.optString("WithdrawTime"));
					// optInt gives 0 when the field is missing or cannot be parsed, so such a
					// record is shown as waiting.
					int HandlingStatus = object.optInt("HandlingStatus");
					// Only -1 (failed) shows a reason and a toggle icon. A value of 1, 0 or
					// anything else hides the reason views and the icon.
					if (HandlingStatus == -1) {
						holder.txt3.setText("提现失败");
						// a row shows its reason as its own state says, also when bound again
						boolean open = "yes".equals(object.optString("isAndroidOpen"));
						holder.txt4.setVisibility(open ? View.VISIBLE : View.GONE);
						holder.txt5.setVisibility(open ? View.VISIBLE : View.GONE);
						holder.logo.setImageResource(open ? R.mipmap.upsresumet : R.mipmap.resumem);
						holder.txt5.setText(object.optString("FailureInfo"));
						holder.logo.setVisibility(View.VISIBLE);
						// Clicking flips the flag stored on the JSON record itself, so the open
						// state survives row reuse, and it updates the visible views at once. put
						// declares JSONException, which is why the try is needed.
						holder.logo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if ("yes".equals(object.optString("isAndroidOpen"))) {
										object.put("isAndroidOpen", "no");
										holder.txt4.setVisibility(View.GONE);
										holder.txt5.setVisibility(View.GONE);
										holder.logo.setImageResource(R.mipmap.resumem);
									} else {
										object.put("isAndroidOpen", "yes");
										holder.txt4.setVisibility(View.VISIBLE);
										holder.txt5.setVisibility(View.VISIBLE);
										holder.logo.setImageResource(R.mipmap.upsresumet);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else if (HandlingStatus == 1) {
						holder.txt3.setText("提现成功");
						// These hides are needed because rows are reused: a row that last showed a
						// failed record would otherwise keep its reason and icon visible.
						holder.txt4.setVisibility(View.GONE);
						holder.txt5.setVisibility(View.GONE);
						holder.logo.setVisibility(View.GONE);
					} else if (HandlingStatus == 0) {
						holder.txt3.setText("等待处理");
						holder.txt4.setVisibility(View.GONE);
						holder.txt5.setVisibility(View.GONE);
						holder.logo.setVisibility(View.GONE);
					} else {
						holder.txt3.setText("未知状态");
						holder.txt4.setVisibility(View.GONE);
						holder.txt5.setVisibility(View.GONE);
						holder.logo.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public int getCount() {
				// Returns 0 when "data" was absent, so the list is empty instead of failing.
				return mDatas != null ? mDatas.length() : 0;
			}
		}
	}
}
