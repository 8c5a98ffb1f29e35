package com.obsalor.qiutuijianand.fragment.login;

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
import com.pridato.layout.LoadBitmapLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.GenderSelectDialog;
import org.obsalor.library_main.widget.dialog.UploadDialog;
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

    private String gender;
    public CVVerifyFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cvverify, container, false);

        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.linearlayout_add_bitmap);
        ImageView addImg = (ImageView) root.findViewById(R.id.imageView_add_bitmap);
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
                        if (gender == 0) {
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

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    public void doAfterGetBitPath(String pathstr) {
        bitmapLayout.addImageView(pathstr);
        if (dialog != null)
            dialog.close();
    }

    private void requestSubmit() {
        UploadPostTask task = new UploadPostTask(getActivity());

        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("Name", nameEdit.getText().toString());
        params.put("Gender", gender);
        params.put("WorkRegion[0]", "1");
        params.put("WorkRegion[1]", "2");
        params.put("Jobstype[0]", "1");
        params.put("Jobstype[1]", "2");
        params.put("Corpindustry[0]", "1");
        params.put("Corpindustry[1]", "2");
        params.put("SalaryMin", salaryminEdit.getText().toString());
        params.put("SalaryMax", salarymaxEdit.getText().toString());
        params.put("Brief", briefEdit.getText().toString());

        Map<String, File> files = new HashMap<String, File>();

        int size = bitmapLayout.getBitpath().size();
        for (int i = 0; i < size; i++) {
            files.put("Photo[" + i + "]", new File((String) bitmapLayout.getBitpath().get(i)));
        }

        task.doTask("http://api.example/Api/PersonalResume/Post", params, files, new JsonBaseBean(), "正在努力上传...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
            }
        });
    }
}
