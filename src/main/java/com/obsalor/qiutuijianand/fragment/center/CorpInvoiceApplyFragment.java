/*
 * Loads a corporation's invoice details by the corpguid taken from the activity's intent and fills
 * an invoice application form with them. When the form is submitted, the amount is checked from
 * the loaded response and each text field is validated in turn. The details are then posted, with
 * corpguid moved into the URL. A successful post closes the activity. Submission depends on the
 * load having succeeded first, because an unloaded mData counts as nothing to invoice.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.json.JSONObject;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CorpInvoiceApplyFragment extends BaseFragment{

	private EditText InvoiceName;
	private EditText MailingAddress;
	private EditText Addressee;
	private EditText ContactPhone;
	private TextView InvoiceValue;
	private String corpguid;
	public static final String INTENT_KEY_ID = "id";
	/**
	 * Last successful Get response; null until it arrives.
	 */
	JsonBaseBean mData;
	
	public CorpInvoiceApplyFragment() {
		super(false);
	}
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
		View root = inflater.inflate(R.layout.fragment_corp_invoice_apply, container, false);
		InvoiceName = (EditText) root.findViewById(R.id.corp_invoice_edit1);
		MailingAddress = (EditText) root.findViewById(R.id.corp_invoice_edit2);
		Addressee = (EditText) root.findViewById(R.id.corp_invoice_edit3);
		ContactPhone = (EditText) root.findViewById(R.id.corp_invoice_edit4);
		InvoiceValue = (TextView) root.findViewById(R.id.corp_invoice_edit5);
		ButtonRectangle btn = (ButtonRectangle) root.findViewById(R.id.corp_invoice_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSubmit(InvoiceName.getText().toString(), MailingAddress.getText().toString(), Addressee.getText().toString(), ContactPhone.getText().toString(), InvoiceValue.getText().toString());
			}
		});
		return root;
	}
	
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Read before requestData, since the Get request sends it.
		corpguid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
		//请求开票信息
		requestData();
	}
	
	private void requestData() {
		Context context = getActivity();
		NetGetTask task = new NetGetTask(context);
		Map<String, String> params = RequestObject.getParamsMap(context);
		params.put("corpguid", corpguid);
		RequestObject object = new RequestObject(context, "http://api.example/Api/CorpInvoiceApply/Get", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
					SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				// Fields are filled only on ret 0 and when loadingContent() returns true;
				// otherwise the server message is shown.
				if (baseBean.getRet() == 0) {
					if (loadingContent()) {
						mData = baseBean;
						paddingData();
					}
				}else {
					ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
				}
			}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	private void paddingData(){
		// A response without a "data" object leaves the fields empty. Keys missing from the object
		// fill their field with an empty string, and the amount is shown with a 元 suffix.
		JSONObject object = mData.getJsonObject().optJSONObject("data");
		if (object != null) {
			InvoiceName.setText(object.optString("InvoiceName"));
			MailingAddress.setText(object.optString("MailingAddress"));
			Addressee.setText(object.optString("Addressee"));
			ContactPhone.setText(object.optString("ContactPhone"));
			InvoiceValue.setText(object.optString("InvoiceValue")+"元");
		}
	}
	
	/**
	 * URL-encodes as UTF-8 so the value cannot break the query string; null is returned as null.
	 * UTF-8 is always available in Java, so the checked exception is rethrown unchecked.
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
	
	private void requestSubmit(String InvoiceName, String MailingAddress, String Addressee, String ContactPhone, String InvoiceValue){
		// nothing loaded yet, or no invoice value, counts as nothing to invoice
		JSONObject data = mData == null ? null : mData.getJsonObject().optJSONObject("data");
		// The amount comes from the loaded response, not from the text field, which carries the 元
		// suffix. A missing or non-numeric value reads as 0 and blocks submission.
		float value = data == null ? 0 : (float) data.optDouble("InvoiceValue", 0);
		if (value <= 0.f) {
			ToastUtil.toast2_bottom(getActivity(), "亲，贵司暂无未开发票的消费记录。如有疑问，欢迎联系我们。");
			return;
		}else if (StringUtil.isEmpty(InvoiceName)) {
			ToastUtil.toast2_bottom(getActivity(), "请输入开票的公司名称（即发票抬头），限80字以内。");
			return;
		}else if (InvoiceName.length() > 80) {
			ToastUtil.toast2_bottom(getActivity(), "请输入开票的公司名称（即发票抬头），限80字以内。");
			return;
		}else if (StringUtil.isEmpty(Addressee)) {
			ToastUtil.toast2_bottom(getActivity(), "请指定有效的收件人（即开票联系人）名称，限2-10个字。");
			return;
		}else if (Addressee.length() < 2 || Addressee.length() > 10) {
			ToastUtil.toast1_center(getActivity(), "请指定有效的收件人（即开票联系人）名称，限2-10个字。");
			return;
		}else if (StringUtil.isEmpty(ContactPhone)) {
			ToastUtil.toast2_bottom(getActivity(), "请输入有效的联系电话号码。");
			return;
		}else if (ContactPhone.length() < 7 || ContactPhone.length() > 20) {
			ToastUtil.toast1_center(getActivity(), "请输入有效的联系电话号码。");
			return;
		}
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("InvoiceName", InvoiceName);
		params.put("MailingAddress", MailingAddress);
		params.put("Addressee", Addressee);
		params.put("ContactPhone", ContactPhone);
		params.put("corpguid", corpguid);
		// corpguid is appended to the URL and removed from the simple params, so the body carries
		// only the form fields.
		task.setCycleListener(new SimpleTask.CycleListener() {
			@Override
			public void doPostBefore(RequestObject requestObject) {
				//corpguid改为通过URL传递
				requestObject.setUrl(requestObject.getUrl()+"&corpguid="+encodeQueryValue(corpguid));
				requestObject.getSimpleParams().remove("corpguid");
			}
		});
		RequestObject object = new RequestObject(getActivity(), "http://api.example/Api/CorpInvoiceApply/Post",params);
		task.doTask(object, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack(){
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
					SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				// On ret 0 the activity finishes. The server message is shown either way.
				if (baseBean.getRet() == 0) {
					getActivity().finish();
				}
				ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
			}
		});
	}
}
