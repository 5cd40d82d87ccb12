/*
 * Receives JShare outcome callbacks and reports failures and cancellations to the user by toast. A
 * completed share produces no feedback.
 */
package com.dortalor.tuanpin.other

import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform

import toast.ToastUtils

class ShareListener internal constructor() : PlatActionListener {
    override fun onComplete(platform: Platform?, i: Int, map: HashMap<String, Any>?) {
    }

    override fun onError(platform: Platform?, i: Int, i1: Int, throwable: Throwable?) {
        if (i1 == 40009) {
            //未安装微信
            ToastUtils.show("\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1")
        } else {
            // Any other error shows the throwable's message, which may be null when no throwable
            // is supplied.
            ToastUtils.show(throwable?.message)
        }
    }

    override fun onCancel(platform: Platform?, i: Int) {
        ToastUtils.show("\u53d6\u6d88\u5206\u4eab")
    }
}
