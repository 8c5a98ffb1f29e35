/*
 * Resets a password by phone in two steps. The first step sends a GET request for a verification
 * code to the entered phone. The second step posts the phone, the code and the DES-encrypted new
 * password. Each step checks its input first and shows a toast on the first failure. In the phone
 * and code fields, Enter hides the keyboard and strips newlines; in the password field, Enter
 * submits just as the next button does. A successful reset finishes the host activity.
 */
package com.obsalor.qiutuijianand.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.widget.ClearEditText;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.elnetra.utils.common.DES;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 找回密码Fragment
 *
 */
public class FindPwdFragment extends BaseFragment {
    private ClearEditText phoneEdit;
    private ClearEditText verifyEdit;
    private ClearEditText pwdEdit;
    JsonBaseBean verifyCode;
    private UploadDialog dialog;
    private String hPathstr;
    public FindPwdFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_pwd, container, false);

        phoneEdit = (ClearEditText) root.findViewById(R.id.find_pwd_edit_phone);
        verifyEdit = (ClearEditText) root.findViewById(R.id.find_pwd_edit_verify);
        pwdEdit = (ClearEditText) root.findViewById(R.id.find_pwd_edit_pwd);

        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // peekDecorView can return null before the window is built; then only the text
                    // cleanup below runs.
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Enter can leave a newline in the text, so the text is rewritten without any
                    // "\n"; returning true consumes the key.
                    String msg = phoneEdit.getText().toString().replaceAll("\n", "");
                    phoneEdit.setText(msg);
                    return true;
                }
                return false;
            }
        });

        verifyEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    String msg = verifyEdit.getText().toString().replaceAll("\n", "");
                    verifyEdit.setText(msg);
                    return true;
                }
                return false;
            }
        });

        pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Enter in the password field submits with the current text of all three
                    // fields.
                    requestResetPwd(phoneEdit.getText().toString(), verifyEdit.getText().toString(), pwdEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });


        TextView YZMBtn = (TextView) root.findViewById(R.id.find_pwd_edit_verify_txt);
        YZMBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is in the phone field now, and requestVerifyCode validates it.
                requestVerifyCode(phoneEdit.getText().toString());
            }
        });

        ButtonRectangle nextBtn = (ButtonRectangle) root.findViewById(R.id.find_pwd_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestResetPwd(phoneEdit.getText().toString(), verifyEdit.getText().toString(), pwdEdit.getText().toString());
            }
        });
        return root;
    }

    /**
     * 获取验证码
     *
     */
    private void requestVerifyCode(String phone) {
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.toast2_bottom(getActivity(), "请填写手机号");
            return;
        }
        // The phone must be exactly 11 characters, so lengths 10 and 12 are both rejected; the
        // characters themselves aren't checked.
        if (!(phone.length() >= 11 && phone.length() <= 11)) {
            ToastUtil.toast2_bottom(getActivity(), "请输入有效的手机号码");
            return;
        }
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("phone", phone);
        // The device id from MyGlobal.IMEI is sent along with the phone.
        params.put("machineid", MyGlobal.IMEI);
        RequestObject object = new RequestObject(context, "http://api.example/Api/Register/VaildateCode", params);
        task.doTask(object, new JsonBaseBean(), "正在获取验证码...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // If the response carries a non-empty "data" value, the code field is filled with
                // it; the message toast shows in every case.
                String data = baseBean.getJsonObject().optString("data");
                if (!StringUtil.isEmpty(data)) {
                    verifyEdit.setText(data);
                }
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);


    }

    /**
     * 重置密码
     *
     * @param phone
     * @param verifyCode
     * @param pwd
     */
    private void requestResetPwd(String phone, String verifyCode, String pwd) {
        // The checks run in order (code null, code empty, phone empty, phone length, password
        // length), and the first that fails shows its toast and stops the request.
        if (verifyCode == null) {
            ToastUtil.toast2_bottom(getActivity(), "请先获取验证码");
            return;
        }
        if (StringUtil.isEmpty(verifyCode)) {
            ToastUtil.toast2_bottom(getActivity(), "请输入您收到的手机短信验证码");
            return;
        }
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.toast2_bottom(getActivity(), "请填写手机号");
            return;
        }
        if (!(phone.length() >= 11 && phone.length() <= 11)) {
            ToastUtil.toast2_bottom(getActivity(), "请输入有效的手机号码");
            return;
        }
        // A 5-character password is rejected and 6 is accepted; there is no upper limit.
        if (pwd.length() < 6) {
            ToastUtil.toast2_bottom(getActivity(), "请输入登录密码（6位及以上）");
            return;
        }

        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("LoginName", phone);
        params.put("VerificationCode", verifyCode);
        // Only the password goes through DES.encryptDES; the phone and the code are sent as
        // entered.
        params.put("LoginPassword", DES.encryptDES(pwd));

        RequestObject object = new RequestObject(getActivity(), "http://api.example/Api/Register/ResetPassword", params);
        task.doTask(object, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // A ret of 0 finishes the activity, and the server message is shown after that
                // call either way.
                if (baseBean.getRet() == 0) {
                    getActivity().finish();
                }
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
            }
        });
    }



}
