// Stand-in (stubs/) for the UnionPay payment plug-in, which this machine does not have: it always answers "not installed".
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {

    /** the plug-in is never installed here */
    public static boolean checkInstalled(Context context) {
        // The real check looks for the plug-in app; this ignores the context.
        return false;
    }

    /** nothing to install from: the order stays unpaid */
    public static void installUPPayPlugin(Context context) {
    }

    /** -1: plug-in not found, nothing was paid */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }
}
