/*
 * Builds a WeChat mini-program launch request from an OrderInfo and sends it. The app is
 * registered with the order's wxAppId, and the request targets ghOriId with a path carrying
 * tokenId.
 */
package app.util2

import android.content.Context

import com.pay.paytypelibrary.base.OrderInfo
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatMiniProgramLauncher {

    fun launchMiniProgram(context: Context, info: OrderInfo?) {
        // A null info throws NullPointerException here, before any WeChat call.
        val appId = info!!.wxAppId
        val api = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = info.ghOriId
        req.path = "pages/zf/index?token_id=${info.tokenId}"
        req.miniprogramType = info.miniProgramType.toInt()
        api.sendReq(req)
    }
}
