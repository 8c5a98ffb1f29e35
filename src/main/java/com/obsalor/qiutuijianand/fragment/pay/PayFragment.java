/*
 * A payment screen: it reads a corp id, corp name and pay type from the hosting activity's intent,
 * takes an amount in an EditText, and submits it by button or Enter through requestPay. requestPay
 * validates the amount, POSTs it to the server, and passes the returned order string to pay().
 * pay() runs PayTask on a worker thread and posts the raw result to mHandler, which shows a toast
 * and on success finishes the activity with the amount as its result. getOrderInfo and getSignType
 * only build key="value" strings.
 */
package com.obsalor.qiutuijianand.fragment.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class PayFragment extends BaseFragment
{

    public static final String INTENT_KEY_ID = "id";
    public static final String INTENT_KEY_CORP_NAME = "corp_name";
    public static final String INTENT_KEY_PAY_TYPE = "payType";

    /**
     * Message.what codes that handleMessage switches on; pay() posts SDK_PAY_FLAG with the PayTask
     * result string as obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private String corpguid;
    private String corpname;

    EditText money;
    String payType = "";

    public PayFragment()
    {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The extras are read before delegating to super.onCreateView; onLoadingCreateView later
        // puts corpname into the header text.
        payType = getActivity().getIntent().getStringExtra(INTENT_KEY_PAY_TYPE);
        corpguid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
        corpname = getActivity().getIntent().getStringExtra(INTENT_KEY_CORP_NAME);

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The top-bar home icon reopens MainActivity with a "goto" extra of 0.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("goto", 0);
                startActivity(intent);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_pay, container, false);

        View btn = root.findViewById(R.id.corp_account_topup_btn);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestPay();
            }
        });

        money = (EditText) root.findViewById(R.id.corp_account_topup_money);
        money.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter is consumed on both ACTION_DOWN and ACTION_UP, but requestPay runs only on
                // ACTION_DOWN, so one press submits once. Any other key returns false, so normal
                // typing still reaches the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    requestPay();
                    return true;
                }
                return false;
            }
        });

        TextView name = (TextView) root.findViewById(R.id.corp_account_topup_txt1);
        name.setText(corpname);
        return root;
    }

    /**
     * Validates the typed amount, then POSTs corpguid and total_fee and hands the server's
     * orderinfo to pay(). For example, "" or "abc" or "0" shows the enter-amount prompt, "5000" is
     * accepted, and "5000.01" shows the per-top-up limit message.
     */
    private void requestPay()
    {
        if (StringUtil.isEmpty(money.getText().toString()))
        {
            ToastUtil.toast2_bottom(getActivity(), "请输入充值金额");
        } else
        {
            float moneyF;
            try
            {
                moneyF = Float.valueOf(money.getText().toString());
            } catch (NumberFormatException e)
            {
                // an unparsable amount is treated like a missing one
                moneyF = 0;
            }
            // The float is used only for the range check. total_fee is sent as the raw text, so
            // "050" goes out as "050", not "50.0".
            if (moneyF <= 0)
            {
                ToastUtil.toast2_bottom(getActivity(), "请输入充值金额");
            } else if (moneyF > 5000)
            {
                ToastUtil.toast2_bottom(getActivity(), "每次最多可充值5000元");
            } else
            {
                Context context = getActivity();
                NetPostTask task = new NetPostTask(context);
                Map<String, String> params = RequestObject.getParamsMap(context);
                params.put("corpguid", corpguid);
                params.put("total_fee", money.getText().toString());

                task.setCycleListener(new SimpleTask.CycleListener()
                {
                    @Override
                    public void doPostBefore(RequestObject requestObject)
                    {
                        // Moves corpguid out of the simple params and appends it to the URL as an
                        // "&corpguid=" pair, so it is sent in the URL rather than the POST body.
                        requestObject.setUrl(requestObject.getUrl() + "&corpguid=" + corpguid);
                        requestObject.getSimpleParams().remove("corpguid");
                    }
                });

                RequestObject object = new RequestObject(context, "http://service.example/Api/PayInfo/Post", params);
                task.doTask(object, new JsonBaseBean(), "正在充值...", new SimpleTask.GetTaskCallBack()
                {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType)
                    {
                        JsonBaseBean datas = (JsonBaseBean) data.datas;
                        // Ret 0 means the order was created; the order string sits at
                        // data.orderinfo in the JSON. Any other ret shows the server's message
                        // instead.
                        if (datas.getRet() == 0)
                        {
                            pay(datas.getJsonObject().optJSONObject("data").optString("orderinfo"));
                        } else
                        {
                            ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                        }
                    }
                }, SimpleTask.CacheMode.ONLY_NETWORK);
            }
        }
    }

    /**
     * PayTask.pay blocks until the payment flow returns, so it runs on a new thread. Its result is
     * handed back through mHandler so the UI work in handleMessage runs on the handler's thread,
     * not the worker.
     */
    private void pay(final String payInfo)
    {
        Log.d("payInfo---->>", payInfo);
        Runnable payRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The result travels as obj with what = SDK_PAY_FLAG, which is the case
                // handleMessage parses with PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument Handler constructor, so it delivers to the Looper of the thread
     * that constructs this fragment.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The screen may be gone by the time the payment answers.
            if (getActivity() == null)
            {
                return;
            }
            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                {
                    // PayResult splits the raw SDK string; only resultStatus decides the branch,
                    // while resultInfo is read but not used in the checks.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();

                        // The hosting activity returns RESULT_OK with the entered amount text
                        // under "money", then closes.
                        Intent intent = new Intent();
                        intent.putExtra("money", money.getText().toString());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (TextUtils.equals(resultStatus, "8000"))
                    {
                        Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else
                    {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case SDK_CHECK_FLAG:
                {
                    Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Joins each argument as key="value" with & in a fixed order, followed by constant fields. For
     * example, PARTNER "p" and SELLER "s" give a string starting
     * partner="p"&seller_id="s"&out_trade_no=… and ending with &return_url="m.alipay.com".
     */
    public String getOrderInfo(String PARTNER, String SELLER, String out_trade_no, String subject, String body, String price)
    {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 测试异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
                + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType()
    {
        // Returned already in the same quoted key="value" form as getOrderInfo's pairs, so it can
        // be joined to that string with &.
        return "sign_type=\"RSA\"";
    }
}
