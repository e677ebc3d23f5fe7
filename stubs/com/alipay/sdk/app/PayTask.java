// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), a payment service that can't be had here.
// It never takes money: every payment answers unpaid (resultStatus "4000", failed), unless a test sets [answer].
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus that payments answer; only tests change it. */
    public static String answer = "4000";

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once, with no payment page, unlike Alipay's payV2, which runs the payment flow.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("result", "");
        result.put("memo", "9000".equals(answer) ? "" : "payment is not available");
        return result;
    }
}
