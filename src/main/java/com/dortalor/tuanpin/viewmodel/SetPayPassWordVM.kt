/*
 * Submits a new payment password and its verification code as JSON from a coroutine in the view
 * model scope, and reports the outcome through LiveData. A successful response body is parsed as
 * ApiResult. Only a matching code posts its message to messageLiveData, while any other code or a
 * failed request posts an error to generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser
import app.coroutine.DispatcherProvider
import app.coroutine.launchScope
import app.data.ApiRequester
import app.network.HttpHelper

class SetPayPassWordVM : BaseVM() {

    val messageLiveData = MutableLiveData<String>()

    fun submitPayPassword(
        verifyCode: String,
        userPaidPassword: String
    ) {
        launchScope(viewModelScope, DispatcherProvider.dispatcher()) {
            val params = mapOf(
                "verifyCode" to verifyCode,
                "userPaidPassword" to userPaidPassword
            )
            val result = ApiRequester.requestResult {
                HttpHelper.postJson(
                    ApiUrls.editPaidPasswordUrl, params
                )
            }
            when (result) {
                is DataResult.Success -> {
                    val successResult =
                        JsonParser.fromReqJson(result.result as String, ApiResult::class.java)
                    // If parsing yields null, code is also null, so the comparison fails and the
                    // error branch posts a null message.
                    if ("00000" == successResult?.code) {
                        messageLiveData.postValue(successResult?.msg)
                    } else {
                        generalError.postValue(DataResult.Error("1001", successResult?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }
}
