/*
 * Exposes methods to WebView page script: reading the session token, opening the invite screen,
 * and sharing a link to Wechat or WechatMoments. Both share methods parse a JSON string with
 * title, desc and url keys. Each builds the same ShareParams with the app logo as image and passes
 * them to JShareInterface. One listener serves every request and reports errors and cancels.
 */
package com.dortalor.tuanpin.other

import android.content.Context
import android.graphics.BitmapFactory
import android.webkit.JavascriptInterface

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments

import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.ui.activity.InviteActivity

import app.session.UserSession

import app.util2.DebugLog

import org.json.JSONObject

class JSInterface(val mContext: Context) {

    /**
     * A single ShareListener instance is reused for every share request made through this object.
     */
    private var mListener: PlatActionListener? = ShareListener()

    /**
     * Only methods carrying the JavascriptInterface annotation are reachable from page script.
     */
    @JavascriptInterface
    fun getToken(): String? {
        return UserSession.token
    }

    @JavascriptInterface
    @Throws(NoSuchMethodException::class)
    fun toInviteFriends() {
        InviteActivity.start(mContext)
    }

    @JavascriptInterface
    fun wxShare(json: String?) {
        try {
            DebugLog.infoTagged("JSInterface", json)
            // JSONObject throws on null or malformed input, and the catch below swallows it. A bad
            // payload therefore produces no share and only a printed stack trace.
            val jsonObject = JSONObject(json)

            // optString yields an empty string for a missing key, so absent fields are sent empty
            // instead of failing the parse.
            val title: String = jsonObject.optString("title")
            val desc: String = jsonObject.optString("desc")
            val url: String = jsonObject.optString("url")

            val shareParams = ShareParams().apply {
                setTitle(title)
                setText(desc)
                // Share type 3 is used with a URL, title, text and image, the same as in
                // momentShare.
                setShareType(3)
                setUrl(url)
                // The logo bitmap is decoded again on every call; nothing caches it.
                setImageData(BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_logo))
            }

            JShareInterface.share(Wechat.Name, shareParams, mListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun momentShare(json: String?) {
        try {
            // Same parsing and parameters as wxShare; only the target platform differs, and the
            // payload is not logged.
            val jsonObject = JSONObject(json)

            val title: String = jsonObject.optString("title")
            val desc: String = jsonObject.optString("desc")
            val url: String = jsonObject.optString("url")

            val shareParams = ShareParams().apply {
                setTitle(title)
                setText(desc)
                setShareType(3)
                setUrl(url)
                setImageData(BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_logo))
            }

            JShareInterface.share(WechatMoments.Name, shareParams, mListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
