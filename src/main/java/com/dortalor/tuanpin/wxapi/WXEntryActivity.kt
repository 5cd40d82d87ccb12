/*
 * The WeChat SDK opens this screen with its replies. onCreate and onNewIntent hand the intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. A reply is turned into
 * an EventBus event for whichever screen made the request. Every path ends in finish, so the
 * screen lives only while one reply is handled.
 */
package com.dortalor.tuanpin.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dortalor.tuanpin.entity.SandPayEvent
import com.dortalor.tuanpin.entity.WechatLoginEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfig
import org.greenrobot.eventbus.EventBus

/**
 * WeChat opens this screen with its answer; a login answer goes out as WechatLoginEvent (null
 * code when refused or cancelled), the pay SDK's mini program's as SandPayEvent (its errCode),
 * then the screen closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Set in onCreate before any handleIntent call; onNewIntent relies on it being there.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, AppConfig.getWechatAppId())
        // handleIntent returns false when the intent holds no SDK message, and nothing else would
        // close the screen in that case.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent in step with the reply being handled.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        // Requests coming from WeChat are not acted on; the screen just closes.
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            EventBus.getDefault().post(WechatLoginEvent(if (resp.errCode == BaseResp.ErrCode.ERR_OK) resp.code else null))
        } else if (resp is WXLaunchMiniProgram.Resp) {
            // The errCode is passed on unchanged, and the receiver decides what it means.
            EventBus.getDefault().post(SandPayEvent(resp.errCode))
        }
        finish()
    }
}
