/*
 * Runs the two resell actions as coroutines on the IO dispatcher and reports each outcome through
 * LiveData. Each raw response is parsed into ApiResult. Only code "00000" reaches the action's own
 * LiveData. Any other code becomes a "1001" error with the server message, and request failures
 * pass through unchanged; both go to generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser
import app.session.ApiUrls
import app.data.ApiRequester
import kotlinx.coroutines.launch
import app.network.HttpHelper
import kotlinx.coroutines.Dispatchers

/**
 * 订单转售逻辑 VM
 */
class ResellVM : BaseVM() {
    /**
     * Receives the parsed response only when submitResell gets code "00000".
     */
    val resellResult: MutableLiveData<ApiResult> = MutableLiveData()
    /**
     * Receives the parsed response only when sendResellCode gets code "00000".
     */
    val sendResult: MutableLiveData<ApiResult> = MutableLiveData()

    /**
     * 发售
     */
    fun submitResell(orderId: String?, discountType: String?) {
        // Runs off the main thread, so results are published with postValue rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            val params = mutableMapOf("orderId" to orderId, "discountType" to discountType)
            when (val result = ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.orderResellApplyUrl, params) }) {
                is DataResult.Success -> {
                    val apiResult = JsonParser.fromJson(result.result, ApiResult::class.java)
                    // A null parse result also fails this check and posts an error with a null
                    // message.
                    if ("00000" == apiResult?.code) {
                        resellResult.postValue(apiResult)
                    } else {
                        generalError.postValue(DataResult.Error("1001", apiResult?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

    /**
     * 发送
     */
    fun sendResellCode(orderId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The order id is passed as a path parameter instead of a JSON body.
            val params = listOf(orderId)
            when (val result = ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.orderResellConfirmUrl, params) }) {
                is DataResult.Success -> {
                    val apiResult = JsonParser.fromJson(result.result, ApiResult::class.java)
                    if ("00000" == apiResult?.code) {
                        sendResult.postValue(apiResult)
                    } else {
                        generalError.postValue(DataResult.Error("1001", apiResult?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }
}
