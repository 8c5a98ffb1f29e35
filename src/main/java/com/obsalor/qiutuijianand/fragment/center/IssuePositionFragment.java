/*
 * Collects the fields of a new paid job posting and uploads them, with an optional photo, to the
 * job-posting endpoint. On view creation, an account request fills the two payment radio buttons
 * with the company and personal balances. Click handlers and text watchers keep plain String and
 * int fields in step with the form. Those fields are the ones requestSubmit sends. The city and
 * job-type pickers run in DetailActivity and return through onActivityResult. The chosen photo
 * goes through the upload dialog, then doAfterGetBitPath, and can be removed from the
 * picture-details screen.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
import com.obsalor.qiutuijianand.fragment.IndustrySelectFragment;
import com.obsalor.qiutuijianand.fragment.PictureDetailsFragment;
import com.obsalor.qiutuijianand.fragment.PositionSelectAloneFragment;
import com.pridato.layout.LoadBitmapLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.DataSetDialog;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

public class IssuePositionFragment extends UpLoadingBitmapFragment {


    /**
     * Holds the chosen photo thumbnails; its bitpath list is both the gate for adding a photo and
     * the source of files on submit.
     */
    LoadBitmapLayout bitmapLayout;
    private TextView jobstypeEdit;
    private TextView cityEdit;
    private TextView corpindustryEdit;
    private RadioButton ttoRadioButton1;
    private RadioButton ttoRadioButton2;
    private EditText posTtoEdit;
    private EditText moneyEdit;
    private EditText pepEdit;
    private String provinceid;
    private String cityid;
    /**
     * Reward amount times hire count, recomputed by both money watchers and sent as BountyNumber
     * without being recomputed at submit.
     */
    private int bountyNumber;
    private EditText nameEdit;
    private View ttoRadioFrame1;
    private View ttoRadioFrame2;
    TextView cvCount;
    EditText pepCount;
    /**
     * Built lazily on the first tap of cvCount and then reused, so the choice list is created once
     * per fragment instance.
     */
    JsonBaseBean cvCountBean;
    RadioButton dayRadioButton1;
    RadioButton dayRadioButton2;
    RadioButton dayRadioButton3;
    /**
     * Defaults to "7", the value dayRadioButton2 sets; the three day buttons set "3", "7" or "15".
     */
    private String rewardDays="7";
    RadioButton moneyRadioButton1;
    RadioButton moneyRadioButton2;
    TextView moneyTxt;
    private UploadDialog dialog;
    /**
     * "true" means the job is described by photos, "false" by the free text in posTtoEdit; submit
     * branches on this string.
     */
    private String jobsExplainType="true";
    /**
     * "0" pays from the company account and "1" from the personal bonus, matching the balance
     * labels on the two money buttons.
     */
    private String wayOfPayment="0";
    /**
     * "0" marks that no city has been picked; requestSubmit rejects the form while it stays "0".
     */
    private String areaid = "0";
    /**
     * industry1_id uses "0" as the "nothing picked" sentinel checked by requestSubmit; the level-2
     * and level-3 ids are never assigned here.
     */
    private String industry1_id="0",industry2_id="",industry3_id="";
    public IssuePositionFragment(){
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The balances are fetched once per view creation, after the base class's own loading
        // step.
        requestData();
    }

    private void requestData(){
        final Context context = getActivity();
        final NetGetTask getTask = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        RequestObject getOb = new RequestObject(context, "http://api.jobboard.example/Api/UserAccount/Get", params);
        // Set before doTask runs, so this account request is built with signature configuration
        // off.
        UrlConstructor.configurationIsSignature(false);
        getTask.doTask(getOb, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean datasBean = (JsonBaseBean) transmitData.datas;
                if (datasBean.getRet() == 0) {
                    // The labels are written only when loadingWithAnimationContent() returns true.
                    // The two balance strings are shown as returned, with "元" appended.
                    if(loadingWithAnimationContent()) {
                        moneyRadioButton1.setText("  公司账号：" + datasBean.getJsonObject().optJSONObject("data").optString("CorpAccountBalance")+"元");
                        moneyRadioButton2.setText("  个人红包：" + datasBean.getJsonObject().optJSONObject("data").optString("BonusBalance")+"元");
                    }
                } else {
                    // A non-zero ret shows the server's message and leaves the radio labels as
                    // laid out.
                    ToastUtil.toast2_bottom(IssuePositionFragment.this.getActivity(), datasBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_position, container, false);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_add_bitmap);
        ImageView addImg = (ImageView) rootView.findViewById(R.id.imageView_add_bitmap);
        bitmapLayout = new LoadBitmapLayout(getActivity(), linearLayout, addImg);

        nameEdit = (EditText) rootView.findViewById(R.id.issue_pos_name);
        jobstypeEdit = (TextView)rootView.findViewById(R.id.cv_verify_jobstype);
        cityEdit = (TextView)rootView.findViewById(R.id.cv_verify_city);
        corpindustryEdit = (TextView)rootView.findViewById(R.id.cv_verify_industry);
        ttoRadioButton1 = (RadioButton)rootView.findViewById(R.id.issue_pos_tto_radio1);
        ttoRadioButton2 = (RadioButton)rootView.findViewById(R.id.issue_pos_tto_radio2);
        ttoRadioFrame1 = rootView.findViewById(R.id.issue_pos_tto_radio1_Frame);
        ttoRadioFrame2 = rootView.findViewById(R.id.issue_pos_tto_radio2_Frame);
        dayRadioButton1 = (RadioButton)rootView.findViewById(R.id.issue_pos_day_radio1);
        dayRadioButton2 = (RadioButton)rootView.findViewById(R.id.issue_pos_day_radio2);
        dayRadioButton3 = (RadioButton)rootView.findViewById(R.id.issue_pos_day_radio3);
        moneyRadioButton1 = (RadioButton)rootView.findViewById(R.id.issue_pos_money_radio1);
        moneyRadioButton2 = (RadioButton)rootView.findViewById(R.id.issue_pos_money_radio2);
        pepCount = (EditText)rootView.findViewById(R.id.issue_pos_pep_count);
        cvCount = (TextView)rootView.findViewById(R.id.issue_pos_cv_count);
        posTtoEdit = (EditText)rootView.findViewById(R.id.issue_pos_tto_radio2_txt);
        moneyEdit = (EditText)rootView.findViewById(R.id.issue_pos_cv_eidt_money);
        pepEdit = (EditText)rootView.findViewById(R.id.issue_pos_cv_eidt_pep);
        moneyTxt = (TextView)rootView.findViewById(R.id.issue_pos_cv_txt_money);

        moneyEdit.addTextChangedListener(textWatcherMoney);
        pepEdit.addTextChangedListener(textWatcherPepB);
        // pepEdit is read-only and only mirrors pepCount through textWatcherPepT, so the hire
        // count is typed in one place but feeds the bounty sum.
        pepEdit.setEnabled(false);
        pepCount.addTextChangedListener(textWatcherPepT);
        // Clearing a lone "0" on focus lets the user type a count without deleting the placeholder
        // first; any other text is kept.
        pepCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if("0".equals(pepCount.getText().toString())){
                        pepCount.setText("");
                    }
                }
            }
        });
        moneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if("0".equals(moneyEdit.getText().toString())){
                        moneyEdit.setText("");
                    }
                }
            }
        });
        cvCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice list is synthesised locally as items with Id "5" to "10" and Name
                // like "5份", in the data-array shape DataSetDialog reads.
                if(cvCountBean==null){
                    JSONObject object = new JSONObject();
                    JSONArray data = new JSONArray();
                    try {
                        for (int i = 5; i <= 10; i++) {
                            JSONObject itemData = new JSONObject();
                            itemData.put("Id", "" + i);
                            itemData.put("Name", i + "份");
                            data.put(itemData);
                        }
                        object.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cvCountBean = new JsonBaseBean();
                    cvCountBean.analysisJson(object.toString());
                }
                DataSetDialog dialog = new DataSetDialog((BaseActivity) getActivity(), IssuePositionFragment.this, cvCountBean,"简历上限数");
                dialog.setOnDataSetItemClickListener(new DataSetDialog.OnDataSetItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, JsonBaseBean jsonBaseBean) {
                        // The tapped position indexes the same data array, so picking the first
                        // row (Id "5") sets cvCount to "5", later sent as RecResumeCeiling.
                        JSONArray array = jsonBaseBean.getJsonObject().optJSONArray("data");
                        if (array != null) {
                            JSONObject obj = array.optJSONObject(position);
                            if (obj != null) {
                                cvCount.setText(obj.optString("Id"));
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
        // Each payment, day and description button sets its own checked state, unchecks its
        // siblings and updates the matching field, so the field and the visible choice change
        // together.
        moneyRadioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyRadioButton1.setChecked(true);
                moneyRadioButton2.setChecked(false);
                wayOfPayment="0";
            }
        });
        moneyRadioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyRadioButton1.setChecked(false);
                moneyRadioButton2.setChecked(true);
                wayOfPayment="1";
            }
        });
        dayRadioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayRadioButton1.setChecked(true);
                dayRadioButton2.setChecked(false);
                dayRadioButton3.setChecked(false);
                rewardDays="3";
            }
        });
        dayRadioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayRadioButton1.setChecked(false);
                dayRadioButton2.setChecked(true);
                dayRadioButton3.setChecked(false);
                rewardDays="7";
            }
        });
        dayRadioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayRadioButton1.setChecked(false);
                dayRadioButton2.setChecked(false);
                dayRadioButton3.setChecked(true);
                rewardDays="15";
            }
        });
        ttoRadioButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ttoRadioButton1.setChecked(true);
                ttoRadioButton2.setChecked(false);
                // Choosing photo mode shows the photo frame and hides the text frame;
                // ttoRadioButton2 does the reverse.
                ttoRadioFrame1.setVisibility(View.VISIBLE);
                ttoRadioFrame2.setVisibility(View.GONE);
                jobsExplainType="true";
            }
        });
        ttoRadioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ttoRadioButton1.setChecked(false);
                ttoRadioButton2.setChecked(true);
                ttoRadioFrame1.setVisibility(View.GONE);
                ttoRadioFrame2.setVisibility(View.VISIBLE);
                jobsExplainType="false";
            }
        });
        jobstypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared selection store is cleared, then reseeded with the current name and
                // id when a job type is already shown, so the picker opens with that choice
                // stored.
                PositionSelectAloneFragment.clearAll(getActivity());
                if(!StringUtil.isEmpty(jobstypeEdit.getText().toString())) {
                    PositionSelectAloneFragment.storeData(getActivity(), "Industry1_name", jobstypeEdit.getText().toString());
                    PositionSelectAloneFragment.storeData(getActivity(), "Industry1_id", industry1_id);
                    PositionSelectAloneFragment.storeData(getActivity(), industry1_id, "1");
                }
                Intent intent = new Intent(IssuePositionFragment.this.getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT_ALONE);
                intent.putExtra("title", "职业选择");
                intent.putExtra("data_type", PositionSelectAloneFragment.DATA_TYPE_level1);
                intent.putExtra("data_id", "0");
                // Request code 2 is matched in onActivityResult, which reads the picked job type
                // back from the same store.
                startActivityForResult(intent, 2);
            }
        });
        cityEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IssuePositionFragment.this.getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CITY_SELECT);
                intent.putExtra("title", "城市选择");
                intent.putExtra("data_type", CitySelectFragment.DATA_TYPE_PROVINCE);
                intent.putExtra("data_id", "0");
                // Request code 1 routes the result to the city branch of onActivityResult.
                startActivityForResult(intent,1);
            }
        });
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload dialog opens only when no photo is held yet, so this button adds a
                // first photo; a second must wait until the first is deleted.
                if(bitmapLayout.getBitpath().size()==0) {
                    dialog = new UploadDialog((BaseActvity) IssuePositionFragment.this.getActivity(), IssuePositionFragment.this);
                    dialog.show();
                }
            }
        });
        // The submit button does nothing but run requestSubmit, which validates the form before
        // any upload.
        ButtonRectangle gotoCV = (ButtonRectangle) rootView.findViewById(R.id.cv_verify_btn);
        gotoCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubmit();
            }
        });
        return rootView;
    }

    private TextWatcher textWatcherMoney = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int money = 0,pepNum = 0;
            if(!StringUtil.isEmpty(moneyEdit.getText().toString())){
                money = Integer.parseInt(moneyEdit.getText().toString());
            }
            if(!StringUtil.isEmpty(pepEdit.getText().toString())){
                pepNum = Integer.parseInt(pepEdit.getText().toString());
            }
            bountyNumber = money*pepNum;
            moneyTxt.setText("人 = " + bountyNumber + "元");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher textWatcherPepT = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An emptied pepCount is mirrored as "0" rather than blank, so the bounty recomputes
            // to 0. Any other text is copied as is, which fires textWatcherPepB.
            if(StringUtil.isEmpty(pepCount.getText().toString())){
                pepEdit.setText("0");
            }else{
                pepEdit.setText(pepCount.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher textWatcherPepB = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Recomputes the same product as textWatcherMoney, but from the mirrored hire count. For
        // example, money "20" and pepEdit "5" give 100.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int money = 0,pepNum = 0;
            if(StringUtil.isEmpty(moneyEdit.getText().toString())){
                moneyEdit.setText("");
            }else{
                money = Integer.parseInt(moneyEdit.getText().toString());
            }
            if(StringUtil.isEmpty(pepEdit.getText().toString())){
                pepEdit.setText("");
            }else{
                pepNum = Integer.parseInt(pepEdit.getText().toString());
            }
            bountyNumber = money*pepNum;
            moneyTxt.setText("人 = "+bountyNumber+"元");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city branch runs only on RESULT_OK and reads a static result held by
        // CitySelectFragment. areaid takes the city id, which is what makes submit's "0" check
        // pass.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            CitySelectFragment.ResultData result = CitySelectFragment.getResultData();
            cityEdit.setText(result.getCity());
            provinceid = result.getProvinceID();
            cityid = result.getCityID();
            areaid =  result.getCityID();
        }else if(requestCode==2){
            String data1 = PositionSelectAloneFragment.extractData(getActivity(), "Industry1_name");
            // The level-2 and level-3 names are read but their values are discarded.
            PositionSelectAloneFragment.extractData(getActivity(), "Industry2_name");
            PositionSelectAloneFragment.extractData(getActivity(), "Industry3_name");
            industry1_id = PositionSelectAloneFragment.extractData(getActivity(), "Industry1_id");
            if (!StringUtil.isEmpty(data1)) {
                jobstypeEdit.setText(data1);
            }
        }else if(requestCode==3){
            String data1 = IndustrySelectFragment.extractData(getActivity(), "Industry1_name");
            String data2 = IndustrySelectFragment.extractData(getActivity(), "Industry2_name");
            String data3 = IndustrySelectFragment.extractData(getActivity(), "Industry3_name");
            // The label is replaced when any of the three names is non-empty, joining all three
            // with three spaces each, empty parts included.
            if (!StringUtil.isEmpty(data1) ||
                    !StringUtil.isEmpty(data2) ||
                    !StringUtil.isEmpty(data3)) {
                corpindustryEdit.setText(data1+"   "+data2+"   "+data3);
            }

        }else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            String uri = data.getStringExtra("delUri");
            bitmapLayout.deleteImgFromUri(uri);
        }
    }

    @Override
    public void doAfterGetBitPath(final String pathstr) {
        bitmapLayout.addImageView(pathstr, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path is appended to PictureDetailsFragment's shared path list before launch,
                // so the details screen shows this local file.
                PictureDetailsFragment.obtainBitmapPath().add(pathstr);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
                intent.putExtra("hd", true);
                // Builds a one-element array of empty strings, so the screen gets one url slot at
                // index 0 matching the single shared path.
                String[] array = new String[1];
                for (int i=0; i<1; i++) {
                    array[i] = "";
                }
                intent.putExtra("urls", array);
                intent.putExtra("index", 0);
                intent.putExtra("title", "");
                // op_r is passed as true, and the screen is started with code 200, whose RESULT_OK
                // carries the "delUri" handled in onActivityResult.
                intent.putExtra("op_r", true);
                startActivityForResult(intent, 200);
            }
        });
        if(dialog!=null) {
            dialog.close();
        }
    }

    private void requestSubmit(){
        // Checks run in order and only the first failure is shown. The rules are: name of at least
        // 2 characters, job type picked, city picked, hire count from 1 to 999, non-empty non-"0"
        // money.
        if(nameEdit.getText().toString().length() < 2){
            ToastUtil.toast2_bottom(getActivity(), "职位名称不能少于2个字");
        }else if("0".equals(industry1_id)){
            ToastUtil.toast2_bottom(getActivity(), "请选择职位类型");
        }else if("0".equals(areaid)){
            ToastUtil.toast2_bottom(getActivity(), "请选择工作地点");
        } else if(StringUtil.isEmpty(pepCount.getText().toString())||Integer.parseInt(pepCount.getText().toString())>999||Integer.parseInt(pepCount.getText().toString())==0){
            ToastUtil.toast2_bottom(getActivity(), "请填写有效的招聘人数（1-999之间）");
        } else if("0".equals(moneyEdit.getText().toString())||StringUtil.isEmpty(moneyEdit.getText().toString())){
            ToastUtil.toast2_bottom(getActivity(), "请填写有效的悬赏金额（1-10000之间）");
        } else {
            // The files map stays empty in text mode, so the upload then carries only form fields.
            Map<String, File> files = new HashMap<String, File>();
             final UploadPostTask postTask = new UploadPostTask(getActivity());
            Map<String, String> params = RequestObject.getParamsMap(getActivity());
            params.put("JobsName",nameEdit.getText().toString());
            // Only one work region is sent, under index 0, using the city id stored in areaid.
            params.put("WorkRegion[0]", areaid);
            params.put("JobsType", industry1_id);
            params.put("RecruitNumber", pepCount.getText().toString());
            params.put("RecResumeCeiling", cvCount.getText().toString());
            params.put("RewardDays", rewardDays);
            params.put("JobsExplainType", jobsExplainType);
            // Photo mode attaches the paths held by bitmapLayout under the "Photo" key. Text mode
            // sends posTtoEdit's text as JobsExplain instead.
            if("true".equals(jobsExplainType)){
                int size = bitmapLayout.getBitpath().size();
                for (int i=0; i<size; i++) {
                    files.put("Photo", new File(bitmapLayout.getBitpath().get(i)));
                }
            }else{
                params.put("JobsExplain", posTtoEdit.getText().toString());
            }
            // Sends the bountyNumber last computed by the watchers, for example 150 after typing
            // 50 and 3.
            params.put("BountyNumber", String.valueOf(bountyNumber));
            params.put("WayOfPayment", wayOfPayment);
            postTask.doTask("http://api.jobboard.example/Api/Job/Post", params, files, new JsonBaseBean(), "正在努力上传...", new SimpleTask.GetTaskCallBack() {

                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean bean = (JsonBaseBean)transmitData.datas;
                    // The server message is always shown. Only ret 0 hands RESULT_OK to the host
                    // activity and closes it, so a failed post keeps the form filled for another
                    // try.
                    ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                    if (bean.getRet() == 0) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
