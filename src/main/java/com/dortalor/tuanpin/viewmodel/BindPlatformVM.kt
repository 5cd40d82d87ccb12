/*
 * Sends the verification code, nickname, icon and icon suffix of a WeChat or Alipay account to the
 * drawing-binding endpoint on an IO coroutine. Each method parses the reply with
 * JsonParser.fromJson. Code "00000" posts the whole ApiResult to resultData, while any other code
 * or a failed request goes to generalError, so observers need to watch both LiveData. The two
 * methods share no state besides these LiveData, and calls may overlap because each one launches
 * its own coroutine.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.launch
import app.network.HttpHelper
import kotlinx.coroutines.Dispatchers
import app.session.ApiUrls

/**
 * Both methods post to drawingBindingUrl. They differ only in the drawingBanding value and the field
 * names.
 */
class BindPlatformVM : BaseVM() {

    /**
     * Carries the whole parsed reply, so observers can read both code and msg.
     */
    val resultData = MutableLiveData<ApiResult>()

    fun bindWeChat(
        code: String?,
        nickName: String?,
        icon: String?,
        roleSuffix: String?
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            // The map is typed String?, so null arguments go to postEscapedJson as they are,
            // not dropped.
            val params = mapOf<String, String?>(
                Pair("drawingBanding", "WE_CHAT_PAY"),
                Pair("verifyCode", code),
                Pair("userWechatName", nickName),
                Pair("userWechatIcon", icon),
                Pair("userWechatIconSuffix", roleSuffix)
            )

            val result = ApiRequester.requestResult {
                HttpHelper.postEscapedJson(ApiUrls.drawingBindingUrl, params)
            }

            if (result is DataResult.Success) {

                // The cast assumes a Success payload is a String; any other type throws
                // ClassCastException inside the coroutine.
                val apiResult = JsonParser.fromJson(
                    result.result as String, ApiResult::class.java
                )

                // A null parse result fails this check and is reported as error "1001".
                if ("00000" == apiResult?.code) {

                    resultData.postValue(apiResult)

                } else {
                    generalError.postValue(
                        DataResult.Error(
                            "1001",
                            apiResult?.msg
                        )
                    )
                }

            } else if (result is DataResult.Error) {
                // Transport or request failures pass through unchanged and keep their own error
                // code.
                generalError.postValue(result)
            }

        }

    }


    fun bindAliPay(
        code: String?,
        nickName: String?,
        icon: String?,
        roleSuffix: String?
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            // Null arguments are kept in the map here too, as the String? value type allows.
            val params = mapOf<String, String?>(
                Pair("drawingBanding", "ALI_PAY"),
                Pair("verifyCode", code),
                Pair("userAliPayName", nickName),
                Pair("userAliPayIcon", icon),
                Pair("userAlipayIconSuffix", roleSuffix)
            )

            val result = ApiRequester.requestResult {
                HttpHelper.postEscapedJson(ApiUrls.drawingBindingUrl, params)
            }

            if (result is DataResult.Success) {

                val apiResult = JsonParser.fromJson(
                    result.result as String, ApiResult::class.java
                )

                if ("00000" == apiResult?.code) {

                    resultData.postValue(apiResult)

                } else {
                    // A server rejection is reported with the fixed code "1001" and the server's
                    // msg, which may be null.
                    generalError.postValue(
                        DataResult.Error(
                            "1001",
                            apiResult?.msg
                        )
                    )
                }

            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }

        }

    }

}
