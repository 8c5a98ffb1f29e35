/*
 * Runs a form for creating or editing a company profile, with name, introduction, industry, scale,
 * city and a photo. onCreateViewRequestData reads the mode from the host activity's intent. An
 * is_create of "true" shows an empty form; anything else fetches the stored company through
 * requestData, and paddingData fills the fields from it. Industry and city pickers open as
 * DetailActivity screens for a result, and onActivityResult reads back their choices. Scale comes
 * from a dialog built from a keyword request. The submit button calls putSubmit (update by guid)
 * when op equals OP_PUT, and otherwise requestSubmit (create); both check the same fields and
 * upload the image at hPathstr as "Photo".
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
import com.obsalor.qiutuijianand.fragment.IndustrySelectAloneFragment;
import com.obsalor.qiutuijianand.fragment.PictureDetailsFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.DataSetDialog;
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

/**
 * 创建公司
 */
public class CreateCompanyFragment extends UpLoadingBitmapFragment {


    /**
     * Intent extra key for the mode string. Only a value equal to OP_PUT sends the submit button
     * to putSubmit.
     */
    public static final String INTENT_KEY_OP_PUT = "op_put_key";
    public static final String OP_PUT = "op_put";
    /**
     * Intent extra key read as a string. Only the exact value "true" skips fetching the existing
     * company.
     */
    public static final String INTENT_KEY_IS_CREATE = "is_create";
    /**
     * Intent int extra key, defaulting to 0. A value above zero opens the loaded photo's viewer
     * with op_r set to false.
     */
    public static final String INTENT_KEY_STATE = "key_state";
    private ImageView imageView;

    private EditText nameEdit;
    private EditText introduceEdit;
    private TextView industryEdit;
    private TextView scaleEdit;
    private ButtonRectangle btn;
    private TextView cityTxt;

    public CreateCompanyFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_create_company, container, false);
        imageView = (ImageView) root.findViewById(R.id.create_company_photo);

        nameEdit = (EditText) root.findViewById(R.id.create_company_name);
        introduceEdit = (EditText) root.findViewById(R.id.create_company_introduce);
        industryEdit = (TextView) root.findViewById(R.id.create_company_industry);
        scaleEdit = (TextView) root.findViewById(R.id.create_company_scale);
        btn = (ButtonRectangle) root.findViewById(R.id.create_company_btn);
        cityTxt = (TextView) root.findViewById(R.id.create_company_city);

        //行业选择
        industryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the picker's shared store before seeding it, so no earlier selection
                // carries over.
                IndustrySelectAloneFragment.clearAll(getActivity());

                String industry1_name = industryEdit.getText().toString();
                if (!StringUtil.isEmpty(industry1_name)) {
                    // Seeds the store with the current first-level name and id, and also maps the
                    // id itself to "1". When no industry is shown, nothing is seeded and the store
                    // stays cleared.
                    IndustrySelectAloneFragment.storeData(getActivity(), "Industry1_name", industry1_name);
                    IndustrySelectAloneFragment.storeData(getActivity(), "Industry1_id", industry1_id);
                    IndustrySelectAloneFragment.storeData(getActivity(), industry1_id, "1");
                }

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INDUSTRY_SELECT_ALONE);
                intent.putExtra("title", "行业选择");
                intent.putExtra("data_type", IndustrySelectAloneFragment.DATA_TYPE_level1);
                intent.putExtra("data_id", "0");

                // Request code 2 is the industry branch in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty hPathstr means there is no picture yet, so the upload dialog opens.
                // Otherwise the existing picture opens in the viewer.
                if (StringUtil.isEmpty(hPathstr)) {
                    dialog = new UploadDialog(((BaseActvity) getActivity()), CreateCompanyFragment.this);
                    dialog.show();
                } else {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
                    intent.putExtra("hd", true);
                    String[] url = new String[1];
                    for (int n = 0; n < 1; n++) {
                        // The viewer gets the server URL from mData's "Photo" field, not hPathstr.
                        // mData is set only by a successful requestData, so this path depends on a
                        // loaded company record.
                        url[n] = mData.getJsonObject().optJSONObject("data").optString("Photo");
                    }

                    // keyState comes from the INTENT_KEY_STATE extra. For example, 1 gives op_r
                    // false, while 0 or a negative value gives true.
                    if (keyState > 0) {
                        intent.putExtra("op_r", false);
                    }else {
                        intent.putExtra("op_r", true);

                    }

                    intent.putExtra("urls", url);
                    intent.putExtra("index", 0);
                    intent.putExtra("title", "");
                    // Request code 200: a RESULT_OK from the viewer makes onActivityResult discard
                    // the photo.
                    startActivityForResult(intent, 200);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // op is null when the extra is absent. OP_PUT.equals(null) is false, so that case
                // creates a new company.
                if (OP_PUT.equals(op)) {
                    putSubmit();
                } else {
                    requestSubmit();
                }
            }
        });
        scaleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestScale();

            }
        });

        //选择城市
        cityTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CITY_SELECT);
                intent.putExtra("title", "城市选择");
                intent.putExtra("data_type", CitySelectFragment.DATA_TYPE_PROVINCE);
                intent.putExtra("data_id", "0");
                // Request code 1 is the city branch in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        // The terms text opens a Q&A detail screen, which is picked by the optype key.
        TextView tipTxt = (TextView) root.findViewById(R.id.company_txt_tip);
        tipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_QA_DETAIL);
                intent.putExtra("title", "简历帮服务条款");
                intent.putExtra("optype", "account_hint_provision_1370");

                startActivity(intent);
            }
        });

        return root;
    }

    private String cityid;
    private String provinceid;

    /**
     * Starts as an empty string. It is replaced by the picker result or the loaded record, and
     * sent as "Corpindustry".
     */
    private String industry1_id = "";
    private String industry2_id;
    private String industry3_id;
    /**
     * Set by the scale dialog or by paddingData, and sent as "Companysize".
     */
    private String companysizeID = "";
    /**
     * Set from the city picker's city id or from the loaded record's "Corpregion", and sent as
     * "Corpregion".
     */
    private String areaid = "";

    /**
     * Holds the image path. Empty or null means no photo. It is a remote URL while the loaded
     * image downloads, then the loader's local file path, or the path of a newly picked image.
     */
    private String hPathstr;
    private UploadDialog dialog;
    /**
     * Overwritten from the intent in onCreateViewRequestData and may become null there.
     */
    private String is_create = "false";
    private String op = "";

    private int keyState = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // City result: the label shows the city name, and the city id becomes areaid for
        // submission.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            CitySelectFragment.ResultData resultData = CitySelectFragment.getResultData();
            cityTxt.setText(resultData.getCity());
            provinceid = resultData.getProvinceID();
            areaid = resultData.getCityID();
        } else if (requestCode == 2) {
            String industry1_name = IndustrySelectAloneFragment.extractData(getActivity(), "Industry1_name");
            IndustrySelectAloneFragment.extractData(getActivity(), "Industry2_name");
            IndustrySelectAloneFragment.extractData(getActivity(), "Industry3_name");

            // The ids are replaced from the store even when the name read back is empty. Only the
            // label is guarded.
            industry1_id = IndustrySelectAloneFragment.extractData(getActivity(), "Industry1_id");
            industry2_id = IndustrySelectAloneFragment.extractData(getActivity(), "Industry2_id");
            industry3_id = IndustrySelectAloneFragment.extractData(getActivity(), "Industry3_id");

            if (!StringUtil.isEmpty(industry1_name)) {
                industryEdit.setText(industry1_name);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // The viewer returned OK, so the photo is discarded. The placeholder shows again, the
            // next tap opens the upload dialog, and both submits will ask for a picture.
            hPathstr = "";
            imageView.setImageResource(R.mipmap.chose_icon);
        }
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The mode comes from the host activity's intent, not from fragment arguments.
        op = getActivity().getIntent().getStringExtra(INTENT_KEY_OP_PUT);
        keyState = getActivity().getIntent().getIntExtra(INTENT_KEY_STATE, 0);
        is_create = getActivity().getIntent().getStringExtra(INTENT_KEY_IS_CREATE);

        // "true" calls loadingContent() with no network request. Any other value, including null,
        // fetches the company first.
        if ("true".equals(is_create)) {
            loadingContent();
        }
        else {
            requestData();
        }
    }

    @Override
    public void doAfterGetBitPath(final String pathstr) {
        hPathstr = pathstr;

        // Replaces the earlier click listener, so taps now open the local file instead of the
        // server URL from mData.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(hPathstr)) {
                    dialog = new UploadDialog(((BaseActvity) getActivity()), CreateCompanyFragment.this);
                    dialog.show();
                } else {
                    // The local path goes into PictureDetailsFragment.obtainBitmapPath(), while
                    // "urls" carries a single empty string.
                    PictureDetailsFragment.obtainBitmapPath().add(pathstr);
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
                    intent.putExtra("hd", true);
                    String[] url = new String[1];
                    for (int n = 0; n < url.length; n++) {
                        url[n] = "";
                    }
                    intent.putExtra("urls", url);
                    intent.putExtra("index", 0);
                    intent.putExtra("title", "");
                    // Always true here, whatever keyState holds.
                    intent.putExtra("op_r", true);

                    startActivityForResult(intent, 200);
                }
            }
        });


        // Shows a compressed copy of the image as the preview. The file at pathstr is what gets
        // uploaded.
        imageView.setImageBitmap(CompressIamge.compressImageFromFile(pathstr));
        // dialog exists only if the upload dialog was opened from one of the click handlers, so
        // the null check covers other routes.
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * Set only by a successful requestData. It is read by the photo viewer and by putSubmit for
     * "CorpGuid".
     */
    JsonBaseBean mData;

    private void requestData() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        RequestObject object = new RequestObject(context, "http://api.recruit.example/Api/Corp/Get", params);
        JsonBaseBean bean = new JsonBaseBean();
        task.doTask(object, bean, "",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType flag) {
                        JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                        // ret 0 means success. Any other value shows the server message and leaves
                        // the form as it is.
                        if (bean.getRet() == 0) {

                            // Fields are filled only when loadingContent() returns true.
                            if (loadingContent()) {
                                mData = bean;
                                paddingData();

                                if (!"true".equals(is_create)) {
                                    // Relabels the button for edit mode. is_create is never "true"
                                    // on this path, so the relabel always happens here.
                                    btn.setText("提交修改信息");
                                }
                            }

                        } else {
                            ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                        }
                    }
                }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    private void paddingData() {
        // If the "data" object is missing, every field stays as it was.
        JSONObject object = mData.getJsonObject().optJSONObject("data");
        if (object != null) {
            nameEdit.setText(object.optString("CorpName"));
            industryEdit.setText(object.optString("CorpindustryDisplay"));
            // Ids are stored next to their display text, so fields the user leaves alone are
            // resubmitted with their loaded ids.
            industry1_id = object.optString("Corpindustry");
            scaleEdit.setText(object.optString("CompanysizeDisplay"));
            companysizeID = object.optString("Companysize");
            cityTxt.setText(object.optString("CorpregionDisplay"));
            areaid = object.optString("Corpregion");
            introduceEdit.setText(object.optString("Corpexplain"));
            hPathstr = object.optString("Photo");
            ImageLoader.createImageLoader(getActivity()).displayImage(hPathstr, imageView, false, false, new ImageLoader.onloadListener() {
                @Override
                public boolean onloaded(ImageView im, Bitmap bitmap) {
                    // Once the image loads, the remote URL in hPathstr is swapped for the absolute
                    // path of the loader's cached file. That lets the submit methods wrap it in a
                    // File.
                    hPathstr = ImageLoader.createImageLoader(getActivity()).getFileForUrl(hPathstr).getAbsolutePath();
                    return false;
                }
            });
        }
    }

    private void requestSubmit() {
        // Checks run in order. The first one that fails shows its message and nothing is sent.
        if (StringUtil.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.toast2_bottom(getActivity(), "请输入公司名称");
        } else if (!(nameEdit.getText().toString().length() >= 2 && nameEdit.getText().toString().length() <= 50)) {
            ToastUtil.toast2_bottom(getActivity(), "请正确填写公司名称");
        } else if (StringUtil.isEmpty(industry1_id)) {
            ToastUtil.toast2_bottom(getActivity(), "请选择公司所属行业");
        } else if (StringUtil.isEmpty(areaid)) {
            ToastUtil.toast2_bottom(getActivity(), "请指定公司所在城市");
        } else if (StringUtil.isEmpty(companysizeID)) {
            ToastUtil.toast2_bottom(getActivity(), "请选择公司规模");
        } else if (StringUtil.isEmpty(hPathstr)) {
            ToastUtil.toast2_bottom(getActivity(), "请按要求上传公司营业执照图片");
        } else {
            UploadPostTask task = new UploadPostTask(getActivity());
            Map<String, String> params = RequestObject.getParamsMap(getActivity());
            params.put("CorpName", nameEdit.getText().toString());
            params.put("Corpindustry", industry1_id);
            params.put("Corpregion", areaid);
            params.put("Companysize", companysizeID);
            params.put("Corpexplain", introduceEdit.getText().toString());
            Map<String, File> files = new HashMap<>();
            if (!StringUtil.isEmpty(hPathstr)) {
                files.put("Photo", new File(hPathstr));
            }
            // Sends the text params together with the "Photo" file. The progress text is shown
            // while the upload runs.
            task.doTask("http://api.recruit.example/Api/Corp/Post", params, files, new JsonBaseBean(), "正在努力上传...",
                    new org.elnetra.utils.task.SimpleTask.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(org.elnetra.utils.task.SimpleTask.TransmitData transmitData, org.elnetra.utils.task.SimpleTask.ReadDataType flag) {
                            JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                            ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                            // The server message is shown whatever the outcome. Only ret 0 closes
                            // the screen.
                            if (bean.getRet() == 0) {
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    private void putSubmit() {
        if (StringUtil.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.toast2_bottom(getActivity(), "请正确填写公司名称");
        } else if (!(nameEdit.getText().toString().length() >= 2 && nameEdit.getText().toString().length() <= 50)) {
            ToastUtil.toast2_bottom(getActivity(), "请正确填写公司名称");
        } else if (StringUtil.isEmpty(industry1_id)) {
            ToastUtil.toast2_bottom(getActivity(), "请选择公司所属行业");
        } else if (StringUtil.isEmpty(areaid)) {
            ToastUtil.toast2_bottom(getActivity(), "请指定公司所在城市");
        } else if (StringUtil.isEmpty(companysizeID)) {
            ToastUtil.toast2_bottom(getActivity(), "请选择公司规模");
        } else if (StringUtil.isEmpty(hPathstr)) {
            ToastUtil.toast2_bottom(getActivity(), "请按要求上传公司营业执照图片");
        } else {
            UploadPostTask task = new UploadPostTask(getActivity());
            Map<String, String> params = RequestObject.getParamsMap(getActivity());
            params.put("CorpName", nameEdit.getText().toString());
            params.put("Corpindustry", industry1_id);
            params.put("Corpregion", areaid);
            params.put("Companysize", companysizeID);
            params.put("Corpexplain", introduceEdit.getText().toString());
            // The guid is read from the loaded record, so this method expects requestData to have
            // filled mData.
            params.put("corpguid", mData.getJsonObject().optJSONObject("data").optString("CorpGuid"));
            Map<String, File> files = new HashMap<>();
            if (!StringUtil.isEmpty(hPathstr)) {
                files.put("Photo", new File(hPathstr));
            }

            // Just before sending, the guid is appended to the request URL as "&corpguid=..." and
            // removed from the body params. The server therefore receives it only in the URL.
            task.setCycleListener(new org.elnetra.utils.task.SimpleTask.CycleListener() {
                @Override
                public void doPostBefore(RequestObject requestObject) {
                    requestObject.setUrl(requestObject.getUrl() + "&corpguid="
                            + mData.getJsonObject().optJSONObject("data").optString("CorpGuid"));
                    //删除参数中的corpguid
                    requestObject.getSimpleParams().remove("corpguid");
                }
            });

            task.doPut("http://api.recruit.example/Api/Corp/Put", params, files, new JsonBaseBean(), "正在努力上传...",
                    new org.elnetra.utils.task.SimpleTask.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(org.elnetra.utils.task.SimpleTask.TransmitData transmitData, org.elnetra.utils.task.SimpleTask.ReadDataType flag) {
                            JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                            ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                            if (bean.getRet() == 0) {
                                // RESULT_OK is reported only on success. This differs from the
                                // create path, which finishes without setting a result.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    /**
     * 公司规模
     */
    private void requestScale() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        // Fixed query values select the scale keyword list. "parent" is "0", matching the
        // top-level "data_id" used by the pickers.
        params.put("type", "12");
        params.put("parent", "0");
        RequestObject object = new RequestObject(context, "http://api.recruit.example/Api/ServerInfo/SystemKeyWord", params);
        JsonBaseBean bean = new JsonBaseBean();
        task.doTask(object, bean, "",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType flag) {
                        JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                        if (bean.getRet() == 0) {
                            // The dialog lists the received bean, and the same bean is handed back
                            // to the item click listener.
                            DataSetDialog dialog = new DataSetDialog(((BaseActivity) getActivity()), CreateCompanyFragment.this, bean);
                            dialog.setOnDataSetItemClickListener(new DataSetDialog.OnDataSetItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id, JsonBaseBean data) {
                                    // position indexes the "data" array. Its "Id" becomes
                                    // companysizeID and its "Name" becomes the label, and a
                                    // missing array or item changes nothing.
                                    JSONArray array = data.getJsonObject().optJSONArray("data");
                                    if (array != null) {
                                        JSONObject object = array.optJSONObject(position);
                                        if (object != null) {
                                            companysizeID = object.optString("Id");
                                            scaleEdit.setText(object.optString("Name"));
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                        }
                    }

                }, SimpleTask.CacheMode.ONLY_CACHE);
    }
}
