/*
 * Builds a form for creating or editing a résumé: name, gender, work city, up to three job-type
 * ids, a short brief, and one or two photos. The host activity's intent decides the mode. When it
 * carries a non-empty id under INENT_KEY_ID, requestData loads the existing record and paddingData
 * fills the form, and the submit button sends a PUT. Otherwise the form starts empty and submits a
 * POST. The city and job-type fields start picker screens in DetailActivity and read the picks
 * back in onActivityResult. The picks are stored in fields (gender, areaid, industry ids), which
 * check and both submit methods read.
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
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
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
 * Passes false to the UpLoadingBitmapFragment constructor; doAfterGetBitPath receives the path of
 * each picture the upload dialog returns.
 */
public class UpDataCVFragment extends UpLoadingBitmapFragment{
	/**
	 * Holds the local picture paths returned by getBitpath(); the add button refuses a third
	 * picture once two are present.
	 */
	LoadBitmapLayout bitmapLayout;
	private EditText nameEdit,sexTxt,cityEdit,jobstypeEdit,briefEdit;
	/**
	 * gender is "true" for male and "false" for female, or the server's Gender value in edit mode;
	 * an empty value fails check. A null or empty deleRecId means create mode.
	 */
	private String gender = "",areaid = "",industry1_id="",industry2_id="",industry3_id="",deleRecId = null;
	private UploadDialog dialog;
	private JsonBaseBean mData;
	/**
	 * Both are filled from the city picker result alongside areaid.
	 */
	private String provinceid,cityid;
	public UpDataCVFragment(){
		super(false);
	}
	/**
	 * Extra key read from the host activity's intent; a non-empty value switches the screen to
	 * edit mode.
	 */
	public static final String INENT_KEY_ID = "key_id";
	 /**
	  * Adds a top-bar button that opens MainActivity with "goto" set to 0, then returns the view
	  * built by the superclass.
	  */
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 ((BaseActivity)getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(), MainActivity.class);
                intent2.putExtra("goto",0);
                startActivity(intent2);
            }
        });
	        return super.onCreateView(inflater, container, savedInstanceState);
	    }
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_updata_cv, container,false);
		LinearLayout linearLayout = (LinearLayout)root.findViewById(R.id.linearlayout_add_bitmap);
		ImageView addImg = (ImageView)root.findViewById(R.id.imageView_add_bitmap);
		// LoadBitmapLayout wraps the thumbnail row and the add-image view, and keeps the list of
		// picked paths.
		bitmapLayout = new LoadBitmapLayout(getActivity(), linearLayout, addImg);
		nameEdit = (EditText)root.findViewById(R.id.cv_verify_name);
		sexTxt = (EditText)root.findViewById(R.id.cv_verify_sex);
		jobstypeEdit = (EditText)root.findViewById(R.id.cv_verify_jobstype);
		briefEdit = (EditText)root.findViewById(R.id.cv_verify_brief);
		cityEdit = (EditText)root.findViewById(R.id.cv_verify_city);
		// Touch listeners return true for every event, so these EditTexts act as pickers rather
		// than text inputs. Only ACTION_DOWN opens a screen, so one tap opens exactly one.
		jobstypeEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 // Clears PositionSelectFragment's shared store, then seeds it with the
					 // current selection so the picker opens with it marked. For example, "A、B"
					 // splits into two names, so ids is [industry1_id, industry2_id]. The store
					 // then gets Industry1_name=A, Industry1_id=id1, and id1="1".
					 PositionSelectFragment.clearAll(getActivity());
					 String[] strs = jobstypeEdit.getText().toString().split("、");
					 if(strs!=null){
						 //更改请求ID数值
						String[] ids = new String[strs.length];
						 // An empty field splits into one empty string, so industry1_id is stored
						 // with an empty name. With four or more parts no branch runs and every
						 // ids entry stays null.
						 if(strs.length == 1){
							 ids[0]= industry1_id; 
						 }else if(strs.length == 2){
							 ids[0]= industry1_id; 
							 ids[1]= industry2_id; 
						 }else if(strs.length == 3){
							 ids[0]= industry1_id; 
							 ids[1]= industry2_id; 
							 ids[2]= industry3_id; 
						 }
						 for(int i=0;i<strs.length;i++){
							 	PositionSelectFragment.storeData(getActivity(), "Industry"+(i+1)+"_name", strs[i]);
							 	PositionSelectFragment.storeData(getActivity(), "Industry"+(i+1)+"_id", ids[i]);
							 	PositionSelectFragment.storeData(getActivity(), ids[i], "1");
						 }
					 } 
					 // Opens the job picker at its top level (data_id "0"); request code 2 is
					 // handled in onActivityResult.
					 Intent jobIntent = new Intent(getActivity(),DetailActivity.class);
					 jobIntent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT);
					 jobIntent.putExtra("title", "职业选择");
						jobIntent.putExtra("data_type", PositionSelectFragment.DATA_TYPE_level1);
						jobIntent.putExtra("data_id", "0");
					startActivityForResult(jobIntent, 2);
					 
				 }
				return true;
			}
		});
		sexTxt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 // Any choice other than GENDER_MAN is recorded as female.
					 GenderSelectDialog dialog = new GenderSelectDialog((BaseActivity)getActivity());
					 dialog.setSelectListener(new GenderSelectDialog.GenderSelectListener(){
					@SuppressWarnings("deprecation")
					@Override
					public void onGenderSelect(int gender_) {
						if(gender_ == GenderSelectDialog.GENDER_MAN){
							sexTxt.setText("男");
							gender = "true";
						}else{
							sexTxt.setText("女");
							gender = "false";
						}
					}});
					 dialog.show(); 
				 }
				return true;
			}
		});
		cityEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 // Opens the city picker at province level; request code 1 is handled in
					 // onActivityResult.
					 Intent jobIntent = new Intent(getActivity(),DetailActivity.class);
					 jobIntent.putExtra("fragment_index", DetailActivity.FRAGMENT_CITY_SELECT);
					 jobIntent.putExtra("title", "城市选择");
						jobIntent.putExtra("data_type", CitySelectFragment.DATA_TYPE_PROVINCE);
						jobIntent.putExtra("data_id", "0");
					startActivityForResult(jobIntent, 1);
				 }
				return true;
			}
		});
		addImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Allows at most two local pictures. The UploadDialog is given this fragment, and
				// each chosen picture comes back through doAfterGetBitPath.
				if(bitmapLayout.getBitpath().size()>=2){
					ToastUtil.toast2_bottom(getActivity(), "亲，最多只能上传两张图片哟~");
				}else{
					dialog = new UploadDialog((BaseActvity) getActivity(),UpDataCVFragment.this);
					dialog.show();
				}					
			}
		});
		final ButtonRectangle gotoCV = (ButtonRectangle)root.findViewById(R.id.cv_verify_btn);
		gotoCV.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
			// An empty deleRecId means a new résumé (POST); otherwise the existing one is updated
			// (PUT).
			if(StringUtil.isEmpty(deleRecId)){
				requestSubmit();
			}else{
				//修改简历
				 putSubmit();
			}
		}});
		// The label changes only if deleRecId was already read from the intent when this view was
		// built.
		if(!StringUtil.isEmpty(deleRecId)){
			gotoCV.setText("修改");
		}
		return root;
	}
	/**
	 * Code 1 needs RESULT_OK and reads the static result from CitySelectFragment; the city id
	 * becomes areaid, which is sent as WorkRegion[0]. Code 2 runs for any result code and reloads
	 * all three ids from the shared store, even empty ones. Code 200 needs RESULT_OK and removes
	 * the picture named by "delUri".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK && requestCode == 1){
			CitySelectFragment.ResultData mResultData = CitySelectFragment.getResultData();
			cityEdit.setText(mResultData.getCity());
			
			provinceid = mResultData.getProvinceID();
			cityid = mResultData.getCityID();
			areaid = mResultData.getCityID();
		}else if(requestCode == 2){
			 String industry1_name = PositionSelectFragment.extractData(getActivity(), "Industry1_name");
			 String industry2_name = PositionSelectFragment.extractData(getActivity(), "Industry2_name");
			 String industry3_name = PositionSelectFragment.extractData(getActivity(), "Industry3_name");
			 industry1_id  = PositionSelectFragment.extractData(getActivity(), "Industry1_id");
			 industry2_id  = PositionSelectFragment.extractData(getActivity(), "Industry2_id");
			 industry3_id  = PositionSelectFragment.extractData(getActivity(), "Industry3_id");
			 // The field text changes only when at least one name came back, so a cancelled picker
			 // with nothing stored leaves the old text.
			 if(!StringUtil.isEmpty(industry1_name)||!StringUtil.isEmpty(industry2_name)||!StringUtil.isEmpty(industry3_name)){
				 jobstypeEdit.setText(StringUtil.join("、", industry1_name, industry2_name, industry3_name));
			 }
		}else if(resultCode==Activity.RESULT_OK && requestCode == 200){
			//图片更新
			String stringExtra = data.getStringExtra("delUri");
			bitmapLayout.deleteImgFromUri(stringExtra);
		}
	}

	/**
	 * Reads the id before deciding the mode. In create mode loadingContent() shows the empty form
	 * at once; in edit mode the form waits for requestData.
	 */
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		//修改CV
		deleRecId = getActivity().getIntent().getStringExtra(INENT_KEY_ID);
		if(StringUtil.isEmpty(deleRecId)){
			loadingContent();
		}else{
			requestData();
		}
	}

	/**
	 * Sends a network-only GET with the common params plus deleRecId. On ret 0 it stores the
	 * response and fills the form, but only if loadingWithAnimationContent() returns true. Any
	 * other ret shows the server's message.
	 */
	private void requestData() {
		Context context = getActivity();
		NetGetTask task = new NetGetTask(context);
		Map<String, String> params = RequestObject.getParamsMap(context);
		params.put("deleRecId", deleRecId);
		RequestObject requestObject=new RequestObject(context, "http://resume-api.example/Api/HrResume/Get", params);
		 task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			 @Override
				public void onTaskPostExecute(SimpleTask.TransmitData datas,SimpleTask.ReadDataType dataType) {
					JsonBaseBean jsonBaseBean = (JsonBaseBean)datas.datas;
					if(jsonBaseBean.getRet()==0){
						if(loadingWithAnimationContent()){
							mData =jsonBaseBean;
							paddingData();
						}
					}else{
						ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
					}
				}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	/**
	 * Reads the "data" object and fills fields and state. areaid takes the first WorkRegion entry,
	 * and the display strings go into the text fields. A missing "data" object leaves the form
	 * unchanged.
	 */
	private void paddingData() {
		JSONObject data = mData.getJsonObject().optJSONObject("data");
		if(data!=null){
			nameEdit.setText(data.optString("Name"));
			gender = data.optString("Gender");
			sexTxt.setText(data.optString("GenderDisplay"));
			briefEdit.setText(data.optString("Brief"));
			JSONArray workRegion = data.optJSONArray("WorkRegion");
			if(workRegion!=null&&workRegion.length() >0){
				areaid = workRegion.optString(0);
			}
			cityEdit.setText(data.optString("WorkRegionDisplay"));
			JSONArray Jobstype =data.optJSONArray("Jobstype");
			// Arrays of one to three entries fill that many industry ids in order. A longer array
			// falls to default and leaves all three ids unchanged.
			if(Jobstype!=null&& Jobstype.length()>0){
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
			jobstypeEdit.setText(data.optString("JobstypeDisplay"));
			final JSONArray Photo = data.optJSONArray("Photo");
			// Each server photo is added by URL. Tapping it opens the picture viewer on that
			// single URL with request code 200, so a delete there comes back as "delUri".
			if(Photo!=null&&Photo.length()>0){
				for(int i=0;i<Photo.length();i++){
					// Copied to a final local so each click listener keeps its own photo index.
					final int tagI = i;
					
					bitmapLayout.addImageViewByUrl(Photo.optString(i), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
							detailIntent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
							detailIntent.putExtra("hd", true);
							String[] url = new String[1];
							for(int n=0;n<1;n++){
								url[n] = Photo.optString(tagI);
							}
							detailIntent.putExtra("urls", url);
							detailIntent.putExtra("index", 0);
							detailIntent.putExtra("title", "");
							detailIntent.putExtra("op_r", true);
							UpDataCVFragment.this.startActivityForResult(detailIntent, 200);
						}
					});
				}
			}
			
		}
		
	}

	/**
	 * Adds the picked local picture as a thumbnail. Tapping it adds the path to
	 * PictureDetailsFragment's bitmap path list and opens the viewer with request code 200. The
	 * urls array passed holds one empty string.
	 */
	@Override
	public void doAfterGetBitPath(final String pathstr) {
		bitmapLayout.addImageView(pathstr, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureDetailsFragment.obtainBitmapPath().add(pathstr);
				Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
				detailIntent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
				detailIntent.putExtra("hd", true);
				String[] url = new String[1];
				for(int i=0;i<1;i++){
					url[i] = "";
				}
				detailIntent.putExtra("urls", url);
				detailIntent.putExtra("index", 0);
				detailIntent.putExtra("title", "");
				detailIntent.putExtra("op_r", true);
				UpDataCVFragment.this.startActivityForResult(detailIntent, 200);
			}
		});
		// dialog is null if no upload dialog was opened from the add button.
		if(dialog!=null){
			dialog.close();
		}
		
	}
	/**
	 * 提交用
	 */
	private void requestSubmit(){
		
		// Nothing is sent unless check passes. Each photo path becomes a multipart file keyed
		// Photo[0], Photo[1]. The server's message is always shown, and only ret 0 sets RESULT_OK
		// and finishes the host activity.
		if(check()){
			UploadPostTask uploadTask = new UploadPostTask(getActivity());
			Map<String, String> params = RequestObject.getParamsMap(getActivity());
			params.put("Name", nameEdit.getText().toString());
			params.put("Gender", gender);
			params.put("WorkRegion[0]", areaid);
			// Only non-empty ids are sent, so the indices can have gaps: with ids 1 and 3 set,
			// Jobstype[0] and Jobstype[2] are sent and Jobstype[1] is not.
			if(!StringUtil.isEmpty(industry1_id))params.put("Jobstype[0]", industry1_id);
			if(!StringUtil.isEmpty(industry2_id))params.put("Jobstype[1]", industry2_id);
			if(!StringUtil.isEmpty(industry3_id))params.put("Jobstype[2]", industry3_id);
			params.put("Brief", briefEdit.getText().toString());
			Map<String, File> files = new HashMap<String, File>();
			int size = bitmapLayout.getBitpath().size();
			for(int i=0;i<size;i++){
				files.put("Photo["+i+"]", new File(bitmapLayout.getBitpath().get(i)));
			}
			uploadTask.doTask("http://resume-api.example/Api/HrResume/Post", params, files, new JsonBaseBean(),
					"正在努力上传...", new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType dataType) {
					JsonBaseBean baseBean = (JsonBaseBean) datas.datas;
					ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					if(baseBean.getRet()==0){
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				}
			});
		}
	}
	/**
	 * Runs the rules in order and toasts only the first failure. The name must be 2 to 6
	 * characters (two passes, seven fails). Gender, areaid and industry1_id must be non-empty, and
	 * at least one local picture must be present.
	 */
	private boolean check(){
		boolean isPass = false;
		if(nameEdit.getText().toString().length()<2||nameEdit.getText().toString().length()>6){
			ToastUtil.toast2_bottom(getActivity(), "求职者姓名输入无效，限2-6个字");
		}else if(StringUtil.isEmpty(gender)){
			ToastUtil.toast2_bottom(getActivity(), "请选择性别");
		}else if(StringUtil.isEmpty(areaid)){
			ToastUtil.toast2_bottom(getActivity(), "请选择求职者期望工作地");
		}else if(StringUtil.isEmpty(industry1_id)){
			ToastUtil.toast2_bottom(getActivity(), "请选择求职者职位意向");
		}else{
			int size = bitmapLayout.getBitpath().size();
			if(size==0){
			ToastUtil.toast2_bottom(getActivity(), "请上传1-2张简历图片");
			}else{
				isPass = true;
			}
		
		}
		return isPass;
	}
	/**
	 * 修改CV专用
	 */
	private void putSubmit(){
		
		// Same form data and validation as requestSubmit, but sent as a PUT to the Put endpoint.
		if(check()){
			UploadPostTask uploadTask = new UploadPostTask(getActivity());
			Map<String, String> params = RequestObject.getParamsMap(getActivity());
			params.put("Name", nameEdit.getText().toString());
			params.put("Gender", gender);
			params.put("WorkRegion[0]", areaid);
			if(!StringUtil.isEmpty(industry1_id))params.put("Jobstype[0]", industry1_id);
			if(!StringUtil.isEmpty(industry2_id))params.put("Jobstype[1]", industry2_id);
			if(!StringUtil.isEmpty(industry3_id))params.put("Jobstype[2]", industry3_id);
			params.put("Brief", briefEdit.getText().toString());
			// deleRecId is added here, then moved out of the form params by the cycle listener
			// below before the request is made.
			params.put("deleRecId", deleRecId);
			Map<String, File> files = new HashMap<String, File>();
			int size = bitmapLayout.getBitpath().size();
			for(int i=0;i<size;i++){
				files.put("Photo["+i+"]", new File(bitmapLayout.getBitpath().get(i)));
			}
			uploadTask.setCycleListener(new SimpleTask.CycleListener() {
				@Override
				public void doPostBefore(RequestObject requestObject) {
					// Appends deleRecId to the URL with "&" and removes it from the simple params,
					// so the id travels in the URL rather than the body.
					requestObject.setUrl(requestObject.getUrl()+"&deleRecId="+deleRecId);
					requestObject.getSimpleParams().remove("deleRecId");
				}
			});
			uploadTask.doPut("http://resume-api.example/Api/HrResume/Put", params, files, new JsonBaseBean(),
					"正在努力上传...", new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType dataType) {
					JsonBaseBean baseBean = (JsonBaseBean) datas.datas;
					ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					if(baseBean.getRet()==0){
						//更新CV
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				}
			});
		}
		
	
	}
}
