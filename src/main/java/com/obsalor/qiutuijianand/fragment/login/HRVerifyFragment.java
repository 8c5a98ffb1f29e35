/*
 * Loads, edits and resubmits an HR verification form holding a name, gender, position, city, up to
 * three worked industries and a photo. After the view is built, requestData fetches the saved
 * record, and paddingData fills the widgets and the id fields. The city, industry and photo
 * pickers run as activities whose results come back through onActivityResult or doAfterGetBitPath
 * and overwrite those same fields. requestSubmit posts whatever the fields hold, sending optional
 * values only when they are non-empty, and finishes the host activity when the server returns ret
 * 0. hPathstr is shared by all photo paths and decides whether a tap on the image opens the upload
 * dialog or the preview.
 */
package com.obsalor.qiutuijianand.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
import com.obsalor.qiutuijianand.fragment.IndustrySelectFragment;
import com.obsalor.qiutuijianand.fragment.PictureDetailsFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.GenderSelectDialog;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.CompressIamge;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

public class HRVerifyFragment extends UpLoadingBitmapFragment {
	/**
	 * Intent extra read in onLoadingCreateView; the value "5" makes the photo preview open with
	 * op_r set to false.
	 */
	public static final String INTENT_KEY_STATUS = "status";
	/**
	 * Response of the last successful load; the preview reads its data.Photo URL, so it must be
	 * set before a stored photo can be previewed.
	 */
	private JsonBaseBean mData;

	private EditText nameEdt;
	private TextView sexTxt;
	private EditText positionEdt;
	private TextView experienceEdt;
	private ImageView imageView;
	private EditText codeEdt;
	private ButtonRectangle submit;
	private String cityid;
	private String provinceid;
	private String areaid;
	private TextView cityEdt;
	/**
	 * Holds "true" for man and "false" for woman once the gender dialog has been used; stays null
	 * otherwise, and requestSubmit then omits Gender.
	 */
	private String gender;
	private String status;
	private String industry1_id;
	private String industry2_id;
	private String industry3_id;
	/**
	 * Path of the photo to upload, or the remote URL until the loaded image has been cached; empty
	 * means no photo, and a tap on the image then opens the upload dialog.
	 */
	private String hPathstr;
	private UploadDialog dialog;
	public HRVerifyFragment() {
		super(false);
	}


	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_hrverify, container, false);
		// Read from the host activity's intent, so the launching screen has to pass this extra.
		status = getActivity().getIntent().getStringExtra(INTENT_KEY_STATUS);
		nameEdt=(EditText)root.findViewById(R.id.hr_verify_name);
		sexTxt=(TextView)root.findViewById(R.id.hr_verify_sex_txt);
		positionEdt=(EditText)root.findViewById(R.id.hr_verify_position);
		experienceEdt=(TextView)root.findViewById(R.id.hr_verify_experience);
		imageView=(ImageView)root.findViewById(R.id.hr_verify_img);
		codeEdt=(EditText)root.findViewById(R.id.hr_verify_code);
		submit=(ButtonRectangle)root.findViewById(R.id.hr_verify_btn);
		cityEdt=(TextView)root.findViewById(R.id.hr_verify_city);
		
		experienceEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IndustrySelectFragment.clearAll(getActivity());
				// The display text joins the industry names with "、", so its parts line up with
				// industry1_id to industry3_id; for example "A、B" gives ids [industry1_id,
				// industry2_id].
				String[]strs=experienceEdt.getText().toString().split("、");
				if (strs!=null) {
					String[]ids=new String[strs.length];
					if (strs.length==1) {
						ids[0]=industry1_id;
					}
					else if (strs.length==2) {
						ids[0]=industry1_id;
						ids[1]=industry2_id;
					}
					else if (strs.length==3) {
						ids[0]=industry1_id;
						ids[1]=industry2_id;
						ids[2]=industry3_id;
					}
					// Seeds the shared IndustrySelectFragment store with each current name, its id
					// and an id to "1" entry; clearAll has already wiped earlier values, and
					// onActivityResult reads these same keys back for request code 2.
					for (int i = 0; i < strs.length; i++) {
						IndustrySelectFragment.storeData(getActivity(),"Industry"+(i+1)+"_name",strs[i]);
						IndustrySelectFragment.storeData(getActivity(),"Industry"+(i+1)+"_id",ids[i]);
						IndustrySelectFragment.storeData(getActivity(),ids[i],"1");
					}
				}
				Intent intent=new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INDUSTRY_SELECT);
				intent.putExtra("title", "行业选择");
				intent.putExtra("data_type", IndustrySelectFragment.DATA_TYPE_level1);
				intent.putExtra("data_id", "0");
				// Request code 2 routes the result to the industry branch of onActivityResult.
				startActivityForResult(intent, 2);
				
			}
		});
		cityEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CITY_SELECT);
				intent.putExtra("title", "城市选择");
				intent.putExtra("data_type", CitySelectFragment.DATA_TYPE_PROVINCE);
				intent.putExtra("data_id", "0");
				// Request code 1 is handled only together with RESULT_OK.
				startActivityForResult(intent, 1);
				
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no photo yet, this opens the upload dialog, which leads to
				// doAfterGetBitPath; otherwise the stored server photo is previewed.
				if (StringUtil.isEmpty(hPathstr)) {
					dialog=new UploadDialog((BaseActvity)getActivity(), HRVerifyFragment.this);
					dialog.show();
				}else {
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					intent.putExtra("fragment_index",
							DetailActivity.FRAGMENT_PICTURE_DETAILS);
					intent.putExtra("hd", true);
					String[] url = new String[1];
					for (int n = 0; n < url.length; n++) {
						// The single URL comes from the loaded server record, not from hPathstr.
						url[n] = mData.getJsonObject().optJSONObject("data").optString("Photo");
					}
					if ("5".equals(status)) {
						intent.putExtra("op_r", false);
					}else {
						intent.putExtra("op_r", true);
					}
					intent.putExtra("urls", url);
					intent.putExtra("index",0);
					intent.putExtra("title", "");
					// Request code 200 together with RESULT_OK clears the photo in
					// onActivityResult.
					startActivityForResult(intent, 200);
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestSubmit();
			}
		});
		sexTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GenderSelectDialog dialog=new GenderSelectDialog((BaseActivity)getActivity());
				dialog.setSelectListener(new GenderSelectDialog.GenderSelectListener() {
					
					@Override
					public void onGenderSelect(int gender) {
						if (gender==GenderSelectDialog.GENDER_MAN) {
							sexTxt.setText("男");
							HRVerifyFragment.this.gender="true";
						}else {
							sexTxt.setText("女");
							HRVerifyFragment.this.gender="false";
						}
					}
				});
				dialog.show();
			}
		});
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed city pick updates the city text and the province, city and area ids.
		if (resultCode == getActivity().RESULT_OK && 1==requestCode) {
			CitySelectFragment.ResultData resultData = CitySelectFragment.getResultData();
			cityEdt.setText(resultData.getCity());
			provinceid = resultData.getProvinceID();
			cityid = resultData.getCityID();
			areaid = resultData.getCityID();
		}
		else if (2==requestCode) {
			String industry1_name=IndustrySelectFragment.extractData(getActivity(), "Industry1_name");
			String industry2_name=IndustrySelectFragment.extractData(getActivity(), "Industry2_name");
			String industry3_name=IndustrySelectFragment.extractData(getActivity(), "Industry3_name");
			industry1_id=IndustrySelectFragment.extractData(getActivity(), "Industry1_id");
			industry2_id=IndustrySelectFragment.extractData(getActivity(), "Industry2_id");
			industry3_id=IndustrySelectFragment.extractData(getActivity(), "Industry3_id");
			// The text stays unchanged when all three names are empty; otherwise the names are
			// joined with "、".
			if (StringUtil.isEmpty(industry1_name)&& StringUtil.isEmpty(industry2_name)&&StringUtil.isEmpty(industry3_name)) {
			}else {
				experienceEdt.setText(StringUtil.join("、", industry1_name, industry2_name, industry3_name));
			}
		}
		else if (getActivity().RESULT_OK == resultCode && requestCode == 200) {
			// Emptying the path drops the photo from the next submit and makes the next tap open
			// the upload dialog again.
			hPathstr = "";
			imageView.setImageResource(R.mipmap.chose_icon);
		}
	}
	@Override
	public void doAfterGetBitPath(final String pathstr) {
		hPathstr=pathstr;

			// Replaces the click listener set in onLoadingCreateView, so after a new pick the
			// preview works from the local file instead of the server URL.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtil.isEmpty(hPathstr)) {
						dialog=new UploadDialog((BaseActvity)getActivity(), HRVerifyFragment.this);
						dialog.show();
					} else {
						// The local path is added to PictureDetailsFragment's bitmap path list,
						// while the urls array holds one empty string.
						PictureDetailsFragment.obtainBitmapPath().add(pathstr);
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						intent.putExtra("fragment_index",
								DetailActivity.FRAGMENT_PICTURE_DETAILS);
						intent.putExtra("hd", true);
						String[] url = new String[1];
						for (int i = 0; i < url.length; i++) {
							url[i] = "";
						}
						intent.putExtra("urls", url);
						intent.putExtra("index", 0);
						intent.putExtra("title", "");
						intent.putExtra("op_r", true);
						startActivityForResult(intent, 200);
					}
				}
			});
			imageView.setImageBitmap(CompressIamge
						.compressImageFromFile(pathstr));
		// Guards the case where the dialog field was never assigned.
		if (dialog!=null) {
			dialog.close();
		}
		}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Loading starts when the base class asks for data after creating the view.
		requestData();
	}
	
	private void requestData() {
		Context context = getActivity();
		NetGetTask task = new NetGetTask(context);
		Map<String, String> params = RequestObject.getParamsMap(context);
		RequestObject object = new RequestObject(context, "http://api.jobsite.example/Api/HRAuthentication/Get", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				// Data is applied only when loadingContent() returns true; a non-zero ret shows
				// the server message instead.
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
	
	private void paddingData() {
		JSONObject object = mData.getJsonObject().optJSONObject("data");
		if (object != null) {
			nameEdt.setText(object.optString("RealName"));
			positionEdt.setText(object.optString("PostName"));
			experienceEdt.setText(object.optString("WorkedIndustryDisplay"));
			// WorkedIndustry holds up to three ids, mapped onto industry1_id to industry3_id. An
			// array of more than three sets none of them, and any id not covered by the array
			// keeps its earlier value; with length 1, for example, industry2_id is untouched.
			JSONArray Jobstype = object.optJSONArray("WorkedIndustry");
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
				default:
					break;
				}
			}


			// Starts as the remote URL; once the image loads, the callback swaps it for the
			// absolute path of the loader's cached file, so requestSubmit can upload it as a File.
			hPathstr = object.optString("Photo");
			ImageLoader.createImageLoader(getActivity()).displayImage(
					object.optString("Photo"), imageView,false,false,new ImageLoader.onloadListener() {
						
						@Override
						public boolean onloaded(ImageView imageView, Bitmap bitmap) {
							hPathstr=ImageLoader.createImageLoader(getActivity()).getFileForUrl(hPathstr).getAbsolutePath();
							return false;
						}
					});
		}
	}
	
	private void requestSubmit() {
		UploadPostTask task = new UploadPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		// Name and position are always sent, even when empty; the other fields are sent only when
		// non-empty.
		params.put("RealName", nameEdt.getText().toString());
		params.put("PostName", positionEdt.getText().toString());
		if (!StringUtil.isEmpty(gender)) {
			params.put("Gender", gender);
		}
		if (!StringUtil.isEmpty(areaid)) {
			params.put("NowLivingPlace", areaid);
		}
		if (!StringUtil.isEmpty(industry1_id)) {
			// Industries go out under indexed keys WorkedIndustry[0] to [2]; with ids "a" and "c"
			// and industry2_id empty, only [0] and [2] are sent.
			params.put("WorkedIndustry[0]", industry1_id);
		}
		if (!StringUtil.isEmpty(industry2_id)) {
			params.put("WorkedIndustry[1]", industry2_id);
		}
		if (!StringUtil.isEmpty(industry3_id)) {
			params.put("WorkedIndustry[2]", industry3_id);
		}
		Map<String, File> files = new HashMap<String, File>();
		// The photo goes into the files map under the key Photo only when a path is known.
		if (!StringUtil.isEmpty(hPathstr)) {
			files.put("Photo", new File(hPathstr));
		}
		task.doTask("http://api.jobsite.example/Api/HRAuthentication/Post", params, files, new JsonBaseBean(),
				"正在努力上传...", new SimpleTask.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
						JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
						// The server message is shown for both outcomes; only ret 0 closes the
						// form.
						ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
						if (baseBean.getRet() == 0) {
							getActivity().finish();
						}
					}
				});
	}

}
