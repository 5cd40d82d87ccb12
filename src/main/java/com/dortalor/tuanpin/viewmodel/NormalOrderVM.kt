/*
 * A view model that loads a page of orders, loads one order's detail, and cancels an order, each
 * in a coroutine on the IO dispatcher tied to viewModelScope. Every request wraps an HttpHelper
 * call in ApiRequester.requestResult. A Success body is parsed by JsonParser and accepted only
 * when its code is "00000", then posted to the matching LiveData. A missing parse or any other
 * code posts DataResult.Error with code "1001" and the server message, and transport errors are
 * posted unchanged. List and detail failures go to the inherited generalError, cancel failures to
 * confirmError, all via postValue because the work runs off the main thread.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.NormalOrderDetailEntity
import com.dortalor.tuanpin.entity.NormalOrderListEntity
import com.dortalor.tuanpin.entity.enums.NormalOrderStatus
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper
import app.session.ApiUrls

class NormalOrderVM: BaseVM() {
    /**
     * Each successful load replaces the whole value with that page's items; nothing here appends
     * pages.
     */
    val orderListLiveData = MutableLiveData<MutableList<NormalOrderListEntity>>()
    val orderDetailLiveData = MutableLiveData<NormalOrderDetailEntity>()
    //订单取消验证信息
    val apiResultLiveData = MutableLiveData<ApiResult>()

    fun loadOrderList(page: Int, orderStatus: NormalOrderStatus, orderType: OrderTypeEnum){
        viewModelScope.launch(Dispatchers.IO) {
            // Page size is fixed at 15; the status is sent by its value, the type by its enum
            // constant name.
            val params = mapOf("page" to page, "size" to 15,
                "orderStatus" to orderStatus.value, "orderType" to orderType.name)
            val url = ApiUrls.ordersUrl
            when (val result= ApiRequester.requestResult { HttpHelper.postJson(url, params)}) {
                is DataResult.Success -> {
                    val orders =
                        JsonParser.fromReqPagingJsonArray(result.result, NormalOrderListEntity::class.java)
                    if (orders != null && orders.code == "00000") {
                        // A response with null data posts null rather than an empty list.
                        orderListLiveData.postValue(orders.data?.toMutableList())
                    }else{
                        generalError.postValue(DataResult.Error("1001", orders?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(result)
            }

        }
    }

    fun loadOrderDetail(orderId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val url = ApiUrls.pointGoodsOrderAltUrl
            // The order id is passed as the only path argument.
            when (val result= ApiRequester.requestResult { HttpHelper.getPath(url, listOf(orderId)) }) {
                is DataResult.Success -> {
                    val order = JsonParser.fromReqJson(result.result, NormalOrderDetailEntity::class.java)
                    if (order != null && order.code == "00000") {
                        orderDetailLiveData.postValue(order.data)
                    }else{
                        generalError.postValue(DataResult.Error("1001", order?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(result)
            }

        }
    }

    /**
     * 取消订单
     */
    fun cancelOrder(orderId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // The id travels as a query parameter and the PUT carries no body.
            val url = ApiUrls.normalGoodsCancelUrl + "?orderId=$orderId"
            when (val result= ApiRequester.requestResult { HttpHelper.putJson(url, null) }) {
                is DataResult.Success -> {
                    // Parsed as a bare ApiResult, since only its code and msg are checked.
                    val ret = JsonParser.fromJson(result.result, ApiResult::class.java)
                    if(ret!=null && ret.code== "00000"){
                        apiResultLiveData.postValue(ret)
                    }else {
                        confirmError.postValue(DataResult.Error("1001", ret?.msg))
                    }
                }
                is DataResult.Error -> confirmError.postValue(result)
            }
        }
    }
}
