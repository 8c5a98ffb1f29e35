/*
 * Lets the user pick up to three occupations by drilling through three levels of keyword lists,
 * one screen per level, each hosted in a DetailActivity. The outer fragment reads the level and
 * parent id from the activity intent and adds an inner list fragment, which fetches the children
 * of that parent and shows them. Tapping a row on levels 1 and 2 opens the next level for result,
 * while level 3 rows carry checkboxes. Selections are kept in the PositionSelectCache shared
 * preferences, both as per-id "1"/"0" flags and as three numbered name/id slots, which the three
 * header TextViews mirror. Confirming on level 3 returns RESULT_OK, and each earlier level then
 * finishes with RESULT_OK in turn.
 */
package com.obsalor.qiutuijianand.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;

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
import org.elnetra.utils.task.SimpleTask;

/**
 * 
 * 已选 行业 Fragment
 * 
 *
 */
public class PositionSelectFragment extends BaseFragment {

	/**
	 * The three selected-occupation slots. A slot's tag holds the stored id of the item in it and
	 * is null when the slot is free; the checkbox handler and deleteItem test these tags to find
	 * free and occupied slots.
	 */
	private TextView txt1, txt2, txt3;

	/**
	 * List of the child keywords for the current level. It reads the outer fragment's dataType, id
	 * and slot views directly, so it only works while attached under that fragment.
	 */
	@SuppressLint("ValidFragment")
	private class InsideListFragment extends TabListFragment {

		/**
		 * Stays null until the first successful load builds it, which is why the slot click
		 * handlers check it before refreshing.
		 */
		MyAdapter adapter;

		public InsideListFragment() {
			super(false);
		}

		/**
		 * Loads the list as soon as the view is created; there is no later reload.
		 */
		@Override
		protected void onCreateViewRequestData() {
			super.onCreateViewRequestData();

			requestData();
		}

		/**
		 * Builds the request from the shared parameter map plus type "4" and parent set to the id
		 * from the launching intent, which is null if the intent carried none.
		 */
		private void requestData() {
			Context context = getActivity();
			NetGetTask task = new NetGetTask(context);

			Map<String, String> params = RequestObject.getParamsMap(context);
			params.put("type", "4");
			params.put("parent", id);

			RequestObject object = new RequestObject(context, "http://api.example/Api/ServerInfo/SystemKeyWord",
					params);

			// The callback only acts when the returned bean reports ret 0; any other value shows
			// the server message as a toast and leaves the list unfilled.
			task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {// 返回数据正确
						if (loadingWithAnimationContent()) {

							// Stored before paddingListData() because onPaddingListData builds the
							// adapter from mBaseBean.
							mBaseBean = baseBean;

							// 开始填充内部数据
							paddingListData();

						}
					} else {
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
			}, SimpleTask.CacheMode.ONLY_CACHE);
		}

		/**
		 * Picks the row layout by level, attaches the adapter and the row click handler, then ends
		 * the swipe-refresh state.
		 */
		@Override
		protected void onPaddingListData(ListView listView) {
			super.onPaddingListData(listView);

			// Levels 1 and 2 share a plain row layout and level 3 uses the checkbox layout; for
			// any other dataType lID stays 0.
			int lID = 0;

			if (dataType == DATA_TYPE_level1 || dataType == DATA_TYPE_level2) {
				lID = R.layout.list_item_industry_select;
			} else if (dataType == DATA_TYPE_level3) {
				lID = R.layout.list_item_industry_select2;
			}
			adapter = new MyAdapter(getActivity(), mBaseBean, lID);
			listView.setAdapter(adapter);
			// Only levels 1 and 2 react to row taps; on level 3 selection happens through the row
			// checkboxes alone.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens the same picker one level deeper, passing the tapped row's Id as the
					// new parent.
					if (dataType == DATA_TYPE_level1) {// 选择行业1时
						JSONArray array = mBaseBean.getJsonObject().optJSONArray("data");
						if (array != null) {
							JSONObject jsonObject = array.optJSONObject(position);
							if (jsonObject != null) {
								Intent intent = new Intent(getActivity(), DetailActivity.class);
								intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT);

								intent.putExtra("title", "选择职业");

								intent.putExtra(PositionSelectFragment.INTENT_KEY_DATA_TYPE,
										PositionSelectFragment.DATA_TYPE_level2);
								intent.putExtra(PositionSelectFragment.INTENT_KEY_DATA_ID,
										jsonObject.optString("Id"));

								// Started from the outer fragment, not the inner one, so the
								// result arrives in PositionSelectFragment.onActivityResult, which
								// closes this level when the deeper one confirms.
								PositionSelectFragment.this.startActivityForResult(intent, 1);
							}
						}
					} else if (dataType == DATA_TYPE_level2) {// 选择行业2时
						// Same as the level 1 branch but opens level 3, the checkbox screen.
						JSONArray array = mBaseBean.getJsonObject().optJSONArray("data");
						JSONObject jsonObject = array.optJSONObject(position);
						if (jsonObject != null) {
							Intent intent = new Intent(getActivity(), DetailActivity.class);
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT);

							intent.putExtra("title", "选择职业");

							intent.putExtra(PositionSelectFragment.INTENT_KEY_DATA_TYPE,
									PositionSelectFragment.DATA_TYPE_level3);
							intent.putExtra(PositionSelectFragment.INTENT_KEY_DATA_ID, jsonObject.optString("Id"));

							PositionSelectFragment.this.startActivityForResult(intent, 1);
						}
					}
				}
			});
			// The list is filled once, so the refresh indicator is closed right after binding.
			closeSwipeRefresh();
		}

		/**
		 * Binds one row per element of the bean's "data" array, showing its Name and, on level 3,
		 * a checkbox tied to the cached selection flag for its Id.
		 */
		class MyAdapter extends JsonBeanAdapter {

			private JSONArray mArray;

			/**
			 * The array is read once here; getCount and every bind use this copy.
			 */
			public MyAdapter(Context context, JsonBaseBean datas, int layID) {
				super(context, datas, layID);
				mArray = datas.getJsonObject().optJSONArray("data");
			}

			@Override
			public void OnPaddingItemData(final ViewHolder holder, JsonBaseBean datas, int pos, View root,
					boolean isInitRoot) {
				// Rows whose element is not a JSON object are left unbound.
				final JSONObject jsonObject = mArray.optJSONObject(pos);
				if (jsonObject != null) {

					final String name = jsonObject.optString("Name");
					holder.titleTxt.setText(name);

					// The checkbox is set both ways so that a reused row view never keeps the
					// state it showed for another position.
					if (dataType == DATA_TYPE_level3) {
						final String id = jsonObject.optString("Id");
						String isChecked = extractData(getActivity(), id);
						// Only a cached flag of exactly "1" counts as selected; "0" or a missing
						// key leaves the box unchecked.
						if (isChecked != "" && "1".equals(isChecked)) {
							holder.checkBox.setChecked(true);
						} else {
							holder.checkBox.setChecked(false);
						}
						// An OnClickListener rather than a checked-change listener, so the
						// setChecked calls above do not trigger the store logic. The listener is
						// reattached on each bind so it captures this row's name and id.
						holder.checkBox.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// By the time onClick runs, the CheckBox has already toggled, so
								// isChecked() is the new state the user asked for.
								if (holder.checkBox.isChecked()) {// 添加一个数据
									String n1 = extractData(getActivity(), "Industry1_name");
									String n2 = extractData(getActivity(), "Industry2_name");
									String n3 = extractData(getActivity(), "Industry3_name");
									// The limit is judged from the three stored slot names: when
									// all are non-empty, the check is reverted and nothing is
									// stored, e.g. with A, B and C chosen, ticking D leaves D
									// unflagged.
									if (!StringUtil.isEmpty(n1) && !StringUtil.isEmpty(n2)
											&& !StringUtil.isEmpty(n3)) {// 超过3个了
										ToastUtil.toast2_bottom(getActivity(), "亲，最多只可以选3个哟~");
										holder.checkBox.setChecked(false);
									} else {

										// 选中的数据修改
										storeData(getActivity(), jsonObject.optString("Id"), "1");

										// Fills the first free slot, so with slots 1 and 2 taken,
										// ticking X puts X in slot 3 and stores Industry3_name and
										// Industry3_id.
										if (txt1.getTag() == null) {
											txt1.setText(name);
											storeData(getActivity(), "Industry1_name", name);
											storeData(getActivity(), "Industry1_id", id);
											txt1.setTag(id);
										} else if (txt2.getTag() == null) {
											txt2.setText(name);
											storeData(getActivity(), "Industry2_name", name);
											storeData(getActivity(), "Industry2_id", id);
											txt2.setTag(id);
										} else if (txt3.getTag() == null) {
											txt3.setText(name);
											storeData(getActivity(), "Industry3_name", name);
											storeData(getActivity(), "Industry3_id", id);
											txt3.setTag(id);
										}
									}
								} else {// 删掉 某个数据

									String n1 = extractData(getActivity(), "Industry1_name");
									String n2 = extractData(getActivity(), "Industry2_name");
									String n3 = extractData(getActivity(), "Industry3_name");

									// 选中的数据置否
									storeData(getActivity(), jsonObject.optString("Id"), "0");

									// Clears whichever slot holds this id and shifts the later
									// ones down.
									deleteItem(id);
								}
							}
						});
					}
				}
			}

			@Override
			public void OnInitViewHolder(ViewHolder holder, View root) {
				holder.titleTxt = (TextView) root.findViewById(R.id.item_industry_txt);
				holder.checkBox = (CheckBox) root.findViewById(R.id.item_industry_check);
			}

			/**
			 * Zero rows when the response has no "data" array.
			 */
			@Override
			public int getCount() {
				return mArray != null ? mArray.length() : 0;
			}
		}

		/**
		 * Pull-down and reaching the last row only call refreshOver(); neither issues a new
		 * request.
		 */
		@Override
		protected void onListPullDownToRefresh(ListView listView) {
			refreshOver();
		}

		@Override
		protected void onListLastItemVisible(ListView listView) {
			refreshOver();
		}

		/**
		 * The last successful response, set by the request callback and read by onPaddingListData.
		 */
		JsonBaseBean mBaseBean;

	}

	/**
	 * Created in onCreateViewRequestData; the slot click handlers reach its adapter through this
	 * field.
	 */
	InsideListFragment insideListFragment;

	/**
	 * Level shown by this screen, 1 to 3, taken from the activity intent in onCreateView.
	 */
	private int dataType = DATA_TYPE_level1;
	/**
	 * Parent keyword id for the request, taken from the intent; null when the intent has none.
	 */
	private String id;

	/**
	 * Level values passed between screens under INTENT_KEY_DATA_TYPE.
	 */
	public static final int DATA_TYPE_level1 = 1;
	public static final int DATA_TYPE_level2 = 2;
	public static final int DATA_TYPE_level3 = 3;
	/**
	 * Intent extra keys read in onCreateView and written when a row opens the next level.
	 */
	public static final String INTENT_KEY_DATA_TYPE = "data_type";
	public static final String INTENT_KEY_DATA_ID = "data_id";

	public PositionSelectFragment() {
		super(true);
	}

	/**
	 * Reads the level and parent id before anything uses them. On level 3 it adds a confirm button
	 * whose RESULT_OK starts the chain that closes every level.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		dataType = getActivity().getIntent().getIntExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_level1);
		id = getActivity().getIntent().getStringExtra(INTENT_KEY_DATA_ID);

		if (dataType == DATA_TYPE_level3) {// 选择行业3时，需要确认按钮
			// 设置 相关操作  以及 顶部的点击事件
			((BaseActivity) getActivity()).getTopBar().getOperationRightView3("确认  ", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selections are already persisted on each checkbox click, so confirming only
					// returns RESULT_OK and closes.
					Activity activity = getActivity();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			});
		}

		return view;
	}

	/**
	 * Any RESULT_OK from a deeper level, whatever the request code, closes this level with
	 * RESULT_OK too, so one confirm unwinds level 3, 2 and 1 in turn. Backing out yields the
	 * default RESULT_CANCELED and keeps this level open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 设置和返回
			Activity activity = getActivity();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the header with the three slots and the container that replaceFragment fills
		// with the list.
		View root = inflater.inflate(R.layout.fragment_industry_select, container, false);

		txt1 = (TextView) root.findViewById(R.id.industry_select_txt1);
		// Tapping an occupied slot removes that selection; a free slot (null tag) ignores taps.
		txt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txt1.getTag() != null) {
					// 选中的数据置否
					storeData(getActivity(), (String) txt1.getTag(), "0");
					// The flag is written before deleteItem because deleteItem overwrites this
					// slot's tag with the shifted-in id.
					deleteItem((String) txt1.getTag());
					// Redraws the rows so the deselected item's checkbox picks up the "0" just
					// stored.
					// the list may not have loaded yet
					if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
				}
			}
		});
		txt2 = (TextView) root.findViewById(R.id.industry_select_txt2);
		txt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txt2.getTag() != null) {
					// 选中的数据置否
					storeData(getActivity(), (String) txt2.getTag(), "0");
					deleteItem((String) txt2.getTag());
					if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
				}
			}
		});
		txt3 = (TextView) root.findViewById(R.id.industry_select_txt3);
		txt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txt3.getTag() != null) {
					// 选中的数据置否
					storeData(getActivity(), (String) txt3.getTag(), "0");
					deleteItem((String) txt3.getTag());

					if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
				}
			}
		});

		// Heading shown above the three slots.
		TextView textView = (TextView) root.findViewById(R.id.industry_select_top);
		textView.setText("已选职业：");

		return root;
	}

	/**
	 * Rebuilds the slots from the cache on every resume, so choices made on a deeper level screen
	 * show up here. An empty stored name gives a placeholder label and a null tag, marking the
	 * slot free.
	 */
	@Override
	public void onResume() {
		super.onResume();

		String s = extractData(getActivity(), "Industry1_name");
		if (!StringUtil.isEmpty(s)) {
			txt1.setText(s);
			txt1.setTag(extractData(getActivity(), "Industry1_id"));
		} else {
			txt1.setText("职业1");
			txt1.setTag(null);
		}
		s = extractData(getActivity(), "Industry2_name");
		if (!StringUtil.isEmpty(s)) {
			txt2.setText(s);
			txt2.setTag(extractData(getActivity(), "Industry2_id"));
		} else {
			txt2.setText("职业2");
			txt2.setTag(null);
		}
		s = extractData(getActivity(), "Industry3_name");
		if (!StringUtil.isEmpty(s)) {
			txt3.setText(s);
			txt3.setTag(extractData(getActivity(), "Industry3_id"));
		} else {
			txt3.setText("职业3");
			txt3.setTag(null);
		}
	}

	/**
	 * Instead of loading data itself, this fragment hosts the inner list fragment.
	 */
	@Override
	protected void onCreateViewRequestData() {
		insideListFragment = new InsideListFragment();
		replaceFragment(insideListFragment);

	}

	/**
	 * Adds the fragment into industry_select_container through the activity's fragment manager,
	 * despite the method's name.
	 */
	protected void replaceFragment(Fragment fragment) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(R.id.industry_select_container, fragment);
		// commitAllowingStateLoss lets the commit run even after the activity's state was saved,
		// at the risk of the transaction not surviving a restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Clears the slot whose tag equals itemID and shifts later slots down, in both the views and
	 * the cache. Because adds always take the first free slot, occupied slots stay contiguous from
	 * slot 1. For example, removing A from A, B, C leaves B, C and a free slot 3.
	 */
	private void deleteItem(String itemID) {

		// 重置删掉的那个TextView，并且整理剩下的TextView位置
		if (txt1.getTag() != null && ((String) txt1.getTag()).equals(itemID)) {// 已选第一个
			// An occupied slot 3 implies slot 2 is occupied too, so both shift up one place.
			if (txt3.getTag() != null) {// 存在1,2,3,那么把2,3替换到1,2去，然后重置3
				String s = extractData(getActivity(), "Industry2_name");
				String id = extractData(getActivity(), "Industry2_id");
				txt1.setText(s);
				storeData(getActivity(), "Industry1_name", s);
				storeData(getActivity(), "Industry1_id", id);
				txt1.setTag(id);

				s = extractData(getActivity(), "Industry3_name");
				id = extractData(getActivity(), "Industry3_id");
				txt2.setText(s);
				storeData(getActivity(), "Industry2_name", s);
				storeData(getActivity(), "Industry2_id", id);
				txt2.setTag(id);

				txt3.setText("行业3");
				storeData(getActivity(), "Industry3_name", "");
				storeData(getActivity(), "Industry3_id", "");
				txt3.setTag(null);

			} else if (txt2.getTag() != null) {// 存在1,2,那么把2替换到1去，然后重置2,3
				String s = extractData(getActivity(), "Industry2_name");
				String id = extractData(getActivity(), "Industry2_id");
				txt1.setText(s);
				storeData(getActivity(), "Industry1_name", s);
				storeData(getActivity(), "Industry1_id", id);
				txt1.setTag(id);

				txt2.setText("行业2");
				storeData(getActivity(), "Industry2_name", "");
				storeData(getActivity(), "Industry2_id", "");
				txt2.setTag(null);

				txt3.setText("行业3");
				storeData(getActivity(), "Industry3_name", "");
				storeData(getActivity(), "Industry3_id", "");
				txt3.setTag(null);

			} else {// 重置1
				txt1.setText("行业1");

				storeData(getActivity(), "Industry1_name", "");
				storeData(getActivity(), "Industry1_id", "");
				txt1.setTag(null);

			}

		} else if (txt2.getTag() != null && ((String) txt2.getTag()).equals(itemID)) {// 已选第2个
			// Removing slot 2: slot 3 moves up if filled, otherwise slot 2 is just cleared.
			if (txt3.getTag() != null) {// 存在2,3,那么把3替换到2去，然后重置3
				String s = extractData(getActivity(), "Industry3_name");
				String id = extractData(getActivity(), "Industry3_id");
				txt2.setText(s);
				storeData(getActivity(), "Industry2_name", s);
				storeData(getActivity(), "Industry2_id", id);
				txt2.setTag(id);

				txt3.setText("行业3");
				storeData(getActivity(), "Industry3_name", "");
				storeData(getActivity(), "Industry3_id", "");
				txt3.setTag(null);

			} else {// 重置2

				txt2.setText("行业2");
				storeData(getActivity(), "Industry2_name", "");
				storeData(getActivity(), "Industry2_id", "");
				txt2.setTag(null);

			}

		} else if (txt3.getTag() != null && ((String) txt3.getTag()).equals(itemID)) {// 已选第3个
			// 直接重置3
			txt3.setText("行业3");
			// Slot 3 has nothing after it, so it is just cleared.
			storeData(getActivity(), "Industry3_name", "");
			storeData(getActivity(), "Industry3_id", "");
			txt3.setTag(null);
		}

	}

	/******************************************** 以下用于对此模块的数据缓存 *********************************************************/
	public static final String SHARED_PREFERENCES_NAME = "PositionSelectCache";

	/**
	 * Writes a string into the PositionSelectCache preferences and commits synchronously; a null
	 * context makes it a no-op. The class uses this file both for per-id selection flags and for
	 * the IndustryN_name and IndustryN_id slot keys.
	 */
	public static void storeData(Context context, String key, String data) {
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, data);
			editor.commit();
		}
	}

	/**
	 * Long variant of storeData; same file, commit and null-context rule.
	 */
	public static void storeData(Context context, String key, long data) {
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, data);
			editor.commit();
		}
	}

	/**
	 * Int variant of storeData.
	 */
	public static void storeDataInt(Context context, String key, int data) {
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, data);
			editor.commit();
		}
	}

	/**
	 * Returns the stored long, or 0 when the key is absent or the context is null.
	 */
	public static long extractDataLong(Context context, String key) {
		long data = 0;
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			data = sharedPreferences.getLong(key, 0);
		}
		return data;
	}

	/**
	 * Returns the stored int, or 0 when the key is absent or the context is null.
	 */
	public static int extractDataInt(Context context, String key) {
		int data = 0;
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			data = sharedPreferences.getInt(key, 0);
		}
		return data;
	}

	/**
	 * Returns the stored string, or "" when the key is absent or the context is null. Callers
	 * treat "" as an empty slot or an unselected item.
	 */
	public static String extractData(Context context, String key) {
		String data = "";
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			data = sharedPreferences.getString(key, "");
		}
		return data;
	}

	/**
	 * Overwrites the key with "" rather than removing it, which extractData and isExistData read
	 * the same as absent.
	 */
	public static void clearData(Context context, String key) {
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, "");
			editor.commit();
		}
	}

	/**
	 * Removes every entry in the file, including all slots and selection flags.
	 */
	public static void clearAll(Context context) {
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * Writes 0 rather than removing the key, matching the default extractDataLong returns.
	 */
	public static void clearLongData(Context context, String key) {
		SharedPreferences sharedPreferences;
		if (context != null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, 0l);
			editor.commit();
		}
	}

	/**
	 * True only when a context is given and the stored string is non-empty.
	 */
	public static boolean isExistData(Context context, String key) {
		if (context != null) {
			return !StringUtil.isEmpty(extractData(context, key));
		}
		return false;
	}

}
