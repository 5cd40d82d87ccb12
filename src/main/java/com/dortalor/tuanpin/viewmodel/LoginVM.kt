/*
 * Runs three login flows (password, SMS code, WeChat code) that share one pattern. Each flow
 * launches on the IO dispatcher in viewModelScope, posts a JSON map to a login URL through
 * ApiRequester, and parses the body as ReqResult<UserEntity>. On code "00000" it stores the token
 * and user in UserSession, posts the user to userLiveData and broadcasts LoginEvent(true). Any
 * other outcome is posted to generalError, so callers observe both streams.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import app.session.UserSession
import app.util2.DebugLog
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.entity.ReqResult
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class LoginVM : BaseVM() {

    /**
     * Written only with postValue, because every writer runs on a background coroutine. A success
     * whose data is missing still posts null here.
     */
    private val userLiveData: MutableLiveData<UserEntity> = MutableLiveData<UserEntity>()

    /**
     * 用户名密码登录
     */
    fun loginByPassword(
        mobile: String,
        password: String    // 密码
    ) {
        // viewModelScope cancels this coroutine when the view model is cleared, so a pending
        // request may then end without posting any result.
        viewModelScope.launch(DispatcherProvider.io()) {
            val params = mapOf<String, String>(
                "mobile" to mobile,
                "password" to password
            )
            // requestResult turns the HTTP call into a DataResult. Success carries the raw
            // response text in result, and a failed call arrives as DataResult.Error.
            val resultWrapper = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.normalLoginUrl, params)
            }
            when (resultWrapper) {
                is DataResult.Success -> {
                    // The parser may return null. response?.code is then null, which does not
                    // equal "00000", so the else branch posts "1001" with a null msg.
                    val response: ReqResult<UserEntity>? = JsonParser.fromReqJson(
                        resultWrapper.result,
                        UserEntity::class.java
                    )
                    // Only the exact string "00000" counts as success. For example, "A0001" or a
                    // null code both become Error("1001", msg).
                    if (response?.code == "00000") {
                        userLiveData.postValue(response?.data)
                        // The session is filled before the EventBus post, so LoginEvent
                        // subscribers can already read UserSession.token and user.
                        UserSession.token = response?.data?.token
                        UserSession.user = response?.data
                        // 发送一个已登录消息
                        EventBus.getDefault().post(LoginEvent(true))
                    } else {
                        // A server-side rejection is reported under the fixed code "1001" with the
                        // server's message. A transport failure instead keeps its own Error
                        // object.
                        generalError.postValue(DataResult.Error("1001", response?.msg))
                    }
                }

                is DataResult.Error -> {
                    generalError.postValue(resultWrapper)
                }
            }
        }
    }

    /**
     * Returns the mutable instance itself, so observers see the same object that the login flows
     * post to.
     */
    fun getUserLiveData(): MutableLiveData<UserEntity> {
        return userLiveData
    }

    /**
     * 验证码登录
     */
    fun loginByVerifyCode(
        mobile: String,
        msgCode: String
    ) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val params = mapOf<String, String>(
                "mobile" to mobile,
                "msgCode" to msgCode
            )
            val resultWrapper = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.loginMsgUrl, params)
            }
            when (resultWrapper) {
                is DataResult.Success -> {
                    val response: ReqResult<UserEntity>? = JsonParser.fromReqJson(
                        resultWrapper.result,
                        UserEntity::class.java
                    )
                    if (response?.code == "00000") {
                        // 只记录是否拿到token，不输出token本身
                        DebugLog.infoTagged("保存token", response?.data?.token?.let { "***" })
                        // Unlike the other two flows, this one writes the session before posting
                        // the user to userLiveData.
                        UserSession.token = response?.data?.token
                        UserSession.user = response?.data
                        userLiveData.postValue(response?.data)
                        // 发送一个已登录消息
                        EventBus.getDefault().post(LoginEvent(true))
                    } else {
                        generalError.postValue(DataResult.Error("1001", response?.msg))
                    }
                }

                is DataResult.Error -> {
                    generalError.postValue(resultWrapper)
                }
            }
        }
    }

    /**
     * 微信授权登录
     * @param code 微信授权code
     */
    fun loginByWxCode(code: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val params = mapOf<String, String>(
                "code" to code
            )
            val resultWrapper = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.wechatLoginUrl, params)
            }
            when (resultWrapper) {
                is DataResult.Success -> {
                    val response: ReqResult<UserEntity>? = JsonParser.fromReqJson(
                        resultWrapper.result,
                        UserEntity::class.java
                    )
                    if (response?.code == "00000") {
                        userLiveData.postValue(response?.data)
                        UserSession.token = response?.data?.token
                        UserSession.user = response?.data
                        // 发送一个已登录消息
                        EventBus.getDefault().post(LoginEvent(true))
                    } else if (response?.code == "B0404") {
                        // "B0404" is passed on with its own code, so observers can tell it apart
                        // from the generic "1001" failure.
                        generalError.postValue(DataResult.Error("B0404", response?.msg))
                    } else {
                        generalError.postValue(DataResult.Error("1001", response?.msg))
                    }
                }

                is DataResult.Error -> {
                    generalError.postValue(resultWrapper)
                }
            }
        }
    }
}
