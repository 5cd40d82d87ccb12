/*
 * Submits a withdrawal request and reports the outcome through LiveData. The request runs on a
 * coroutine in viewModelScope using the io dispatcher. ApiRequester wraps the JSON POST, and a
 * Success body is parsed as JSON.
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
import com.dortalor.tuanpin.entity.enums.DrawMoneyEnum
import com.dortalor.tuanpin.utils.JsonParser

class DrawMoneyVM : BaseVM() {
    val apiResultLiveData = MutableLiveData<ApiResult>()

    fun submitDrawMoney(drawingValue: String, drawingsType: DrawMoneyEnum, paidPwd: String) {
        launchScope(viewModelScope, DispatcherProvider.io()) {
            // drawingsType is sent as its enum constant name, so renaming a DrawMoneyEnum constant
            // changes the value the server receives.
            val params = mapOf(
                "drawingValue" to drawingValue,
                "drawingsType" to drawingsType.name,
                "paidPwd" to paidPwd
            )
            when (val result = ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.drawingsApplyUrl, params) }) {
                is DataResult.Success -> {
                    val entity = JsonParser.fromJson(result.result as String, ApiResult::class.java)
                    // Only code "00000" counts as success. Any other code, or a body that fails to
                    // parse, is posted to generalError as code "1001" with the server message, if
                    // there is one.
                    if ("00000" == entity?.code)
                        apiResultLiveData.postValue(entity)
                    else
                        generalError.postValue(DataResult.Error("1001", entity?.msg))
                }

                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

}
