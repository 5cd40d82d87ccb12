/*
 * Loads one order's detail by querying mineHeyGroupDetailUrl with the order id and sends the
 * outcome into the view model's live data. A successful request is parsed as
 * HeyGroupOrderDetailEntity; only code "00000" posts its data to orderDetailData, while any other
 * code or a failed request goes to generalError.
 */
package com.dortalor.tuanpin.viewmodel

import app.coroutine.LaunchScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HeyGroupOrderDetailEntity
import com.dortalor.tuanpin.utils.JsonParser

class OrderDetailLoader(
    private val orderId: String,
    private val vm: HeyGroupVM
) {

    suspend fun LaunchScope.load() {
        val params = mapOf("orderId" to orderId)

        val response = ApiRequester.requestResult {
            HttpHelper.getQuery(ApiUrls.mineHeyGroupDetailUrl, params)
        }

        when (response) {
            is DataResult.Success -> {
                // The cast assumes a successful result always carries the body as a String.
                val responseData =
                    JsonParser.fromReqJson(response.result as String, HeyGroupOrderDetailEntity::class.java)

                // A null parse result also fails this check, so it is reported as error 1001 with
                // a null message.
                if ("00000" == responseData?.code) {
                    vm.orderDetailData.postValue(responseData?.data)
                } else {
                    vm.generalError.postValue(DataResult.Error("1001", responseData?.msg))
                }
            }

            is DataResult.Error -> {
                vm.generalError.postValue(response)
            }
        }
    }
}
