/*
 * Shows a company management screen: a header with company details and rating trends, above a
 * fixed four-row list of account, resumes, invoices and admins. Loading is chained.
 * onCreateViewRequestData fetches user reminders, and that callback always goes on to fetch the
 * company record. A successful company reply is stored in mData, and paddingData then fills the
 * header and builds the list. MyAdapter reads mData and mUserRemind at bind time, so both must be
 * set before the adapter is attached. Rows and buttons open DetailActivity with request code 1 or
 * 100, and onActivityResult refetches the company record depending on the result code and request
 * code.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 公司管理
 */
public class CompanyManageFragment extends BaseFragment {
	/**
	 * Read from the host intent and forwarded unchanged to the edit screen, so both screens see
	 * the same state.
	 */
	public static final String INTENT_KEY_STATE = "key_state";

	private ListView compList;
	private View showFrame;
	TextView comment;
	TextView describe, speed, pay, synthesize, title1, title2, title3;
	TextView speedTxt, payTxt, synthesizeTxt;
	JsonBaseBean mData;
	/**
	 * Filled as a side effect when list row 0 is bound, then passed as "money" when that row is
	 * clicked; it stays null until row 0 has been drawn.
	 */
	private String AccountBalance;
	private String corpGuid;
	String corpname;
	TextView hintTxt;
	/**
	 * Defaults to 0 when the extra is missing; paddingData treats 0 as audit-pending mode.
	 */
	private int keyState;
	TextView cvdetails_alter1;
	JsonBaseBean mUserRemind;

	public CompanyManageFragment() {
		super(false);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_company_manage, container, false);
		compList = (ListView) root.findViewById(R.id.comp_list);
		showFrame = root.findViewById(R.id.company_show_frame);
		title1 = (TextView) root.findViewById(R.id.company_show_title1);
		title2 = (TextView) root.findViewById(R.id.company_show_title2);
		title3 = (TextView) root.findViewById(R.id.company_show_title3);
		comment = (TextView) root.findViewById(R.id.company_show_title4);
		describe = (TextView) root.findViewById(R.id.company_show_describe);
		speed = (TextView) root.findViewById(R.id.company_show_speed);
		pay = (TextView) root.findViewById(R.id.company_show_pay);
		synthesize = (TextView) root.findViewById(R.id.company_show_synthesize);
		speedTxt = (TextView) root.findViewById(R.id.company_show_speed_title);
		payTxt = (TextView) root.findViewById(R.id.company_show_pay_title);
		synthesizeTxt = (TextView) root.findViewById(R.id.company_show_synthesize_title);
		hintTxt = (TextView) root.findViewById(R.id.company_show_txt);
		final ScrollView scrollView = (ScrollView) root.findViewById(R.id.scollview_manage);
		// Posted so the scroll reset runs from the view's message queue after this method returns,
		// rather than while the view is still being built.
		root.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		// Uses request code 1, so the company record is refetched only if the edit screen returns
		// RESULT_OK.
		root.findViewById(R.id.cvdetails_alter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CREATE_COMPANY);
				intent.putExtra("title", "修改信息");
				intent.putExtra("op_put_key", "op_put");
				intent.putExtra(INTENT_KEY_STATE, keyState);
				startActivityForResult(intent, 1);
			}
		});

		// Kept as a field because paddingData later shows or hides it from the HasManageCorp flag.
		cvdetails_alter1 = (TextView) root.findViewById(R.id.cvdetails_alter1);
		cvdetails_alter1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CORP_RELEASED);
				intent.putExtra("title", "职位管理");
				startActivityForResult(intent, 1);
			}
		});
		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		keyState = getActivity().getIntent().getIntExtra(INTENT_KEY_STATE, 0);
		requestUserRemind();
	}

	private void requestUserRemind() {
		NetGetTask task = new NetGetTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		RequestObject object = new RequestObject(getActivity(),
				"http://api.example/Api/UserRemind/Get", params);
		// Reminder failures are ignored: mUserRemind stays null and row 1 simply shows no dot.
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if (baseBean.getRet() == 0) {
					mUserRemind = baseBean;
				}
				// the company loads whether or not the reminders did
				requestData();
			}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is checked before the request code. A code-100 screen that returns OK
		// therefore takes this branch and reloads via restartLoadingContent. Code 100 without OK
		// (account or position screens) still reloads, via loadingContent. Any other non-OK result
		// does nothing.
		if (resultCode == Activity.RESULT_OK) {
			Context context = getActivity();
			NetGetTask task = new NetGetTask(context);
			Map<String, String> params = RequestObject.getParamsMap(context);
			RequestObject object = new RequestObject(context,
					"http://api.example/Api/Corp/Get", params);
			task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {

						// mData is replaced and the screen redrawn only when restartLoadingContent
						// returns true.
						if (restartLoadingContent()) {
							mData = baseBean;
							paddingData();
						}
					} else {
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
			}, SimpleTask.CacheMode.ONLY_NETWORK);
		} else if (requestCode == 100) {
			Context context = getActivity();
			NetGetTask task = new NetGetTask(context);
			Map<String, String> params = RequestObject.getParamsMap(context);
			RequestObject object = new RequestObject(context,
					"http://api.example/Api/Corp/Get", params);
			task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
					if (baseBean.getRet() == 0) {
						if (loadingContent()) {
							mData = baseBean;
							paddingData();
						}
					} else {
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					}
				}
			}, SimpleTask.CacheMode.ONLY_NETWORK);
		}
	}

	/**
	 * Built with null data and a fixed count, so every row's content comes from the fragment's
	 * mData and mUserRemind instead of the adapter's own data.
	 */
	class MyAdapter extends JsonBeanAdapter {

		public MyAdapter(Context context, JsonBaseBean datas, int layID) {
			super(context, datas, layID);
		}

		@Override
		public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root,
				boolean isInitRoot) {
			// Reset on every bind because holders are reused; only row 1 can turn the dot back on.
			holder.view3.setVisibility(View.GONE);
			switch (pos) {
				case 0:
					JSONObject account = mData.getJsonObject().optJSONObject("data");
					if (account != null) {
						holder.logo.setImageResource(R.mipmap.c_accounts);
						holder.btn.setVisibility(View.INVISIBLE);
						holder.logo1.setVisibility(View.VISIBLE);
						holder.txt1.setText("公司账户");
						holder.txt2.setVisibility(View.VISIBLE);
						// Also stores the balance in AccountBalance. If the server sends "120.00",
						// that string is shown here and later sent as "money" on click.
						holder.txt2.setText(AccountBalance = account.optString("AccountBalance"));
					}
					break;
				case 1:
					if (mUserRemind != null) {
						JSONObject userJson = mUserRemind.getJsonObject().optJSONObject("data");
						// optInt yields 0 for a missing key, so the dot appears only for a
						// positive count. For example, RecruitRemind 3 shows it, while an absent
						// key hides it.
						if (userJson != null && userJson.optInt("RecruitRemind") > 0) {
							holder.view3.setVisibility(View.VISIBLE);
						} else {
							holder.view3.setVisibility(View.GONE);
						}
					}
					// The displayed count comes from the company record, not from the reminder
					// reply.
					JSONObject userRemind = mData.getJsonObject().optJSONObject("data");
					if (userRemind != null) {
						holder.logo.setImageResource(R.mipmap.c_position);
						holder.txt1.setText("收到的简历");
						holder.btn.setVisibility(View.INVISIBLE);
						holder.logo1.setVisibility(View.VISIBLE);
						holder.txt2.setVisibility(View.VISIBLE);
						holder.txt2.setText(userRemind.optString("RecruitmentCount"));
					}
					break;
				case 2:
					// The only row that needs no server data; its second text is hidden.
					holder.logo.setImageResource(R.mipmap.c_briefcase);
					holder.txt1.setText("发票管理");
					holder.btn.setVisibility(View.INVISIBLE);
					holder.logo1.setVisibility(View.VISIBLE);
					holder.txt2.setVisibility(View.GONE);
					break;
				case 3:
					JSONObject admin = mData.getJsonObject().optJSONObject("data");
					if (admin != null) {
						holder.logo.setImageResource(R.mipmap.tools);
						holder.txt1.setText("管理员");
						holder.btn.setVisibility(View.INVISIBLE);
						holder.logo1.setVisibility(View.VISIBLE);
						holder.txt2.setVisibility(View.VISIBLE);
						holder.txt2.setText(admin.optString("AdminCount"));
					}
					break;

				default:
					break;
			}
		}

		@Override
		public void OnInitViewHolder(ViewHolder holder, View root) {
			holder.logo = (ImageView) root.findViewById(R.id.member_img);
			holder.txt1 = (TextView) root.findViewById(R.id.member_txt);
			holder.txt2 = (TextView) root.findViewById(R.id.member_txt1);
			holder.btn = (Button) root.findViewById(R.id.member_btn);
			holder.logo1 = (ImageView) root.findViewById(R.id.member_btn_arr);
			holder.view3 = root.findViewById(R.id.member_point);
		}

		@Override
		public int getCount() {
			// Must stay equal to the cases handled in OnPaddingItemData and in the click listener
			// (0 to 3).
			return 4;
		}

	}

	private void paddingData() {
		// If "data" is missing, the header is left untouched but the list is still attached below.
		JSONObject data = mData.getJsonObject().optJSONObject("data");
		if (data != null) {
			int HasManageCorp = data.optInt("HasManageCorp");
			if (HasManageCorp > 0) {
				cvdetails_alter1.setVisibility(View.VISIBLE);
			} else {
				cvdetails_alter1.setVisibility(View.INVISIBLE);
			}

			// State 0 hides the list and stats and shows the audit result instead; the header
			// fields below are still filled.
			if (keyState == 0) {
				compList.setVisibility(View.GONE);
				showFrame.setVisibility(View.GONE);
				hintTxt.setVisibility(View.VISIBLE);
				hintTxt.setText(data.optString("AuditingResult"));
			}

			corpGuid = data.optString("CorpGuid");
			title1.setText(corpname = data.optString("CorpName"));
			title2.setText("行业:" + data.optString("CorpindustryDisplay"));
			title3.setText("所在地:" + data.optString("CorpregionDisplay"));
			comment.setText("规模:" + data.optString("CompanysizeDisplay"));
			describe.setText(data.optString("Corpexplain"));
			speedTxt.setText("简历查看速度");
			payTxt.setText("赏金支付率");
			synthesizeTxt.setText("招聘综合评价");
			// Speed uses <= 0 for its down arrow, while pay and score use >= 0 for their up arrow,
			// so a compare value of 0 gives green "↓" for speed but red "↑" for the other two. A
			// missing key gives NaN, which fails both tests: speed then shows red "↑", and pay and
			// score show green "↓".
			if (data.optDouble("ResumeViewingSpeedAvgCompare") <= 0) {
				speed.setText(data.optString("ResumeViewingSpeed") + "↓");
				speed.setTextColor(Color.parseColor("#00C557"));
			} else {
				speed.setText(data.optString("ResumeViewingSpeed") + "↑");
				speed.setTextColor(Color.parseColor("#EE0000"));
			}
			if (data.optDouble("PaymentRateAvgCompare") >= 0) {
				pay.setText(data.optString("PaymentRate") + "↑");
				pay.setTextColor(Color.parseColor("#EE0000"));
			} else {
				pay.setText(data.optString("PaymentRate") + "↓");
				pay.setTextColor(Color.parseColor("#00C557"));
			}
			if (data.optDouble("RecruitmentScoreAvgCompare") >= 0) {
				synthesize.setText(data.optString("RecruitmentScore") + "↑");
				synthesize.setTextColor(Color.parseColor("#EE0000"));
			} else {
				synthesize.setText(data.optString("RecruitmentScore") + "↓");
				synthesize.setTextColor(Color.parseColor("#00C557"));
			}
		}
		// A new adapter and listener are created on every call, so each refetch fully rebinds all
		// four rows.
		compList.setAdapter(new MyAdapter(getActivity(), null, R.layout.list_item_member));
		compList.setDivider(null);
		compList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CORP_ACCOUNT);
						intent.putExtra("title", "公司账户");
						intent.putExtra("money", AccountBalance);
						intent.putExtra("id", corpGuid);
						intent.putExtra("corp_name", corpname);
						// Rows 0 and 1 use request code 100, so returning from them reloads the
						// company even without RESULT_OK; rows 2 and 3 use code 1 and reload only
						// on OK.
						startActivityForResult(intent, 100);
						break;
					case 1:
						Intent intent2 = new Intent(getActivity(), DetailActivity.class);
						intent2.putExtra("fragment_index", DetailActivity.FRAGMENT_CORP_RELEASED);
						intent2.putExtra("title", "职位管理");
						startActivityForResult(intent2, 100);
						break;
					case 2:
						Intent intent3 = new Intent(getActivity(), DetailActivity.class);
						intent3.putExtra("fragment_index", DetailActivity.FRAGMENT_CORP_INVOICE_APPLY);
						intent3.putExtra("title", "发票申请");
						intent3.putExtra("id", corpGuid);
						startActivityForResult(intent3, 1);
						break;
					case 3:
						Intent intent4 = new Intent(getActivity(), DetailActivity.class);
						intent4.putExtra("fragment_index", DetailActivity.FRAGMENT_CORP_ADMIN_LIST);
						intent4.putExtra("title", "管理员");
						intent4.putExtra("id", corpGuid);
						startActivityForResult(intent4, 1);
						break;

					default:
						break;
				}

			}
		});

	}

	/**
	 * Called only from the reminder callback. On a non-zero ret the server message is toasted and
	 * the view is not filled.
	 */
	private void requestData() {
		Context context = getActivity();
		NetGetTask task = new NetGetTask(context);
		Map<String, String> params = RequestObject.getParamsMap(context);
		RequestObject object = new RequestObject(context,
				"http://api.example/Api/Corp/Get", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if (baseBean.getRet() == 0) {
					if (loadingContent()) {
						mData = baseBean;
						paddingData();
					}
				} else {
					ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
				}
			}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

}
