/*
 * Collects a resume-verification form and posts it with photos as one upload. Gender comes from a
 * dialog, and the city, job types and industries come from picker screens opened in
 * DetailActivity. Each callback stores its choice in a field: gender, cityid, jobstypeIds or
 * corpindustryIds. Photos are picked through UploadDialog, and their paths build up in
 * bitmapLayout. requestSubmit reads all of this state only when the button is pressed, so anything
 * not picked by then is sent empty or left out.
 */
package com.obsalor.qiutuijianand.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
import com.obsalor.qiutuijianand.fragment.IndustrySelectFragment;
import com.obsalor.qiutuijianand.fragment.PositionSelectFragment;
import com.pridato.layout.LoadBitmapLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.GenderSelectDialog;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

/**
 * 简历认证
 *
 */
public class CVVerifyFragment extends UpLoadingBitmapFragment {

    private EditText nameEdit;
    private TextView sexTxt;
    private EditText jobstypeEdit;
    private EditText corpindustryEdit;
    private EditText salaryminEdit;
    private EditText salarymaxEdit;
    private EditText briefEdit;
    private EditText cityEdit;
    LoadBitmapLayout bitmapLayout;

    private UploadDialog dialog;

    /**
     * Holds the string "true" for man and "false" otherwise, and stays null until the dialog
     * reports a choice; it goes into the Gender param as is.
     */
    private String gender;
    /** The picked ids: the city, and up to three job types and industries. */
    private String cityid;
    /**
     * Each array has three slots, filled by index from a picker result; slots left empty are
     * skipped on submit.
     */
    private String[] jobstypeIds = new String[3];
    private String[] corpindustryIds = new String[3];
    public CVVerifyFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cvverify, container, false);

        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.linearlayout_add_bitmap);
        ImageView addImg = (ImageView) root.findViewById(R.id.imageView_add_bitmap);
        // Wraps the photo row and its add button, and keeps the list of image paths that
        // requestSubmit turns into files.
        bitmapLayout = new LoadBitmapLayout(getActivity(), linearLayout, addImg);

        nameEdit = (EditText) root.findViewById(R.id.cv_verify_name);
        sexTxt = (TextView) root.findViewById(R.id.cv_verify_sex);
        jobstypeEdit = (EditText) root.findViewById(R.id.cv_verify_jobstype);
        corpindustryEdit = (EditText) root.findViewById(R.id.cv_verify_corpindustry);
        salaryminEdit = (EditText) root.findViewById(R.id.cv_verify_salarymin);
        salarymaxEdit = (EditText) root.findViewById(R.id.cv_verify_salarymax);
        briefEdit = (EditText) root.findViewById(R.id.cv_verify_brief);
        cityEdit = (EditText) root.findViewById(R.id.cv_verify_city);


        sexTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenderSelectDialog dialog = new GenderSelectDialog((BaseActivity) getActivity());
                dialog.setSelectListener(new GenderSelectDialog.GenderSelectListener() {
                    @Override
                    public void onGenderSelect(int gender) {
                        // Any value other than GENDER_MAN counts as female.
                        if (gender == GenderSelectDialog.GENDER_MAN) {
                            sexTxt.setText("男");
                            CVVerifyFragment.this.gender = "true";
                        } else {
                            sexTxt.setText("女");
                            CVVerifyFragment.this.gender = "false";
                        }
                    }
                });
                dialog.show();
            }
        });

        // The city (request code 1), job types (2) and industries (3) are picked in the same
        // screens as on the resume forms.
        View.OnClickListener picker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code comes from the clicked view, and anything that is neither the
                // city nor the job-type field falls to 3; for example, corpindustryEdit gives 3,
                // then FRAGMENT_INDUSTRY_SELECT and the title "行业选择".
                int code = v == cityEdit ? 1 : v == jobstypeEdit ? 2 : 3;
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", code == 1 ? DetailActivity.FRAGMENT_CITY_SELECT
                        : code == 2 ? DetailActivity.FRAGMENT_POSITION_SELECT : DetailActivity.FRAGMENT_INDUSTRY_SELECT);
                intent.putExtra("title", code == 1 ? "城市选择" : code == 2 ? "职业选择" : "行业选择");
                // The same data_type and data_id extras go with all three pickers.
                intent.putExtra("data_type", 1);
                intent.putExtra("data_id", "0");
                // The result comes back to onActivityResult under this same code.
                startActivityForResult(intent, code);
            }
        };
        cityEdit.setOnClickListener(picker);
        jobstypeEdit.setOnClickListener(picker);
        corpindustryEdit.setOnClickListener(picker);

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so that doAfterGetBitPath can close it after an image arrives.
                dialog = new UploadDialog((BaseActvity) getActivity(), CVVerifyFragment.this);
                dialog.show();
            }
        });

        ButtonRectangle gotoCV = (ButtonRectangle) root.findViewById(R.id.cv_verify_btn);
        gotoCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubmit();
            }
        });
        return root;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen city is read from CitySelectFragment.getResultData() rather than from the
        // result intent, and only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            CitySelectFragment.ResultData city = CitySelectFragment.getResultData();
            cityEdit.setText(city.getCity());
            cityid = city.getCityID();
        } else if (requestCode == 2 || requestCode == 3) {
            String[] ids = requestCode == 2 ? jobstypeIds : corpindustryIds;
            String[] names = new String[3];
            for (int i = 0; i < 3; i++) {
                String key = "Industry" + (i + 1);
                ids[i] = requestCode == 2 ? PositionSelectFragment.extractData(getActivity(), key + "_id")
                        : IndustrySelectFragment.extractData(getActivity(), key + "_id");
                names[i] = requestCode == 2 ? PositionSelectFragment.extractData(getActivity(), key + "_name")
                        : IndustrySelectFragment.extractData(getActivity(), key + "_name");
            }
            (requestCode == 2 ? jobstypeEdit : corpindustryEdit).setText(StringUtil.join("、", names));
        }
    }

    @Override
    public void doAfterGetBitPath(String pathstr) {
        // Each delivered path is appended to bitmapLayout, so the photo order on submit follows
        // the order of picking.
        bitmapLayout.addImageView(pathstr);
        // dialog is null if the add button was never tapped.
        if (dialog != null)
            dialog.close();
    }

    private void requestSubmit() {
        UploadPostTask task = new UploadPostTask(getActivity());

        // Starts from the shared base params of RequestObject.getParamsMap, and the form fields
        // are added on top.
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("Name", nameEdit.getText().toString());
        params.put("Gender", gender);
        // Only one city is sent, always at index 0.
        if (!StringUtil.isEmpty(cityid)) {
            params.put("WorkRegion[0]", cityid);
        }
        // Only the picked ids are sent.
        for (int i = 0; i < 3; i++) {
            // The index stays with the slot, so with only slot 1 set the request carries
            // Jobstype[1] and no Jobstype[0].
            if (!StringUtil.isEmpty(jobstypeIds[i])) {
                params.put("Jobstype[" + i + "]", jobstypeIds[i]);
            }
            if (!StringUtil.isEmpty(corpindustryIds[i])) {
                params.put("Corpindustry[" + i + "]", corpindustryIds[i]);
            }
        }
        // Salary text is sent as typed, with no numeric or min-below-max check.
        params.put("SalaryMin", salaryminEdit.getText().toString());
        params.put("SalaryMax", salarymaxEdit.getText().toString());
        params.put("Brief", briefEdit.getText().toString());

        Map<String, File> files = new HashMap<String, File>();

        int size = bitmapLayout.getBitpath().size();
        for (int i = 0; i < size; i++) {
            // Path i becomes the file part "Photo[i]", so three photos give Photo[0] to Photo[2].
            files.put("Photo[" + i + "]", new File(bitmapLayout.getBitpath().get(i)));
        }

        task.doTask("http://api.example/Api/PersonalResume/Post", params, files, new JsonBaseBean(), "正在努力上传...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // The server message is shown whatever the outcome, and the form stays open.
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
            }
        });
    }
}
