/*
 * Runs order payments and payment-status queries off the main thread and publishes the outcomes as
 * LiveData. Each call launches a coroutine on the IO dispatcher in viewModelScope and sends one
 * HTTP request through ApiRequester and HttpHelper. It then parses the JSON reply into an entity
 * and checks its code. A code of "00000" posts the entity's data to payResult or payCheck. Any
 * other code, or a failed request, is posted to confirmError, which is inherited from BaseVM.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.PayCheckEntity
import com.dortalor.tuanpin.entity.PayResultEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper
import app.session.ApiUrls

class PayVM : BaseVM() {
    private val _payResult = MutableLiveData<PayResultEntity>()
    val payResult: MutableLiveData<PayResultEntity> = _payResult

    private val _payCheck = MutableLiveData<PayCheckEntity>()
    val payCheck: MutableLiveData<PayCheckEntity> = _payCheck


    /**
     * 发起支付请求
     * @param pointDeduct 是否使用积分抵扣
     * @param orderCode 订单号
     * @param payWay 支付方式
     */
    fun pay(pointDeduct: Boolean, orderTypeEnum: OrderTypeEnum, orderCode: String, payWay: PayWayEnum?, paidPwd: String? = "") {
        // The block runs on an IO thread, which is why every LiveData update below uses postValue
        // rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            // paidPwd defaults to an empty string, and payPlatform is null when payWay is null.
            val params = mapOf(
                "pointDeduct" to pointDeduct,
                "orderCode" to orderCode, "payPlatform" to payWay?.name, "paidPwd" to paidPwd
            )
            // This when is used as an expression without an else branch, so a new OrderTypeEnum
            // constant will not compile until it gets a URL here.
            val payUrl = when(orderTypeEnum) {
                OrderTypeEnum.ORDINARY -> ApiUrls.normalOrderPayUrl
                OrderTypeEnum.SEC_KILL -> ApiUrls.seckillOrderPayUrl
                OrderTypeEnum.HEY_GROUP -> ApiUrls.mineHeyGroupPayUrl
                OrderTypeEnum.POINT_MALL -> ApiUrls.pointGoodsPayUrl
            }
            when (val result = ApiRequester.requestResult { HttpHelper.postJson(payUrl, params) }) {
                is DataResult.Success -> {
                    val orderEntity =
                        JsonParser.fromReqJson(result.result, PayResultEntity::class.java)
                    // A null parse result also falls into the else branch, which posts code "1001"
                    // with a null message.
                    if (orderEntity?.code == "00000") {
                        _payResult.postValue(orderEntity?.data)
                    } else {
                        confirmError.postValue(DataResult.Error("1001", orderEntity?.msg))
                    }
                }

                is DataResult.Error -> {
                    // Request failures are forwarded unchanged and keep their own code instead of
                    // "1001".
                    confirmError.postValue(result)
                }
            }
        }

    }

    /**
     * 查询订单支付状态
     */
    fun checkPay(orderCode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = mapOf("orderCode" to orderCode)
            // The status query sends orderCode as GET query parameters, unlike pay, which posts a
            // JSON body.
            when (val result =
                ApiRequester.requestResult { HttpHelper.getQuery(ApiUrls.paymentInfoUrl, params) }) {
                is DataResult.Success -> {
                    val orderEntity =
                        JsonParser.fromReqJson(result.result, PayCheckEntity::class.java)
                    if (orderEntity?.code == "00000") {
                        _payCheck.postValue(orderEntity?.data)
                    } else {
                        confirmError.postValue(DataResult.Error("1001", orderEntity?.msg))
                    }
                }

                is DataResult.Error -> {
                    confirmError.postValue(result)
                }
            }
        }
    }
}
