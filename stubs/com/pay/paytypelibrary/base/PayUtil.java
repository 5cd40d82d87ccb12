// Stand-in for the cashier payment SDK (com.pay.paytypelibrary): every payment stays unpaid.
package com.pay.paytypelibrary.base;

import android.app.Activity;

public class PayUtil {

    /**
     * There is no cashier here: nothing is paid, and the listener is told so at once through
     * onError.
     */
    public static void CashierPaySingle(Activity activity, String orderJson, OnPayResultListener listener) {
        listener.onError("no cashier here: the order is unpaid");
    }
}
