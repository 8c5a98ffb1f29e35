/*
 * Runs the phone sign-up screen. It inflates the form, wires three text fields and three tappable
 * views, and turns the user's input into two network calls. Tapping the verification-code text
 * calls requestVerifyCode, which fetches a code for the phone and may fill the code field with it.
 * The next button, or Enter in the password field, calls requestRegister, which checks all three
 * fields and posts them. Each handler reads the fields' current text when it fires, and a
 * successful registration finishes the hosting activity.
 */
package com.obsalor.qiutuijianand.fragment.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.widget.ClearEditText;
import org.elnetra.utils.common.DES;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 注册
 */
@SuppressLint("ValidFragment")
public class RegisterFragment extends BaseFragment {
    /**
     * Bound once in onLoadingCreateView. Every key and click handler and both request methods read
     * these, so they are usable only after the layout is inflated.
     */
    private ClearEditText phoneEdit, verifyEdit, pwdEdit;

    public RegisterFragment() {
        super(true);
    }

    /**
     * Builds the form and attaches every handler. Nothing is sent until the user taps a view or
     * presses Enter in the password field.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        phoneEdit = (ClearEditText) root.findViewById(R.id.register_edit_phone);
        verifyEdit = (ClearEditText) root.findViewById(R.id.register_edit_verify);
        pwdEdit =  (ClearEditText) root.findViewById(R.id.register_edit_pwd);
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result=false;
                switch(keyCode)

                {

                    // Enter in the phone field only closes the keyboard and strips line breaks,
                    // and it returns true so the key is consumed. The event action is not checked,
                    // so both the down and the up event run this block.
                    case KeyEvent.KEYCODE_ENTER:

                        // peekDecorView returns null when the window's decor view does not exist
                        // yet. In that case there is no window token and hiding the keyboard is
                        // skipped.
                        View view = getActivity().getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        }
                        String msg = phoneEdit.getText().toString();

                        // Removes any newline the Enter key put into the text so the field stays
                        // on one line, e.g. "138\n" becomes "138".
                        msg = msg.replaceAll("\n", "");

                        phoneEdit.setText(msg);
                        result=true;

                        break;}

                return result;}
        });
        verifyEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result=false;
                switch(keyCode)

                {

                    // Same handling as the phone field, applied to the verification-code field.
                    case KeyEvent.KEYCODE_ENTER:

                        View view = getActivity().getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        }
                        String msg = verifyEdit.getText().toString();

                        msg = msg.replaceAll("\n", "");

                        verifyEdit.setText(msg);
                        result=true;

                        break;}

                return result;}
        });
        pwdEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result=false;
                switch(keyCode)

                {

                    case KeyEvent.KEYCODE_ENTER:
                        // Only the ACTION_DOWN event goes on to register. The matching ACTION_UP
                        // is consumed here with true, so one Enter press sends one request, not
                        // two.
                        if (event.getAction() != KeyEvent.ACTION_DOWN) return true;

                        View view = getActivity().getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        }
                        requestRegister(phoneEdit.getText().toString(), verifyEdit.getText().toString(), pwdEdit.getText().toString());
                        result=true;

                        break;}

                return result;}
        });
        TextView YZMBtn = (TextView) root.findViewById(R.id.register_edit_verify_txt);
        YZMBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode(phoneEdit.getText().toString());
            }
        });
        ButtonRectangle nextBtn = (ButtonRectangle) root.findViewById(R.id.reg_1_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRegister(phoneEdit.getText().toString(), verifyEdit.getText().toString(), pwdEdit.getText().toString());
            }
        });
        // The tip text opens DetailActivity on its Q&A detail page. The "optype" extra selects the
        // service agreement to show.
        TextView tipTxt = (TextView) root.findViewById(R.id.reg_1_txt_tip);

        tipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_QA_DETAIL);
                intent.putExtra("title", "简历帮用户服务协议");
                intent.putExtra("optype", "account_hint_provision");
                startActivity(intent);
            }
        });
        return root;
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode(String phone) {
        // These checks run before any network work. An empty phone stops with one toast, and any
        // length other than exactly 11 characters stops with another; e.g. a 10-character entry
        // shows the invalid-number message.
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.toast2_bottom(getActivity(), "请填写手机号");
            return;
        }

        if (phone.length() < 11 || phone.length() > 11) {
            ToastUtil.toast2_bottom(getActivity(), "请输入有效的手机号码");
            return;
        }

        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        // Starts from the shared parameter map that RequestObject builds for this context, then
        // adds the phone and the device id held in MyGlobal.IMEI.
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("phone", phone);
        params.put("machineid", MyGlobal.IMEI);
        RequestObject object = new RequestObject(context, "http://api.service.example/Api/Register/VaildateCode", params);
        // The callback always toasts the server message. If the response's "data" field is
        // non-empty, it is copied into the verification-code field. The request uses the network
        // only, with no cache.
        task.doTask(object, new JsonBaseBean(), "正在获取验证码...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                String data = baseBean.getJsonObject().optString("data");
                if(!StringUtil.isEmpty(data)){
                    verifyEdit.setText(data);
                }
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     *  注册
     */
    private void requestRegister(String phone, String verifyCode, String pwd) {
        // The checks run in this order and the first failure wins: empty code, empty phone, phone
        // not exactly 11 characters, password shorter than 6. E.g. code "1234", a valid phone and
        // password "abc12" fail only on the password rule.
        if (StringUtil.isEmpty(verifyCode)) {
            ToastUtil.toast2_bottom(getActivity(), "请输入您收到的手机短信验证码");
            return;
        }
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.toast2_bottom(getActivity(), "请填写手机号");
            return;
        }

        if (phone.length() < 11 || phone.length() > 11) {
            ToastUtil.toast2_bottom(getActivity(), "请输入有效的手机号码");
            return;
        }

        if (pwd.length() < 6) {
            ToastUtil.toast2_bottom(getActivity(), "请输入登录密码（6位及以上）");
            return;
        }


        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("VerificationCode", verifyCode);
        params.put("LoginName", phone);
        // The password is passed through DES.encryptDES before it goes into the map. The phone is
        // sent as LoginName.
        params.put("LoginPassword", DES.encryptDES(pwd));

        RequestObject object = new RequestObject(getActivity(), "http://api.service.example/Api/Register/Post", params);
        task.doTask(object, new JsonBaseBean(), "正在注册...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                // A ret of 0 means success and closes the hosting activity. The server message is
                // toasted in either case.
                if(bean.getRet() == 0) {
                    getActivity().finish();

                }
                ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
            }
        });
    }
}
