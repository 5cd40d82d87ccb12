/*
 * Runs account, payment-method, version, SMS, order-confirm and logout requests on an IO coroutine
 * and publishes each outcome through LiveData. Every method takes the same path: build a body or
 * query, wrap an HttpHelper call in ApiRequester.requestResult, parse the response text with
 * JsonParser, and treat a non-null bean whose code equals "00000" as success. Success payloads go
 * to a per-call LiveData, and failures go to one of three error streams. Results use postValue
 * because the work runs off the main thread. The calls are independent and need no ordering, but
 * several of them share generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortalor.tuanpin.entity.AccountEntity
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.CheckVersionEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.PayWayEntity
import com.dortalor.tuanpin.utils.JsonParser
import config.AppConfig
import app.data.ApiRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper
import app.session.ApiUrls

open class BaseVM : ViewModel() {

    /**
     * Shared by fetchAccountData, sendVerifyCode and logout, so this stream alone does not tell an
     * observer which of them failed; confirmGoods and fetchPayWays report to their own error
     * streams instead.
     */
    val generalError = MutableLiveData<DataResult.Error>()
    val confirmError = MutableLiveData<DataResult.Error>()
    val payWayError = MutableLiveData<DataResult.Error>()

    val phoneResult = MutableLiveData<ApiResult>()
    val accountData = MutableLiveData<AccountEntity>()
    /**
     * Nullable because checkVersion reports every failure here as null rather than on an error
     * stream, so observers must treat null as "no version info".
     */
    val versionData = MutableLiveData<CheckVersionEntity?>()
    val payWayList = MutableLiveData<List<PayWayEntity>>()
    val logoutResult = MutableLiveData<ApiResult>()
    val confirmResult = MutableLiveData<ApiResult>()

    fun checkVersion() {
        viewModelScope.launch(Dispatchers.IO) {
            val body = mapOf(
                "appVersion" to AppConfig.getVersionName(),
                "platformType" to "ANDROID"
            )
            val result = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.checkVersionUrl, body)
            }
            when (result) {
                is DataResult.Success -> {
                    // Posts bean.data rather than the bean, unwrapping the payload from the
                    // response envelope.
                    val bean = JsonParser.fromReqJson(
                        result.result,
                        CheckVersionEntity::class.java
                    )
                    // A reply that fails to parse or carries any code other than "00000" is
                    // handled like a transport error, giving the same null outcome.
                    if (bean != null && "00000" == bean.code) {
                        versionData.postValue(bean.data)
                    } else {
                        versionData.postValue(null)
                    }
                }
                is DataResult.Error -> {
                    versionData.postValue(null)
                }
            }
        }
    }

    fun confirmGoods(orderId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // requestResult yields either Success, whose result field holds the raw response text,
            // or Error, which the second branch forwards unchanged.
            val result = ApiRequester.requestResult {
                // A null orderId is interpolated as the literal segment "null"; the request
                // carries no body.
                HttpHelper.postJson("${ApiUrls.ordersUrl}/${orderId}/confirmGetGoods", null)
            }
            when (result) {
                is DataResult.Success -> {
                    val bean = JsonParser.fromJson(
                        result.result,
                        ApiResult::class.java
                    )
                    if (bean != null && "00000" == bean.code) {
                        confirmResult.postValue(bean)
                    } else {
                        // The synthetic code "1001" marks an unparsable reply or a non-"00000"
                        // code. msg is null when parsing returned null.
                        confirmError.postValue(DataResult.Error("1001", bean?.msg))
                    }
                }
                is DataResult.Error -> {
                    // Transport failures keep their own code and message, so observers can tell
                    // them apart from "1001" failures.
                    confirmError.postValue(result)
                }
            }
        }
    }

    /**
     * With no arguments the query becomes orderTotal="" and convertToPoint="false"; for example,
     * fetchAccountData("99.5", true) sends orderTotal=99.5 and convertToPoint=true as query
     * strings.
     */
    fun fetchAccountData(
        orderTotal: String = "",
        convertToPoint: Boolean = false
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val queries = mapOf(
                "orderTotal" to orderTotal,
                "convertToPoint" to convertToPoint.toString()
            )
            val result = ApiRequester.requestResult {
                HttpHelper.getQuery(ApiUrls.moneyPointUrl, queries)
            }
            when (result) {
                is DataResult.Success -> {
                    val bean = JsonParser.fromReqJson(
                        result.result,
                        AccountEntity::class.java
                    )
                    if (bean != null && "00000" == bean.code) {
                        accountData.postValue(bean.data)
                    } else {
                        generalError.postValue(DataResult.Error("1001", bean?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

    fun fetchPayWays() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = ApiRequester.requestResult {
                HttpHelper.getQuery(ApiUrls.paymentTypeUrl, null)
            }
            when (result) {
                is DataResult.Success -> {
                    // Parses a list envelope, so bean.data is the whole list of pay ways and is
                    // posted as one value.
                    val bean = JsonParser.fromReqJsonArray(
                        result.result,
                        PayWayEntity::class.java
                    )
                    if (bean != null && "00000" == bean.code) {
                        payWayList.postValue(bean.data)
                    } else {
                        payWayError.postValue(DataResult.Error("1001", bean?.msg))
                    }
                }
                is DataResult.Error -> {
                    payWayError.postValue(result)
                }
            }
        }
    }

    fun sendVerifyCode(
        phone: String?,
        num: String?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The values may be null and go into the JSON body as given.
            val body = mapOf(
                "phone" to phone,
                "num" to num
            )
            val result = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.smsCodeSendUrl, body)
            }
            when (result) {
                is DataResult.Success -> {
                    val bean = JsonParser.fromJson(
                        result.result,
                        ApiResult::class.java
                    )
                    if (bean != null && "00000" == bean.code) {
                        phoneResult.postValue(bean)
                    } else {
                        generalError.postValue(DataResult.Error("1001", bean?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

    fun logout(smsCode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = ApiRequester.requestResult {
                // smsCode is sent as a URL query parameter, interpolated as given, and the request
                // has no JSON body.
                HttpHelper.postJson("${ApiUrls.logoutUrl}?smsCode=${smsCode}", null)
            }
            when (result) {
                is DataResult.Success -> {
                    val bean = JsonParser.fromJson(
                        result.result,
                        ApiResult::class.java
                    )
                    if (bean != null && "00000" == bean.code) {
                        logoutResult.postValue(bean)
                    } else {
                        generalError.postValue(DataResult.Error("1001", bean?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }
}
