/*
 * Sends a registration request on the IO dispatcher in the view model's scope. The parsed
 * ApiResult is posted to registerResult when its code is "00000", and otherwise to the inherited
 * generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.coroutine.launchScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser

/**
 * <p>注册</p>
 *
 */
class RegisterVM: BaseVM() {

    /**
     * Receives a value only for successful registrations; failures appear on generalError instead.
     */
    val registerResult = MutableLiveData<ApiResult>()


    /**
     * 注册
     */
    fun register(mobile:String, msgCode:String, password:String, inviteCode: String?){
        launchScope(viewModelScope, DispatcherProvider.io()){
            // The origin is fixed to APP, and a missing invite code is sent as an empty string.
            val params = mapOf("mobile" to mobile, "msgCode" to msgCode, "password" to password,
                "userOrigin" to "APP", "inviteCode" to inviteCode.orEmpty())
            val r = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.registerUrl, params)
            }
            if (r is DataResult.Success) {
                val result = JsonParser.fromJson(r.result as String, ApiResult::class.java)
                if ("00000" == result?.code) {
                    registerResult.postValue(result)
                } else {
                    // Rejections, and bodies that parse to null, are reported with code "1001".
                    generalError.postValue(DataResult.Error("1001", result?.msg))
                }
            } else if (r is DataResult.Error) {
                generalError.postValue(r)
            }
        }
    }


}
