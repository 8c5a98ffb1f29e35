/*
 * Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask), a billing service that is not rebuilt
 * here. It never pays: every call answers "cancelled by the user" (resultStatus 6001), so the
 * app's unpaid path runs. It is not a part of the app; see README.md.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers unpaid, in the SDK's result format. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
