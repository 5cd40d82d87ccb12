/*
 * Resets a password on the IO dispatcher. The phone, verification code and new password go as a
 * JSON map to the forgot-password SMS endpoint, and the parsed reply or the failure is posted to
 * one of two LiveData streams.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser

class ChangePasswordVM : BaseVM() {
    val resultLiveData = MutableLiveData<ApiResult>()

    fun changePassword(userPhone: String, verifyCode: String, newPassword: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val map = mapOf("userPhone" to userPhone, "verifyCode" to verifyCode, "newPassword" to newPassword)
            val data = ApiRequester.requestResult { HttpHelper.postEscapedJson(ApiUrls.forgetPwdSmsUrl, map) }
            if (data is DataResult.Success<*>) {
                val result = JsonParser.fromJson(data.result as String?, ApiResult::class.java)
                // "00000" is the server's success code
                if ("00000" == result?.code) {
                    // postValue is used because this block runs on the IO dispatcher, not the main
                    // thread.
                    resultLiveData.postValue(result)
                } else {
                    // Any other code, or a null parse result, becomes an Error coded 1001 that
                    // carries the server message, which is null when parsing gave nothing.
                    generalError.postValue(DataResult.Error("1001", result?.msg))
                }
            } else if (data is DataResult.Error) {
                generalError.postValue(data)
            }
        }
    }
}
