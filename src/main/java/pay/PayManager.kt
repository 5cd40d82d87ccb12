/*
 * Keeps one IWXAPI bound to the configured WeChat app id for sign-in and payment. getInstance
 * builds the manager once and returns that same one until release detaches the API and clears it.
 * register and payWithWechat only hand requests to WeChat; their results arrive elsewhere.
 */
package pay

import android.content.Context
import com.dortalor.tuanpin.entity.WechatPayInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfig

/**
 * WeChat through its SDK: login authorisation and app payment. WeChat answers through
 * <pkg>.wxapi.WXEntryActivity (login) and WXPayEntryActivity (pay); the SDK sends nothing when
 * the WeChat app is not installed.
 */
class PayManager private constructor(context: Context) {

    /**
     * Built from the application context so the cached singleton does not keep the caller's
     * Activity alive.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext, AppConfig.getWechatAppId())

    /** Registers the app with WeChat and asks it for a login code. */
    fun register() {
        api.registerApp(AppConfig.getWechatAppId())
        // snsapi_userinfo is the WeChat OAuth scope whose returned code can be exchanged for the
        // user's profile.
        api.sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo" })
    }

    fun unregister() {
        api.unregisterApp()
    }

    /** Starts WeChat app pay; null when WeChat took the request, else the reason it was not sent. */
    fun payWithWechat(info: WechatPayInfo): String? {
        api.registerApp(info.appid)
        val req = PayReq().apply {
            appId = info.appid
            partnerId = info.partnerid
            prepayId = info.prepayid
            nonceStr = info.noncestr
            timeStamp = info.timestamp
            // package is a Kotlin keyword, hence the backticks.
            packageValue = info.`package`
            sign = info.sign
        }
        // sendReq returns false when the SDK did not pass the request on; that message is then
        // returned for the caller to show.
        return if (api.sendReq(req)) null else "微信支付未能发起，请确认已安装微信"
    }

    /** Detaches from WeChat; the next getInstance makes a new manager. */
    fun release() {
        api.detach()
        instance = null
    }

    companion object {
        private var instance: PayManager? = null

        /**
         * The context matters only on the first call; later calls return the cached manager and
         * ignore their argument.
         */
        fun getInstance(context: Context): PayManager =
            instance ?: PayManager(context).also { instance = it }
    }
}
