/*
 * Shows and edits the signed-in user's profile: real name, gender, place, signature text and head
 * photo, which it then uploads. onCreateView first reads the "force" and "no_req" intent flags.
 * force hides the back button, adds an account-switch action and shows the hint; no_req skips
 * loading the current profile. Otherwise requestData fetches the profile, and paddingData copies
 * it into the views and into the gender, areaid and hPathstr fields. Picking a city in
 * onActivityResult, a gender in the dialog or a photo in doAfterGetBitPath overwrites those same
 * fields, and requestSubmit reads them to build the upload.
 */
package com.obsalor.qiutuijianand.fragment.login;

import android.app.Activity;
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
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.GenderSelectDialog;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.json.JSONObject;
import org.elnetra.utils.common.CompressIamge;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

public class UserInfoFragment extends UpLoadingBitmapFragment {
    private View photo;
    private EditText name;
    private TextView genderTxt;
    private TextView place;
    private EditText autograph;
    /**
     * Sent as the string "true" for male and "false" for female. It is set either by the gender
     * dialog or by the loaded profile.
     */
    private String gender;
    private String provinceid;
    private String cityid;
    /**
     * Local path of the head photo to upload; an empty value means no "Photo" file part is
     * attached. It holds either the image-cache file of the loaded portrait or the path picked in
     * the upload dialog.
     */
    private String hPathstr = "";
    /**
     * Id of the place, sent as NowLivingPlace. requestSubmit refuses to submit while it is empty.
     */
    private String areaid = "";
    private ImageView imageView;
    Bitmap hBitmap;
    TextView userinfo_hint;
    private JsonBaseBean mData;
    /**
     * Intent extra keys read in onCreateView. Both flags default to false when the extra is
     * absent.
     */
    public static final String INTENT_KEY_FORCE = "force";
    public static final String INTENT_KEY_NO_REQ = "no_req";
    /**
     * Kept as a field so doAfterGetBitPath can close the photo dialog once a picture path arrives.
     */
    private UploadDialog dialog;
    private boolean force = false;
    private boolean no_req = false;

    public UserInfoFragment() {
        super(false);
    }

    /**
     * Reads the flags before delegating to the superclass. The rest of the fragment then reads
     * them from the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        force = getActivity().getIntent().getBooleanExtra(INTENT_KEY_FORCE, false);
        no_req = getActivity().getIntent().getBooleanExtra(INTENT_KEY_NO_REQ, false);
        // In force mode the back action is hidden. The only way out is the right-hand action,
        // which opens the login page, reports RESULT_OK and finishes this activity.
        if (force) {
            ((BaseActivity) getActivity()).getTopBar().getOperationBack().setVisibility(View.GONE);
            ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("切换账号  ", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    intent.putExtra("title", "登录");
                    startActivity(intent);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_info, container, false);
        photo = root.findViewById(R.id.userinfo_photo);
        name = (EditText) root.findViewById(R.id.userinfo_realname);
        genderTxt = (TextView) root.findViewById(R.id.userinfo_gender);
        place = (TextView) root.findViewById(R.id.userinfo_place);
        autograph = (EditText) root.findViewById(R.id.userinfo_autograph);
        imageView = (ImageView) root.findViewById(R.id.fragment_member_roundImage_one_border);
        userinfo_hint = (TextView) root.findViewById(R.id.userinfo_hint);

        // In force mode the hint is visible from the start. paddingData may later replace its text
        // or hide it.
        if (force) {
            userinfo_hint.setVisibility(View.VISIBLE);
        }

        place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CITY_SELECT);
                intent.putExtra("title", "城市选择");
                intent.putExtra("data_type", CitySelectFragment.DATA_TYPE_PROVINCE);
                intent.putExtra("data_id", "0");
                // Request code 1 is the one onActivityResult matches to read the chosen city. The
                // picker starts at province level with parent id "0".
                startActivityForResult(intent, 1);

            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given this fragment so that the chosen image comes back through
                // doAfterGetBitPath.
                dialog = new UploadDialog((BaseActvity) getActivity(), UserInfoFragment.this);
                dialog.show();

            }
        });

        ButtonRectangle btn = (ButtonRectangle) root.findViewById(R.id.userinfo_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubmit();
            }
        });

        genderTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenderSelectDialog dialog = new GenderSelectDialog((BaseActivity) getActivity());
                dialog.setSelectListener(new GenderSelectDialog.GenderSelectListener() {
                    @Override
                    public void onGenderSelect(int gender) {
                        // Any value other than GENDER_MAN is treated as female.
                        if (gender == GenderSelectDialog.GENDER_MAN) {
                            genderTxt.setText("男");
                            UserInfoFragment.this.gender = "true";
                        } else {
                            genderTxt.setText("女");
                            UserInfoFragment.this.gender = "false";
                        }
                    }
                });
                dialog.show();
            }
        });
        return root;
    }

    /**
     * With no_req set, loadingContent() is still called but no profile is fetched, so the fields
     * keep their defaults. Otherwise requestData runs.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        if (no_req) {
            if (loadingContent()) {

            }
        } else {
            requestData();
        }
    }

    private void requestData() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        RequestObject object = new RequestObject(context, "http://api.service.example/Api/UserInfo/Get", params);
        // Switches a static UrlConstructor setting to false before the task runs.
        UrlConstructor.configurationIsSignature(false);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // A ret of 0 means success: the bean is stored and shown only when
                // loadingContent() returns true. Any other ret just toasts the server message.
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

    /**
     * Reads the "data" object of mData; if it is missing, nothing changes. Gender is male only for
     * the exact string "true", and any other value, including a missing one, shows female.
     */
    private void paddingData() {
        JSONObject object = mData.getJsonObject().optJSONObject("data");
        if (object != null) {
            name.setText(object.optString("RealName"));
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("HeadPortrait"), imageView, R.drawable.loading, new ImageLoader.onloadListener() {
                @Override
                public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    // Once the portrait loads, its cached file path becomes hPathstr. A later
                    // submit therefore re-sends that file as Photo even if the user picked no new
                    // picture.
                    hPathstr = ImageLoader.createImageLoader(getActivity()).getFileForUrl(object.optString("HeadPortrait")).getAbsolutePath();
                    return true;
                }
            });

            autograph.setText(object.optString("Autograph"));

            if ("true".equals(object.optString("Gender"))) {
                genderTxt.setText("男");
                gender = "true";
            } else {
                genderTxt.setText("女");
                gender = "false";
            }
            place.setText(object.optString("PlaceDisplay"));
            areaid = object.optString("NowLivingPlace");

            // Status 5 locks the name field and shows the verified-name hint. Any other status
            // hides the hint but keeps its space (INVISIBLE, not GONE).
            if (object.optInt("Status")==5) {
                name.setEnabled(false);
                userinfo_hint.setText("★通过实名职业验证的用户姓名不能进行修改。");
                userinfo_hint.setVisibility(View.VISIBLE);
            }else {
                userinfo_hint.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The picker hands its choice back through the static
                // CitySelectFragment.getResultData(), not through the Intent. The city id is
                // stored both as cityid and as areaid, and areaid is the one requestSubmit sends.
                CitySelectFragment.ResultData resultData = CitySelectFragment.getResultData();
                place.setText(resultData.getCity());
                provinceid = resultData.getProvinceID();
                cityid = resultData.getCityID();
                areaid = resultData.getCityID();
            }
        }
    }

    /**
     * Called with the path of the picked image. The compressed bitmap is only displayed; the
     * upload later sends the file at pathstr itself.
     */
    @Override
    public void doAfterGetBitPath(String pathstr) {
        hPathstr = pathstr;
        hBitmap = CompressIamge.compressImageFromFile(pathstr);
        imageView.setImageBitmap(hBitmap);
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to pathstr, replacing any file already there. I/O
     * exceptions are printed and not rethrown.
     */
    public void saveMyBitmap(Bitmap mBitmap,String pathstr) {
        File f = new File(pathstr);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void requestSubmit() {
        // Name length is counted in chars and must be 2 to 6, so a 7-character name is rejected. A
        // place must also be chosen or loaded before anything is sent.
        if (name.getText().toString().length()<2 || name.getText().toString().length()>6) {
            ToastUtil.toast2_bottom(getActivity(), "姓名输入无效，需2-6个字");
            return;
        }

        if (StringUtil.isEmpty(areaid)) {
            ToastUtil.toast2_bottom(getActivity(), "请选择所在地");
            return;
        }

        UploadPostTask task = new UploadPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("RealName", name.getText().toString());
        params.put("Gender", gender);
        params.put("NowLivingPlace", areaid);
        params.put("Autograph", autograph.getText().toString());
        // File parts of the multipart upload. The map stays empty when no photo path is known.
        Map<String, File> files = new HashMap<String, File>();
        if (!StringUtil.isEmpty(hPathstr)) {
            files.put("Photo", new File(hPathstr));
        }
        task.doTask("http://api.service.example/Api/UserInfo/Post", params, files, new JsonBaseBean(), "正在努力提交...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                // The image loader's cache is cleared after every reply, whether or not it
                // succeeded.
                ImageLoader.createImageLoader(getActivity()).clearCache();

                // On success in force mode, the app opens MainActivity, reports RESULT_OK and
                // stores "1" under the session key "Status". Every successful reply finishes the
                // activity, while a failed submit leaves the form open.
                if (baseBean.getRet() == 0) {
                    if (force) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        SessionUtils.storeData(getActivity(),"Status", "1");//更改用户状态
                    }
                    getActivity().finish();
                }
            }
        });
    }
}
