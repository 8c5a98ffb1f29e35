/*
 * Loads a personal resume from the server into an editable form, lets the user change it, and
 * posts it back with up to two photos. requestData fetches the record and paddingData copies its
 * JSON into the text fields and into the id strings and gender held as fields. Touching the gender
 * field opens a dialog, and touching the city, job-type or industry field opens a picker in
 * DetailActivity; onActivityResult writes each picker's result back into the same fields.
 * requestSubmit reads that shared state plus the photo paths in bitmapLayout and uploads it. So
 * values from the server and values from the pickers overwrite each other in whichever order they
 * arrive.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
import com.obsalor.qiutuijianand.fragment.IndustrySelectFragment;
import com.obsalor.qiutuijianand.fragment.PictureDetailsFragment;
import com.obsalor.qiutuijianand.fragment.PositionSelectFragment;
import com.pridato.layout.LoadBitmapLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.GenderSelectDialog;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

/**
 * Plugs into the UpLoadingBitmapFragment hooks: onLoadingCreateView builds the form,
 * onCreateViewRequestData starts the load, and doAfterGetBitPath receives the path of an image
 * chosen through the upload dialog.
 */
public class UpDataMyCVFragment extends UpLoadingBitmapFragment {

	public UpDataMyCVFragment() {
		super(false);
	}
	/**
	 * Submit button; requestData relabels it when the screen is not opened in new-resume mode.
	 */
	ButtonRectangle gotoCV;
	/**
	 * Holds the attached photos; its getBitpath list limits how many can be added and supplies the
	 * files that requestSubmit uploads.
	 */
	LoadBitmapLayout bitmapLayout;

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_up_data_my_cv, container, false);
		
		LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.linearlayout_add_bitmap);
		ImageView addImg = (ImageView) root.findViewById(R.id.imageView_add_bitmap);
		// Thumbnails are added inside linearLayout, next to the add-image button.
		bitmapLayout = new LoadBitmapLayout(getActivity(), linearLayout, addImg);
		
		nameEdit = (EditText) root.findViewById(R.id.cv_verify_name);
		sexTxt = (EditText) root.findViewById(R.id.cv_verify_sex);
		jobstypeEdit = (EditText) root.findViewById(R.id.cv_verify_jobstype);
		salaryminEdit = (EditText) root.findViewById(R.id.cv_verify_salarymin);
		salarymaxEdit= (EditText) root.findViewById(R.id.cv_verify_salarymax);
		briefEdit= (EditText) root.findViewById(R.id.cv_verify_brief);
		
		cityEdit = (EditText) root.findViewById(R.id.cv_verify_city);
		corpindustryEdit = (EditText) root.findViewById(R.id.cv_verify_industry);
		// Returns true for every event, so the EditText's own touch handling never runs; only
		// ACTION_DOWN acts, and the text changes only through the picker result.
		jobstypeEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 重新选择时，先清除之前信息
					PositionSelectFragment.clearAll(getActivity());
					String names = jobstypeEdit.getText().toString();
					// Rebuilds the picker's stored state from the shown text, e.g. "A、B" gives two
					// names paired with industry1_id and industry2_id. An empty field splits into
					// one empty name, so slot 1 is stored with that empty name and industry1_id.
					String[] strs = names.split("、");
					if (strs != null) {
						String[] ids = new String[strs.length];
						if (strs.length == 1) {
							ids[0] = industry1_id;
						} else if (strs.length == 2) {
							ids[0] = industry1_id;
							ids[1] = industry2_id;
						} else if (strs.length == 3) {
							ids[0] = industry1_id;
							ids[1] = industry2_id;
							ids[2] = industry3_id;
						}
						
						// Each choice n is written under "Industry" + n + "_name" and "_id", and
						// its id is also written as a key with value "1". This lets the picker
						// reopen with the previous choice already marked.
						for (int i = 0; i < strs.length; i++) {
							// 保存已选项
							PositionSelectFragment.storeData(getActivity(), "Industry" +(i + 1) + "_name", strs[i]);
							PositionSelectFragment.storeData(getActivity(), "Industry" +(i + 1) + "_id", ids[i]);
							PositionSelectFragment.storeData(getActivity(), ids[i], "1");
						}
					}
					// Opens the position picker at its top level with parent id "0"; request code
					// 2 routes the result to the matching branch of onActivityResult.
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT);
					intent.putExtra("title", "职业选择");
					intent.putExtra("data_type", PositionSelectFragment.DATA_TYPE_level1);
					intent.putExtra("data_id", "0");
					startActivityForResult(intent, 2);
				}
				return true;
			}
		});
		
		// GENDER_MAN becomes the string "true" and any other value becomes "false"; that string is
		// sent unchanged as the Gender parameter.
		sexTxt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					GenderSelectDialog dialog = new GenderSelectDialog((BaseActivity)getActivity());
					dialog.setSelectListener(new GenderSelectDialog.GenderSelectListener() {
						
						@Override
						public void onGenderSelect(int gender) {

							if (gender == GenderSelectDialog.GENDER_MAN) {
								sexTxt.setText("男");
								UpDataMyCVFragment.this.gender = "true";
							} else {
								sexTxt.setText("女");
								UpDataMyCVFragment.this.gender = "false";
							}
						}
					});
					dialog.show();
				}
				return true;
			}
		});
		
		// Opens the city picker at province level under request code 1. Unlike the other two
		// pickers, no earlier selection is stored before it opens.
		cityEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CITY_SELECT);
					intent.putExtra("title", "城市选择");
					intent.putExtra("data_type", CitySelectFragment.DATA_TYPE_PROVINCE);
					intent.putExtra("data_id", "0");
					startActivityForResult(intent, 1);
				}
				return true;
			}
		});
		// Same flow as the job-type field, but it uses IndustrySelectFragment's store and the
		// corpindustry ids, and returns under request code 3.
		corpindustryEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 重新选择时，先清除之前信息
					IndustrySelectFragment.clearAll(getActivity());
					String names = corpindustryEdit.getText().toString();
					String[] strs = names.split("、");
					if (strs != null) {
						String[] ids = new String[strs.length];
						if (strs.length == 1) {
							ids[0] = corpindustry1_id;
						} else if (strs.length == 2) {
							ids[0] = corpindustry1_id;
							ids[1] = corpindustry2_id;
						} else if (strs.length == 3) {
							ids[0] = corpindustry1_id;
							ids[1] = corpindustry2_id;
							ids[2] = corpindustry3_id;
						}
						
						for (int i = 0; i < strs.length; i++) {
							// 保存已选项
							IndustrySelectFragment.storeData(getActivity(), "Industry" +(i + 1) + "_name", strs[i]);
							IndustrySelectFragment.storeData(getActivity(), "Industry" +(i + 1) + "_id", ids[i]);
							IndustrySelectFragment.storeData(getActivity(), ids[i], "1");
						}
					}
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INDUSTRY_SELECT);
					intent.putExtra("title", "行业选择");
					intent.putExtra("data_type", IndustrySelectFragment.DATA_TYPE_level1);
					intent.putExtra("data_id", "0");
					startActivityForResult(intent, 3);
				}
				return true;
			}
		});
		
		
		
		addImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check uses the current path count, so after a photo is deleted in the viewer
				// another one can be added.
				if(bitmapLayout.getBitpath().size() >= 2 ){
					ToastUtil.toast2_bottom(getActivity(), "亲，最多只能上传两张图片哟~");
				}else{
					// Kept in a field so doAfterGetBitPath can close it once the chosen image
					// arrives.
					dialog = new UploadDialog((BaseActvity)getActivity(), UpDataMyCVFragment.this);
					dialog.show();
				}
			}
		});
		
		gotoCV = (ButtonRectangle) root.findViewById(R.id.cv_verify_btn);
		gotoCV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestSubmit();
			}
		});
		
		return root;
	}
	
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Loads the saved resume once the view exists, so every field paddingData fills has
		// already been looked up.
		requestData();
	}
	
	/**
	 * GETs the resume using only the common parameters from RequestObject. On ret 0 the response
	 * is kept and shown only if loadingContent() returns true; any other ret shows the server's
	 * message.
	 */
	private void requestData() {
		Context context = getActivity();
		NetGetTask task = new NetGetTask(context);
		Map<String, String> params = RequestObject.getParamsMap(context);
		RequestObject object = new RequestObject(context, "http://api.careers.example/Api/PersonalResume/Get", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
		
		@Override
		public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
			JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
			if (bean.getRet() == 0) {
				if (loadingContent()) {	
					mData = bean;
					paddingData();
					// The op type comes from the hosting activity's intent. A missing extra gives
					// null, and OP_TYPE_NEW.equals(null) is false, so the button still switches to
					// the edit label.
					opType = getActivity().getIntent().getStringExtra(INTENT_KEY_OP_TYPE);
					if (!OP_TYPE_NEW.equals(opType)) {
						gotoCV.setText("修改我的简历");
					}
				}
			} else {
				ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
			}
		}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	
	/**
	 * Last successful GET response; paddingData reads its "data" object.
	 */
	JsonBaseBean mData;
	private void paddingData() {
		JSONObject object = mData.getJsonObject().optJSONObject("data");
		if (object != null) {
			nameEdit.setText(object.optString("Name"));
			// Only the exact string "true" counts as male. A missing value, "false" or anything
			// else shows female and sets gender to "false".
			if ("true".equals(object.optString("Gender"))) {
				sexTxt.setText("男");
				gender = "true";
			} else {
				sexTxt.setText("女");
				gender = "false";
			}
			
			salaryminEdit.setText(object.optString("SalaryMin"));
			salarymaxEdit.setText(object.optString("SalaryMax"));
			briefEdit.setText(object.optString("Brief"));
			cityEdit.setText(object.optString("WorkRegionDisplay"));
			jobstypeEdit.setText(object.optString("JobstypeDisplay"));
			corpindustryEdit.setText(object.optString("CorpindustryDisplay"));
			
			// Only the first WorkRegion entry is kept, as areaid, which requestSubmit sends as
			// WorkRegion[0].
			JSONArray workRegion = object.optJSONArray("WorkRegion");
			if (workRegion != null && workRegion.length() > 0) {
				areaid = workRegion.optString(0);
			}
			
			JSONArray Jobstype = object.optJSONArray("Jobstype");
			// Arrays of length 1 to 3 fill that many ids in order. Any longer array matches no
			// case, so the ids keep their earlier values, which start as "".
			if (Jobstype != null && Jobstype.length() > 0) {
				switch (Jobstype.length()) {
				case 1:
					industry1_id = Jobstype.optString(0);
					break;
				case 2:
					industry1_id = Jobstype.optString(0);
					industry2_id = Jobstype.optString(1);
					break;
				case 3:
					industry1_id = Jobstype.optString(0);
					industry2_id = Jobstype.optString(1);
					industry3_id = Jobstype.optString(2);
					break;
				}
			}
			
			JSONArray Corpindustry = object.optJSONArray("Corpindustry");
			if (Corpindustry != null && Corpindustry.length() > 0) {
				switch (Corpindustry.length()) {
				case 1:
					corpindustry1_id = Corpindustry.optString(0);
					break;
				case 2:
					corpindustry1_id = Corpindustry.optString(0);
					corpindustry2_id = Corpindustry.optString(1);
					break;
				case 3:
					corpindustry1_id = Corpindustry.optString(0);
					corpindustry2_id = Corpindustry.optString(1);
					corpindustry3_id = Corpindustry.optString(2);
					break;
				}
			}
		}
		
		// Handled outside the null check above, so a missing "data" object simply adds no photos.
		final JSONArray Photo = object != null ? object.optJSONArray("Photo") : null;
		if (Photo != null && Photo.length() > 0) {
			for (int i = 0; i < Photo.length(); i++) {
				// The listener cannot capture the loop variable i, so it gets its own final copy
				// of each index.
				final int tagI = i;
				bitmapLayout.addImageViewByUrl(Photo.optString(i), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 跳转查看页面
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
						intent.putExtra("hd", true);
						// The viewer gets only this one URL, at index 0. With op_r true and
						// request code 200, a deletion it reports back as "delUri" removes the
						// thumbnail.
						String[] url = new String[1];
						for (int n = 0; n < 1; n++) {
							url[n] = Photo.optString(tagI);
						}
						
						intent.putExtra("urls", url);
						intent.putExtra("index", 0);
						intent.putExtra("title", "");
						intent.putExtra("op_r", true);
						startActivityForResult(intent, 200);
					}
				});
			}
		}
	}
	
	/**
	 * Intent extra key under which the hosting activity passes the op type; only the value
	 * OP_TYPE_NEW keeps the button's default label.
	 */
	public static final String INTENT_KEY_OP_TYPE = "op_type";
	public static final String OP_TYPE_NEW = "op_new";
	private String opType = "";
	// 表单项
	private EditText nameEdit;
	private String gender = "";
	/**
	 * areaid is what gets submitted. It comes from the server record or, after a city pick, from
	 * the picker's city ID.
	 */
	private String cityid, areaid = "", provinceid;
	/**
	 * An empty string means that slot is not chosen, and requestSubmit then leaves out the
	 * matching Jobstype[n] or Corpindustry[n] parameter.
	 */
	private String industry1_id = "", industry2_id = "", industry3_id = "", corpindustry1_id = "", corpindustry2_id = "", corpindustry3_id = "";
	private EditText salaryminEdit, salarymaxEdit, sexTxt, cityEdit, corpindustryEdit;
	private EditText jobstypeEdit, briefEdit;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The city result is applied only on RESULT_OK. Branches 2 and 3 below run for any result
		// code, so a cancelled picker reloads the ids that were stored just before it opened.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// 城市选择
			CitySelectFragment.ResultData res = CitySelectFragment.getResultData();
			cityEdit.setText(res.getCity());
			provinceid = res.getProvinceID();
			cityid = res.getCityID();
			areaid = res.getCityID();
		} else if (requestCode == 2) {
			// 职业选择回调
			String industry3_name = "";
			String industry2_name = "";
			String industry1_name = "";
			industry1_name = PositionSelectFragment.extractData(getActivity(), "Industry1_name");
			industry2_name = PositionSelectFragment.extractData(getActivity(), "Industry2_name");
			industry3_name = PositionSelectFragment.extractData(getActivity(), "Industry3_name");
			industry1_id = PositionSelectFragment.extractData(getActivity(), "Industry1_id");
			industry2_id = PositionSelectFragment.extractData(getActivity(), "Industry2_id");
			industry3_id = PositionSelectFragment.extractData(getActivity(), "Industry3_id");
			if (!StringUtil.isEmpty(industry1_name) || !StringUtil.isEmpty(industry2_name) || !StringUtil.isEmpty(industry3_name)) {
				// Joined with "、", the same separator the touch listener splits on, so the next
				// touch can rebuild the stored selection. The text changes only if some name is
				// non-empty, while the ids above are overwritten in every case.
				jobstypeEdit.setText(StringUtil.join("、", industry1_name, industry2_name, industry3_name));
			}
		} else if (requestCode == 3) {
			// 行业
			String industry3_name = "";
			String industry2_name = "";
			String industry1_name = "";
			industry1_name = IndustrySelectFragment.extractData(getActivity(), "Industry1_name");
			industry2_name = IndustrySelectFragment.extractData(getActivity(), "Industry2_name");
			industry3_name = IndustrySelectFragment.extractData(getActivity(), "Industry3_name");
			corpindustry1_id = IndustrySelectFragment.extractData(getActivity(), "Industry1_id");
			corpindustry2_id = IndustrySelectFragment.extractData(getActivity(), "Industry2_id");
			corpindustry3_id = IndustrySelectFragment.extractData(getActivity(), "Industry3_id");
			if (!StringUtil.isEmpty(industry1_name) || !StringUtil.isEmpty(industry2_name) || !StringUtil.isEmpty(industry3_name)) {
				corpindustryEdit.setText(StringUtil.join("、", industry1_name, industry2_name, industry3_name));
			}
		}else if (resultCode ==  Activity.RESULT_OK && requestCode == 200){
			// Request code 200 comes from a thumbnail click. The viewer returns the uri of the
			// deleted image, which the layout then removes.
			String uri = data.getStringExtra("delUri");
			bitmapLayout.deleteImgFromUri(uri);
		}
	}


	@Override
	public void doAfterGetBitPath(final String pathstr) {
		// Adds a thumbnail for the local file. Clicking it appends the path to
		// PictureDetailsFragment's shared path list and opens the viewer with a single empty URL
		// string at index 0, using request code 200 so deletions come back here.
		bitmapLayout.addImageView(pathstr, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PictureDetailsFragment.obtainBitmapPath().add(pathstr);
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
				intent.putExtra("hd", true);
				String[] urls = new String[1];
				for (int i = 0; i < 1; i++) {
					urls[i] = "";
				}
				
				intent.putExtra("urls", urls);
				intent.putExtra("index", 0);
				intent.putExtra("title", "");
				intent.putExtra("op_r", true);
				startActivityForResult(intent, 200);
			}
		});
		// The null check covers the case where no upload dialog was opened.
		if(dialog!=null) dialog.close();
	}
	
	private UploadDialog dialog;
	
	/**
	 * Builds the multipart request. Text fields and Gender are sent as they stand, WorkRegion[0]
	 * is sent even when areaid is "", and the ids go into indexed parameters only when non-empty.
	 */
	private void requestSubmit() {
		UploadPostTask task = new UploadPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("Name", nameEdit.getText().toString());
		params.put("Gender", gender);
		params.put("WorkRegion[0]", areaid);
		if (!StringUtil.isEmpty(industry1_id)) params.put("Jobstype[0]", industry1_id);
		if (!StringUtil.isEmpty(industry2_id)) params.put("Jobstype[1]", industry2_id);
		if (!StringUtil.isEmpty(industry3_id)) params.put("Jobstype[2]", industry3_id);
		if (!StringUtil.isEmpty(corpindustry1_id)) params.put("Corpindustry[0]", corpindustry1_id);
		if (!StringUtil.isEmpty(corpindustry2_id)) params.put("Corpindustry[1]", corpindustry2_id);
		if (!StringUtil.isEmpty(corpindustry3_id)) params.put("Corpindustry[2]", corpindustry3_id);
		
		params.put("SalaryMin", salaryminEdit.getText().toString());
		params.put("SalaryMax", salarymaxEdit.getText().toString());
		params.put("Brief", briefEdit.getText().toString());
		Map<String, File> files = new HashMap<String, File>();
		// Each path in the layout's list becomes one file part, e.g. two photos give Photo[0] and
		// Photo[1].
		int bitSize = bitmapLayout.getBitpath().size();
		for (int i = 0; i < bitSize; i++) {
			files.put("Photo[" + i + "]", new File(bitmapLayout.getBitpath().get(i)));
		}
		
		// The server's message is shown in every case. On ret 0 the hosting activity returns
		// RESULT_OK to the screen that started it and finishes.
		task.doTask("http://api.careers.example/Api/PersonalResume/Post", params, files,
				new JsonBaseBean(), "正在努力上传...", new SimpleTask.GetTaskCallBack() {
					
					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType type) {
						JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
						ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
						if (bean.getRet() == 0) {
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					}
				});
	}


	
}
