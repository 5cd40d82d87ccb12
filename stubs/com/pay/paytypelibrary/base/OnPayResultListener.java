// Stand-in for the cashier payment SDK (com.pay.paytypelibrary): the answer to a payment request.
package com.pay.paytypelibrary.base;

public interface OnPayResultListener {

    void onSuccess(OrderInfo orderInfo);

    void onError(String message);
}
