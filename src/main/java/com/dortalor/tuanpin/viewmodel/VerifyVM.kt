/*
 * Sends an SMS verification code with its num and phone as a JSON map, and publishes the parsed
 * ApiResult when its code is "00000". The request runs as a coroutine on the IO dispatcher in
 * viewModelScope. Any other code, a null parse or a transport Error is posted to generalError.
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

class VerifyVM : BaseVM(){
    private val verifyResult: MutableLiveData<ApiResult> = MutableLiveData()

    fun submitVerifyCode(code:String,num:String,phone:String){
        launchScope(viewModelScope, DispatcherProvider.io()){
            // All three values are sent as given, with no check for empty strings.
            val map = mapOf("code" to code,"num" to num,"phone" to phone)
            when(val result = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.smsCodeVerifyUrl,map)
            }){
                is DataResult.Success ->
                {
                    // Uses fromJson into the whole ApiResult rather than a data field, so the full
                    // entity is posted on success.
                    val entity = JsonParser.fromJson(result.result, ApiResult::class.java)
                    when (entity?.code) {
                        "00000" -> {
                            getVerifyResult().postValue(entity)
                        }
                        else -> {
                            generalError.postValue(DataResult.Error("1001", entity?.msg))
                        }
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

    fun getVerifyResult(): MutableLiveData<ApiResult> {
        return verifyResult
    }

}
