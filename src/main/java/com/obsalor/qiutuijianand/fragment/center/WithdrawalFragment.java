/*
 * Runs a cash withdrawal form. On open it fetches the user's account and shows the withdrawable
 * balance. The user can pick an account type from a server-supplied list and request a
 * verification code for the stored login name. Submit checks the fields in a fixed order and then
 * posts amount, account, type id and code; a ret of 0 finishes the hosting activity. payTypeID
 * holds the chosen account type and keeps its preset value until the dialog picks another.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.widget.dialog.DataSetDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class WithdrawalFragment extends LoadingFragment {

	public WithdrawalFragment() {
		super(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View.OnClickListener listenerMain = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("goto", 0);
				startActivity(intent);
			}
		};
		((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, listenerMain);
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	/** 输入：提现金额 */
	private EditText editText1;
	/** 输入：提现账户 */
	private EditText editText2;
	/** 输入：验证码 */
	private EditText editText3;
	/** 可提现余额 */
	private TextView hint_txt;

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters from the root of the XML are not applied.
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_withdrawal, null);

		editText1 = (EditText) root.findViewById(R.id.withdrawal_edt1);
		editText2 = (EditText) root.findViewById(R.id.withdrawal_edt2);
		editText3 = (EditText) root.findViewById(R.id.withdrawal_edt3);
		hint_txt = (TextView) root.findViewById(R.id.hint_txt);

		TextView verifyBtn = (TextView) root.findViewById(R.id.register_edit_verify_txt);
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is requested for the login name stored in the session, not for anything
				// typed in the form.
				requestVerifyCode(SessionUtils.extractData(getActivity(), "LoginName"));
			}
		});

		ButtonRectangle btn = (ButtonRectangle) root.findViewById(R.id.withdrawal_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows a toast and stops. The account
				// must be longer than 8 characters: 9 characters pass, 8 do not.
				if (StringUtil.isEmpty(editText1.getText().toString())) {
					ToastUtil.toast2_bottom(getActivity(), "请填写提现金额");
					return;
				} else if ("0".equals(editText1.getText().toString())) {
					ToastUtil.toast2_bottom(getActivity(), "提现金额必须大于0");
					return;
				} else if (StringUtil.isEmpty(editText2.getText().toString())) {
					ToastUtil.toast2_bottom(getActivity(), "请填写提现账号");
					return;
				} else if (StringUtil.isEmpty(editText3.getText().toString())) {
					ToastUtil.toast2_bottom(getActivity(), "请填写验证码");
					return;
				} else if (editText2.getText().toString().length() <= 8) {
					ToastUtil.toast2_bottom(getActivity(), "提现账户必需超过8位");
					return;
				}
				// Sends the current payTypeID, either the preset value or the last one picked in
				// the dialog.
				requestData(editText1.getText().toString(), editText2.getText().toString(), payTypeID, editText3
						.getText().toString());
			}
		});
		payType = ((TextView) root.findViewById(R.id.withdrawal_pay_type));
		payType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestScale();
			}
		});
		return root;
	}

	/** 用户账户信息 */
	JsonBaseBean mData;
	/**
	 * Shows the chosen account type's name; clicking it opens the type dialog through
	 * requestScale.
	 */
	TextView payType;

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		requestData();
	}

	private void requestData() {
		Context ctx = getActivity();
		NetGetTask task = new NetGetTask(ctx);
		Map<String, String> paramsMap = RequestObject.getParamsMap(ctx);
		RequestObject obj = new RequestObject(ctx, "http://api.example/Api/UserAccount/Get", paramsMap);
		// Signing is switched off through a static setting before this task runs, and it is not
		// switched back here.
		UrlConstructor.configurationIsSignature(false);
		task.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean jsonBean = (JsonBaseBean) transmitData.datas;
				if (jsonBean.getRet() == 0) {
					boolean isContinue = loadingContent();
					if (isContinue) {
						mData = jsonBean;
						JSONObject jsonObject = mData.getJsonObject().optJSONObject("data");
						// The balance label is built from CashBalance inside the response's "data"
						// object.
						hint_txt.setText("可提现金额：" + jsonObject.optString("CashBalance") + "元");
					}
				} else {
					ToastUtil.toast2_bottom(getActivity(), jsonBean.getMsg());
				}
			}

		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	String payTypeID = "3561";

	private void requestScale() {
		Context ctx = getActivity();
		NetGetTask task = new NetGetTask(ctx);
		Map<String, String> paramsMap = RequestObject.getParamsMap(ctx);
		paramsMap.put("type", "19");
		paramsMap.put("parent", "0");
		RequestObject obj = new RequestObject(ctx, "http://api.example/Api/ServerInfo/SystemKeyWord", paramsMap);
		// Uses CacheMode.ONLY_CACHE, unlike the other requests in this fragment, which go only to
		// the network.
		task.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean jsonBean = (JsonBaseBean) transmitData.datas;
				if (jsonBean.getRet() == 0) {
					DataSetDialog d = new DataSetDialog((BaseActivity) getActivity(), WithdrawalFragment.this,
							jsonBean, "账户类型");
					d.setOnDataSetItemClickListener(new DataSetDialog.OnDataSetItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id,
								JsonBaseBean jsonBean) {
							// position indexes the dialog's "data" array. The chosen entry's Id
							// becomes payTypeID, its Name becomes the label, and the account hint
							// becomes that name plus a fixed suffix.
							JSONArray data = jsonBean.getJsonObject().optJSONArray("data");
							if (data != null) {
								JSONObject jsonObject = data.optJSONObject(position);
								if (jsonObject != null) {
									payTypeID = jsonObject.optString("Id");
									payType.setText(jsonObject.optString("Name"));
									editText2.setHint(payType.getText() + "账号");// 自动显示EditText提示
								}
							}
						}
					});
					d.show();
				} else {
					ToastUtil.toast2_bottom(getActivity(), jsonBean.getMsg());
				}
			}

		}, SimpleTask.CacheMode.ONLY_CACHE);
	}

	/** 请求获取验证码 */
	private void requestVerifyCode(String phone) {
		Context ctx = getActivity();
		NetGetTask task = new NetGetTask(ctx);
		Map<String, String> paramsMap = RequestObject.getParamsMap(ctx);
		paramsMap.put("phone", phone);
		paramsMap.put("machineid", MyGlobal.IMEI);
		RequestObject obj = new RequestObject(ctx, "http://api.example/Api/Register/VaildateCode", paramsMap);
		task.doTask(obj, new JsonBaseBean(), "正在获取验证码...", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean jb = (JsonBaseBean) transmitData.datas;

				// Any non-empty "data" string in the reply fills the code field. The message toast
				// is shown whatever ret is, because ret is not checked here.
				String str = jb.getJsonObject().optString("data");
				if (!StringUtil.isEmpty(str)) {
					editText3.setText(str);
				}
				ToastUtil.toast2_bottom(getActivity(), jb.getMsg());
			}

		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	/** 请求提现 */
	private void requestData(String cash, String account, final String platform, final String verifyCode) {
		// Overloads the no-argument requestData, which only loads the balance; this one sends the
		// withdrawal POST.
		if (verifyCode == null) {
			ToastUtil.toast2_bottom(getActivity(), "请先获取验证码");
		} else {
			NetPostTask task = new NetPostTask(getActivity());
			Map<String, String> paramsMap = RequestObject.getParamsMap(getActivity());
			paramsMap.put("VerificationCode", verifyCode);
			paramsMap.put("Cash", cash);
			paramsMap.put("Account", account);
			paramsMap.put("Platform", platform);
			RequestObject obj = new RequestObject(getActivity(), "http://api.example/Api/UserWithdrawals/Post", paramsMap);
			task.doTask(obj, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
					JsonBaseBean jb = (JsonBaseBean) transmitData.datas;
					if (jb.getRet() == 0) {
						// On success the activity closes; the server message is shown as a toast
						// in both outcomes.
						getActivity().finish();
					}
					ToastUtil.toast2_bottom(getActivity(), jb.getMsg());
				}
			});
		}
	}
}
