// Stand-in (stubs/) for the Alipay payment service, which cannot be reached here: every order is answered unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** the result status of the order: 9000 paid, 6001 cancelled, anything else failed; here always 4000 (not paid) */
    public String pay(String orderInfo, boolean showLoading) {
        // The real PayTask.pay blocks while Alipay handles the order; this answers at once.
        return "4000";
    }
}
