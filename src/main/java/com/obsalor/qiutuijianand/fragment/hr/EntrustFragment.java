/*
 * Collects a name, a job category and photos, then posts them as one multipart upload. Tapping the
 * category text opens a picker activity with request code 2. When the picker returns,
 * onActivityResult reads the chosen names and ids through PositionSelectFragment and keeps the ids
 * in fields. Tapping the add image opens an UploadDialog, which hands each picked path to
 * doAfterGetBitPath for LoadBitmapLayout to collect. The submit button builds the request from the
 * field values and paths held at that moment.
 */
package com.obsalor.qiutuijianand.fragment.hr;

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
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.PositionSelectFragment;
import com.pridato.layout.LoadBitmapLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

public class EntrustFragment extends UpLoadingBitmapFragment {

    private EditText nameEdit;
    private TextView jobstypeEdit;
    /**
     * Holds the latest dialog opened by the add image and stays null until the first tap, which is
     * why doAfterGetBitPath checks it before closing.
     */
    private UploadDialog dialog;
    LoadBitmapLayout bitmapLayout;
    /**
     * Ids from the last picker result, and any of them may be empty or null; requestSubmit sends
     * only the non-empty ones.
     */
    private String industry1_id, industry2_id, industry3_id;

    public EntrustFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_entrust, container, false);

        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.linearlayout_add_bitmap);
        final ImageView addImg = (ImageView) root.findViewById(R.id.imageView_add_bitmap);
        // Holds the picked image paths and their thumbnails; requestSubmit reads its path list to
        // build the photo parts.
        bitmapLayout = new LoadBitmapLayout(getActivity(), linearLayout, addImg);

        nameEdit = (EditText) root.findViewById(R.id.cv_verify_name);
        jobstypeEdit = (TextView) root.findViewById(R.id.entrust_cony_position);
        jobstypeEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing comes before the launch, and request code 2 is the value
                // onActivityResult matches to read the picked category.
                PositionSelectFragment.clearAll(getActivity());
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT);
                intent.putExtra("title", "职业选择");
                intent.putExtra("data_type", PositionSelectFragment.DATA_TYPE_level1);
                intent.putExtra("data_id", "0");
                startActivityForResult(intent, 2);
            }
        });

        addImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment is passed as the target, so the dialog's picked path comes back
                // through doAfterGetBitPath.
                dialog = new UploadDialog((BaseActvity) getActivity(), EntrustFragment.this);
                dialog.show();
            }
        });

        ButtonRectangle gotoCV = (ButtonRectangle) root.findViewById(R.id.hr_btn);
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

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

        } else if (requestCode == 2) {
            // This branch runs for request code 2 whatever the result code, so leaving the picker
            // without a choice still replaces the three ids with what extractData returns.
            String industry1_name = PositionSelectFragment
                    .extractData(getActivity(), "Industry1_name");
            String industry2_name = PositionSelectFragment
                    .extractData(getActivity(), "Industry2_name");
            String industry3_name = PositionSelectFragment
                    .extractData(getActivity(), "Industry3_name");
            industry1_id = PositionSelectFragment
                    .extractData(getActivity(), "Industry1_id");
            industry2_id = PositionSelectFragment
                    .extractData(getActivity(), "Industry2_id");
            industry3_id = PositionSelectFragment
                    .extractData(getActivity(), "Industry3_id");
            if (!StringUtil.isEmpty(industry1_name)
                    || !StringUtil.isEmpty(industry2_name)
                    || !StringUtil.isEmpty(industry3_name)) {
                // The names are joined with three spaces each, empty ones included; for example,
                // names A, B and an empty one show as "A   B   ".
                jobstypeEdit.setText(industry1_name + "   " + industry2_name
                        + "   " + industry3_name);
            }
        }
    }

    @Override
    public void doAfterGetBitPath(String pathstr) {
        // Each call adds one more path and thumbnail to those already held.
        bitmapLayout.addImageView(pathstr);
        if (dialog != null) {
            dialog.close();
        }
    }

    private void requestSubmit() {
        UploadPostTask task = new UploadPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("Name", nameEdit.getText().toString());
        // Indexes are fixed by level, so gaps can occur: with only the second id set, only
        // Jobstype[1] is sent.
        if (!StringUtil.isEmpty(industry1_id)) {
            params.put("Jobstype[0]", industry1_id);
        }
        if (!StringUtil.isEmpty(industry2_id)) {
            params.put("Jobstype[1]", industry2_id);
        }
        if (!StringUtil.isEmpty(industry3_id)) {
            params.put("Jobstype[2]", industry3_id);
        }

        Map<String, File> files = new HashMap<>();
        // Photo parts are numbered in the layout's path order, from Photo[0] to Photo[n-1]; with
        // no photos the file map is empty.
        for (int i = 0, l = bitmapLayout.getBitpath().size(); i < l; i++) {
            files.put("Photo["+i+"]", new File(bitmapLayout.getBitpath().get(i)));
        }

        task.doTask("http://api.example/Api/ResumeDelegat/Post", params, files, new JsonBaseBean(),
                "正在努力上传...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                // The message is shown and the activity finished after any response, without
                // looking at its ret code.
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                getActivity().finish();
            }
        });
    }


}
