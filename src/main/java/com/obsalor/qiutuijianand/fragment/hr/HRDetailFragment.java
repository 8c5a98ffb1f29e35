/*
 * Shows one person's profile fetched by id and lets the user either add or cancel a delegation for
 * them, depending on the op value in the host activity's intent. onCreateViewRequestData first
 * copies the id, op and record id from that intent into fields. It then calls requestData, which
 * fetches the profile; when ret is 0, paddingData fills the views from the response's data object.
 * The button posts a delegation through submitData when op is "add", or sends a delete request for
 * deleRecId when op is "remove". Success on either path sets RESULT_OK and finishes the activity.
 */
package com.obsalor.qiutuijianand.fragment.hr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class HRDetailFragment extends BaseFragment {

	/**
	 * Intent extra keys read by onCreateViewRequestData; ADD and REMOVE hold the same strings that
	 * the op checks below compare against.
	 */
	public static final String INTENT_KEY_ID = "key_id";
	public static final String INTENT_KEY_OP = "op";
	public static final String INTENT_KEY_ADD = "add";
	public static final String INTENT_KEY_REMOVE = "remove";
	public static final String INTENT_KEY_DELE_REC_ID = "dele_rec_id";

	/**
	 * The last successful profile response; paddingData reads its data object.
	 */
	JsonBaseBean mData;

	private ImageView headImg;
	private TextView title1, title2, title3, describe, speed, successrate, judge, experience;
	private ImageView statusImg;

	/**
	 * Copied from the activity's intent, and each is null when its extra is absent.
	 */
	private String talentguid;
	private String op;
	private String deleRecId;

	public HRDetailFragment() {
		super(false);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_hrdetails, container, false);

		headImg = (ImageView) root.findViewById(R.id.hr_thumbnail);

		title1 = (TextView) root.findViewById(R.id.hr_txt1);
		title2 = (TextView) root.findViewById(R.id.hr_txt2);
		title3 = (TextView) root.findViewById(R.id.hr_txt3);
		describe = (TextView) root.findViewById(R.id.hr_txt_describe);
		speed = (TextView) root.findViewById(R.id.hr_txt_speed);
		successrate = (TextView) root.findViewById(R.id.hr_txt_successrate);
		judge = (TextView) root.findViewById(R.id.hr_txt_judge);
		experience = (TextView) root.findViewById(R.id.hr_txt_experience);

		statusImg = (ImageView) root.findViewById(R.id.hr_img_status);

		ButtonRectangle btn = (ButtonRectangle) root.findViewById(R.id.hr_btn);
		// Only "remove" changes the label; any other op keeps the layout's text.
		if ("remove".equals(op)) {
			btn.setText("取消委托");
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any op other than "add" or "remove", null included, makes the button do nothing.
				if ("add".equals(op)) {
					submitData();
				} else if ("remove".equals(op)) {
					Context context = getActivity();
					NetGetTask task = new NetGetTask(context);
					Map<String, String> params = RequestObject.getParamsMap(context);
					params.put("deleRecId", deleRecId);
					RequestObject object = new RequestObject(context,
							"http://api.example/Api/ResumeDelegat/Delete", params);

					task.doDeleteTask(object, new JsonBaseBean(), "正在努力删除...", new SimpleTask.GetTaskCallBack() {
						@Override
						public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
							JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
							ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
							// Only a delete that succeeded tells the caller of a change and closes.
							if (baseBean.getRet() == 0) {
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						}
					}, SimpleTask.CacheMode.ONLY_NETWORK);
				}
			}
		});

		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// These fields must be set before requestData runs, since it sends talentguid.
		talentguid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
		op = getActivity().getIntent().getStringExtra(INTENT_KEY_OP);
		deleRecId = getActivity().getIntent().getStringExtra(INTENT_KEY_DELE_REC_ID);
		requestData();
	}

	private void requestData() {
		Context context = getActivity();
		NetGetTask task = new NetGetTask(context);
		Map<String, String> params = RequestObject.getParamsMap(context);
		params.put("talentguid", talentguid);
		RequestObject object =
				new RequestObject(context, "http://api.example/Api/UserInfo/Get", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if (baseBean.getRet() == 0) {
					// The response is applied only while loadingContent() returns true; otherwise
					// it is dropped.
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

	private void submitData() {
		Context context = getActivity();
		NetPostTask task = new NetPostTask(context);
		Map<String, String> params = RequestObject.getParamsMap(context);
		// Added under talentGuid so that the cycle listener can move it from the body parameters
		// to the URL before sending.
		params.put("talentGuid", talentguid);
		RequestObject object = new RequestObject(context,
						"http://api.example/Api/ResumeDelegat/Post", params);
		task.setCycleListener(new SimpleTask.CycleListener() {
			@Override
			public void doPostBefore(RequestObject requestObject) {
				// talentGuid is sent in the query string instead of the request body
				requestObject.setUrl(requestObject.getUrl()+"&talentGuid="+talentguid);
				requestObject.getSimpleParams().remove("talentGuid");
			}
		});
		task.doTask(object, new JsonBaseBean(), "正在努力提交...", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				// On success the result is set before finishing, so the caller sees RESULT_OK; the
				// message is shown in both cases.
				if (baseBean.getRet() == 0) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
				ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
			}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	private void paddingData() {
		// Without a data object nothing is filled, and the views keep their layout contents.
		JSONObject object = mData.getJsonObject().optJSONObject("data");
		if (object != null) {
			ImageLoader.createImageLoader(getActivity())
					.displayImage(object.optString("HeadPortrait"), headImg, R.drawable.loading);
			// optString yields an empty string for a missing key, so an absent field clears its
			// text instead of failing.
			title1.setText(object.optString("RealName"));
			title2.setText(object.optString("WorkPositionName"));
			title3.setText(object.optString("PlaceDisplay"));
			experience.setText(object.optString("WorkedIndustryDisplay"));
			describe.setText(object.optString("Autograph"));
			// optInt yields 0 for a missing Status, which hides the image.
			if (object.optInt("Status") == 5) {
				statusImg.setVisibility(View.VISIBLE);
			} else {
				statusImg.setVisibility(View.GONE);
			}

			JSONObject recScore = object.optJSONObject("RecScoreDetail");
			if (recScore != null) {
				// optDouble yields NaN for a missing or non-numeric value, and NaN >= 0 is false,
				// so such values take the else branch. Speed shows ↓ in #00C557 for a comparison
				// of zero or more, the reverse of the two scores below.
				if (recScore.optDouble("JobResponseSpeedSysAvgCompare") >= 0) {
					speed.setText(recScore.optString("JobResponseSpeed") + "↓");
					speed.setTextColor(Color.parseColor("#00C557"));
				} else {
					speed.setText(recScore.optString("JobResponseSpeed") + "↑");
					speed.setTextColor(Color.parseColor("#EE0000"));
				}
				// For success rate and score, a comparison of zero or more shows ↑ in #EE0000; for
				// example, -0.2 shows ↓ in #00C557.
				if (recScore.optDouble("SuccessRateSysAvgCompare") >= 0) {
					successrate.setText(recScore.optString("SuccessRate") + "↑");
					successrate.setTextColor(Color.parseColor("#EE0000"));
				} else {
					successrate.setText(recScore.optString("SuccessRate") + "↓");
					successrate.setTextColor(Color.parseColor("#00C557"));
				}
				if (recScore.optDouble("ScoreSysAvgCompare") >= 0) {
					judge.setText(recScore.optString("Score") + "↑");
					judge.setTextColor(Color.parseColor("#EE0000"));
				} else {
					judge.setText(recScore.optString("Score") + "↓");
					judge.setTextColor(Color.parseColor("#00C557"));
				}
			}
		}
	}

}
