/*
 * Posts a code, phone number, verification code and optional invite code as JSON to
 * ApiUrls.wechatBindingUrl on an IO coroutine. A success response updates UserSession, posts the
 * user to userLiveData and broadcasts a LoginEvent, and every failure goes to generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.session.ApiUrls
import app.session.UserSession
import app.data.ApiRequester
import app.util2.DebugLog
import app.network.HttpHelper
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class WxBindPhoneVM: BaseVM() {

    val userLiveData = MutableLiveData<UserEntity>()

    fun bindPhone(code: String, phone: String, verifyCode: String, inviteCode: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = mapOf(
                "code" to code,
                "phone" to phone,
                "verifyCode" to verifyCode,
                "inviteCode" to inviteCode,
            )
            // A DataResult.Error from requestResult is forwarded to generalError unchanged.
            when (val result = ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.wechatBindingUrl, params) }) {
                is DataResult.Success -> {
                    val r = JsonParser.fromReqJson(result.result, UserEntity::class.java)
                    when {
                        // A failed parse or any code other than "00000" becomes error "1001"
                        // carrying the server message, which is null when parsing failed.
                        r != null && r.code == "00000" -> {
                            // Only note whether a token was received; the token itself stays out of the log
                            DebugLog.infoTagged("保存token", if (r.data?.token != null) "***" else null)
                            // UserSession is set before the LiveData post and the LoginEvent, so
                            // listeners already see the new session; if data is null, token and
                            // user are both set to null.
                            UserSession.token = r.data?.token
                            UserSession.user = r.data
                            userLiveData.postValue(r.data)
                            EventBus.getDefault().post(LoginEvent(true))
                        }
                        else -> generalError.postValue(DataResult.Error("1001", r?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(result)
            }
        }
    }
}
