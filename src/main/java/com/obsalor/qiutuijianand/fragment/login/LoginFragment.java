/*
 * Signs a user in with an 11-character phone number and a password of at least six characters, and
 * links to registration and password recovery. The login button and Enter in the password field
 * both call requestLogin. requestLogin checks the lengths locally, posts the name with the
 * DES-encrypted password and, on ret 0, stores the session ticket and Status before leaving.
 * Status "0" routes to a forced personal-information form; any other status opens the main screen.
 * The phone field is prefilled from the userID value that this flow saves after each response.
 */
package com.obsalor.qiutuijianand.fragment.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.widget.ClearEditText;
import org.json.JSONObject;
import org.elnetra.utils.common.DES;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

@SuppressLint("ValidFragment")
/**
 * 登陆界面
 */
public class LoginFragment extends BaseFragment {

    private ClearEditText editPhone;
    private ClearEditText editPwd;

    public LoginFragment() {
        super(true);
    }

    /**
     * 设置透明状态栏
     *
     * @param on
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent status bar bit changes: OR sets it and AND with its complement
        // clears it, so every other window flag keeps its value.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Hides the host activity's top bar before the base class creates the view, which requires the
     * host to be a BaseActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).hideTopBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        editPhone = (ClearEditText) root.findViewById(R.id.register_edit_phone);
        editPwd = (ClearEditText) root.findViewById(R.id.register_edit_pwd);
        // Prefills the phone number saved under userID, which requestLogin stores after every
        // server response, successful or not.
        editPhone.setText(SessionUtils.extractData(getActivity(), "userID"));
        editPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the phone field only closes the keyboard and strips any newline the key
                // inserted; it never submits.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    String msg = editPhone.getText().toString().replaceAll("\n", "");
                    editPhone.setText(msg);
                    return true;
                }
                return false;
            }
        });
        editPwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the key-down event logs in, and the matching key-up is consumed, so one
                    // Enter press sends a single request.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    requestLogin(editPhone.getText().toString(), editPwd.getText().toString());
                    return true;
                }
                return false;
            }
        });
        TextView reg = (TextView) root.findViewById(R.id.login_reg_btn);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER);
                intent.putExtra("title", "注册");
                startActivityForResult(intent, 1);
            }
        });

        TextView find = (TextView) root.findViewById(R.id.login_findpwd_btn);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FIND_PWD);
                intent.putExtra("title", "忘记密码");
                startActivity(intent);
            }
        });
        ButtonRectangle login = (ButtonRectangle) root.findViewById(R.id.login_btn);
        // The size is given in sp, so it follows the user's font scale.
        login.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin(editPhone.getText().toString(), editPwd.getText().toString());
            }
        });

        return root;
    }

    private void requestLogin(final String userName, String pwd) {
        // The checks run in order, phone first and then password; a 10-character number, for
        // example, shows the phone message without the password being checked.
        if (!StringUtil.isEmpty(userName) && userName.length() == 11) {
            if (!StringUtil.isEmpty(pwd) && pwd.length() >= 6) {
                NetPostTask task = new NetPostTask(getActivity());
                Map<String, String> params = RequestObject.getParamsMap(getActivity());
                params.put("LoginName", userName);
                // Only the DES-encrypted password is sent; LoginName is stored before the request,
                // whatever its outcome.
                params.put("LoginPassword", DES.encryptDES(pwd));
                SessionUtils.storeData(getActivity(), "LoginName", userName);
                RequestObject object = new RequestObject(getActivity(), "http://api.jobsite.example/Api/Login/Post", params);
                task.doTask(object, new JsonBaseBean(), "正在登陆...", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        // Saved for every response, so the phone field prefills with the last
                        // attempted number.
                        SessionUtils.storeData(getActivity(), "userID", userName);
                        if (baseBean.getRet() == 0) {
                            JSONObject data = baseBean.getJsonObject().optJSONObject("data");
                            // The session ticket comes from the data field named Ticke, and Status
                            // is saved in session storage alongside it.
                            SessionUtils.storeSession(getActivity(), data.optString("Ticke"));
                            String status = data.optString("Status");
                            SessionUtils.storeData(getActivity(),"Status",status);
                            // Status "0" opens the personal-info form with force and no_req set.
                            // Every branch marks this activity RESULT_OK and finishes it, so the
                            // login screen leaves the back stack.
                            if ("0".equals(status)) {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_USER_INFO);
                                intent.putExtra("title", "填写个人信息");
                                intent.putExtra("force", true);
                                intent.putExtra("no_req", true);
                                startActivity(intent);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }else if ("1".equals(status)) {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }else if ("5".equals(status)) {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                            else {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                        // The server message is shown after either outcome, including after
                        // finish() has been called.
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                });
            } else {
                ToastUtil.toast2_bottom(getActivity(), "请输入登录密码（6位及以上）");
            }
        } else {
            ToastUtil.toast2_bottom(getActivity(), "请输入有效的手机号码");
        }
    }

}
