/*
 * Shows a searchable, paged list of articles loaded from a remote API, with a search bar above a
 * list fragment nested inside this one. The outer fragment owns the search field and adds
 * InsideListFragment to a container when data is first requested. Three events call the inner
 * fragment's pull-down refresh, which reloads page one filtered by the current keyword: clearing
 * the text, pressing Enter, and tapping the search button. The inner fragment keeps the response
 * bean and the adapter as state shared by its callbacks: a refresh replaces both, loading the next
 * page extends the existing array, and tapping an item opens its detail screen.
 */
package com.obsalor.qiutuijianand.fragment.main;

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
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class CircleFragment extends BaseFragment {

	private EditText seachEdit;
	private ImageView seachBtn;
	/**
	 * Stays null until onCreateViewRequestData runs, so each search trigger checks for null before
	 * refreshing.
	 */
	private InsideListFragment insideListFragment;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only a text change that leaves the field empty causes a request, which reloads the
			// unfiltered list; typing a keyword waits for Enter or the button.
			if (StringUtil.isEmpty(seachEdit.getText().toString())) {
				if (insideListFragment != null) {
					insideListFragment.onListPullDownToRefresh(null);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public CircleFragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_circle, container, false);
		seachEdit = (EditText) ret.findViewById(R.id.bar_edit_search);
		seachBtn = (ImageView) ret.findViewById(R.id.bar_search_btn);
		seachEdit.addTextChangedListener(textWatcher);
		seachEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Hides the soft keyboard, starts the filtered reload and returns true so the
				// Enter key is consumed and not passed on to the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view
								.getWindowToken(), 0);
					}
					if (insideListFragment != null) {
						insideListFragment.onListPullDownToRefresh(null);
					}
					return true;
				}

				return false;
			}
		});
		seachBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// peekDecorView returns null when the window's decor view has not been created
				// yet, and in that case the keyboard is not hidden.
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				if (insideListFragment != null) {
					insideListFragment.onListPullDownToRefresh(null);
				}
			}
		});
		return ret;
	}

	@Override
	protected void onCreateViewRequestData() {
		// The inner list is created here rather than in onLoadingCreateView, so the search
		// listeners can fire before it exists.
		insideListFragment = new InsideListFragment();
		replaceFragment(insideListFragment);
	}

	protected void replaceFragment(Fragment fragment) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// The fragment is added, not swapped in, so each call puts one more fragment into
		// circle_frag_container. commitAllowingStateLoss still commits after the activity state
		// has been saved.
		ft.add(R.id.circle_frag_container, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * @ClassName: InsideListFragment
	 * @Description: 内部的listFragment
	 */
	@SuppressLint("ValidFragment")
	private class InsideListFragment extends TabListFragment {

		public InsideListFragment() {
			super(false);
		}

		@Override
		protected void onCreateViewRequestData() {
			super.onCreateViewRequestData();

			/**
			 * 请求列表数据
			 */
			requestList(
					new SimpleTask.GetTaskCallBack() {
						@Override
						public void onTaskPostExecute(
								SimpleTask.TransmitData transmitData,
								SimpleTask.ReadDataType arg1) {
							// ret 0 marks a successful response; any other code shows the server
							// message as a toast.
							JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
							if (baseBean.getRet() == 0) {
								// The bean is stored and drawn only when loadingContent() returns
								// true.
								if (loadingContent()) {
									mDatas = baseBean;
									paddingListData();
								}
							} else {
								ToastUtil.toast2_bottom(getActivity(),
										baseBean.getMsg());
							}
						}
					});
		}

		/**
		 * 首次填充数据
		 */
		@Override
		protected void onPaddingListData(ListView listView) {
			super.onPaddingListData(listView);
			adapter = new MyAdapter(getActivity(), mDatas,
					R.layout.list_item_circle);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the "data" array of the current bean. That array grows when
					// more pages are loaded, so later rows still map to the right ArticleId.
					JSONArray list = mDatas.getJsonObject().optJSONArray("data");
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CIRCLE_DETAOL);
					intent.putExtra("title", "详情");
					intent.putExtra("key_id", list.optJSONObject(position)
							.optString("ArticleId"));
					startActivity(intent);
				}
			});
		}

		/**
		 * 请求列表数据的网络请求
		 */
		private void requestList(SimpleTask.GetTaskCallBack callBack) {
			// Each request carries the page from getPage() and the search text with every space
			// removed, e.g. " new  post " becomes "newpost". ONLY_NETWORK asks the task to use the
			// network rather than a cache.
			Context context = getActivity();
			NetGetTask task = new NetGetTask(context);
			Map<String, String> params = RequestObject.getParamsMap(context);
			params.put("pageindex", String.valueOf(getPage()));
			params.put("keyword", seachEdit.getText().toString().replace(" ", ""));
			RequestObject requestObject = new RequestObject(context,
					"http://api.example/Api/Article/Get", params);
			task.doTask(requestObject, new JsonBaseBean(), "", callBack,
					SimpleTask.CacheMode.ONLY_NETWORK);
		}

		/**
		 * Both fields are shared by the first load, refresh and load-more callbacks, so the order
		 * in which responses arrive decides what the list shows.
		 */
		MyAdapter adapter;
		JsonBaseBean mDatas;

		/**
		 * 下拉刷新事件
		 */
		@Override
		protected void onListPullDownToRefresh(ListView listView) {
			// Rewinds paging before building the request, so pageindex is the first page.
			gotoFirstPage();
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						mDatas = baseBean;
						adapter = new MyAdapter(getActivity(), mDatas,
								R.layout.list_item_circle);
						// A new adapter replaces the old one, dropping any pages that were
						// appended before.
						mListView.setAdapter(adapter);
						refreshOver();
						// The row count of the new data is passed on, e.g. so an empty keyword
						// result can be told apart from a filled list.
						choiceSwitch(adapter.getCount());
					} else if (baseBean.getRet() == 10002) {
						SessionUtils.clearSession(getActivity());
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
						intent.putExtra("title", "登录");
						startActivity(intent);
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						ToastUtil.toast2_bottom(getActivity(),
								baseBean.getMsg());
					}
				}
			});

		}

		/**
		 * 上拉加载下一页
		 */
		@Override
		protected void onListLastItemVisible(ListView listView) {
			// Advances the page before requesting, so pageindex is the page after the last one
			// loaded.
			gotoNextPage();
			requestList(new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
											  SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
						JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
						// The new rows are passed to addListJSONArray together with the "data"
						// array of the existing bean, which mDatas keeps holding. The adapter is
						// then told to redraw.
						JsonBaseBean.addListJSONArray(oldDatas, newDatas);
						adapter.setData(mDatas);
						adapter.notifyDataSetChanged();
						refreshOver();
					} else {
						ToastUtil.toast2_bottom(getActivity(),
								baseBean.getMsg());
					}
				}
			});
		}

		/**
		 * listview的adapter
		 */
		class MyAdapter extends JsonBeanAdapter {

			/**
			 * Captured once in the constructor. getCount and row filling read this array, not the
			 * bean later handed to setData.
			 */
			JSONArray mDatas;

			public MyAdapter(Context context, JsonBaseBean datas, int layID) {
				super(context, datas, layID);
				mDatas = datas.getJsonObject().optJSONArray("data");
			}

			@Override
			public void OnPaddingItemData(ViewHolder holder,
					JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
				// optJSONObject returns null for an index past the array's end, and such a row is
				// left unfilled.
				JSONObject object = mDatas.optJSONObject(pos);
				if (object != null) {
					holder.txt1.setText(object.optString("Title"));
					holder.txt2.setText(object.optString("ClickCounter"));
					holder.txt3.setText(object.optString("CommentCounter"));
					holder.titleTxt.setText(object.optString("PublishTime"));
					// The image URL and R.drawable.loading are passed to the loader for each row
					// that is bound.
					ImageLoader loader = ImageLoader
							.createImageLoader(getActivity());
					loader.displayImage(object.optString("ImageUrl"),
							holder.logo, R.drawable.loading);
				}
			}

			@Override
			public void OnInitViewHolder(ViewHolder holder, View root) {
				holder.logo = (ImageView) root.findViewById(R.id.hr_thumbnail);
				holder.txt1 = (TextView) root.findViewById(R.id.item_circle_title);
				holder.txt2 = (TextView) root.findViewById(R.id.item_circle_title1);
				holder.txt3 = (TextView) root.findViewById(R.id.item_circle_title2);
				holder.titleTxt = (TextView) root.findViewById(R.id.item_circle_time);
			}

			@Override
			public int getCount() {
				// Counts zero rows when the response had no "data" array, so a bad payload shows
				// an empty list.
				return mDatas != null ? mDatas.length() : 0;
			}
		}
	}

}
