/*
 * Submits recharges and queries their outcome on the IO dispatcher in the view model's scope. Each
 * response body is parsed, and only when its code is "00000" is it posted to the matching
 * LiveData; other codes and failed requests go to the inherited generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.coroutine.launchScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.RechargeEntity
import com.dortalor.tuanpin.entity.RechargeResultEntity
import com.dortalor.tuanpin.entity.ReqResult
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.utils.JsonParser

/**
 * 充值。
 */
class RechargeVM: BaseVM() {
    /** 充值信息*/
    val rechargeData = MutableLiveData<RechargeEntity>()

    /** 微信充值信息*/
    val wxRechargeData = MutableLiveData<RechargeEntity>()

    /** 充值结果*/
    val rechargeResultData = MutableLiveData<ReqResult<RechargeResultEntity>>()

    /**
     * 查询充值结果
     */
    fun loadRechargeResult(rechargeNo:String?, payPlatform:String?){
        launchScope(viewModelScope, DispatcherProvider.io()){
            // Null arguments become empty strings, so the query always carries both keys.
            val params = mapOf("rechargeNo" to rechargeNo.orEmpty(), "payPlatform" to payPlatform.orEmpty())
            val r = ApiRequester.requestResult {
                HttpHelper.getQuery(ApiUrls.rechargeRecordUrl, params)
            }
            if (r is DataResult.Success) {
                val result = JsonParser.fromReqJson(r.result as String, RechargeResultEntity::class.java)
                // A body that fails to parse gives null here, so it lands in the error branch with
                // a null message.
                if ("00000" == result?.code) {
                    rechargeResultData.postValue(result)
                } else {
                    // Server-side rejections are reported under the fixed code "1001" with the
                    // server's message.
                    generalError.postValue(DataResult.Error("1001", result?.msg))
                }
            } else if (r is DataResult.Error) {
                generalError.postValue(r)
            }
        }
    }

    /**
     * 提交充值
     */
    fun submitRecharge(rechargeValue:String?, payPlatform:String?){
        launchScope(viewModelScope, DispatcherProvider.io()){
            // Unlike the query above, nulls are passed into the JSON body unchanged.
            val params = mapOf("rechargeValue" to rechargeValue, "payPlatform" to payPlatform)
            val r = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.rechargeUrl, params)
            }
            if (r is DataResult.Success) {
                val result = JsonParser.fromReqJson(r.result as String, RechargeEntity::class.java)
                if ("00000" == result?.code) {
                    // Only WX_APP_PAY routes to wxRechargeData; any other platform, null included,
                    // goes to rechargeData.
                    if (payPlatform == PayWayEnum.WX_APP_PAY.name) {
                        wxRechargeData.postValue(result.data)
                    } else {
                        rechargeData.postValue(result.data)
                    }
                } else {
                    generalError.postValue(DataResult.Error("1001", result?.msg))
                }
            } else if (r is DataResult.Error) {
                // Request failures are forwarded as they are.
                generalError.postValue(r)
            }
        }
    }

}
