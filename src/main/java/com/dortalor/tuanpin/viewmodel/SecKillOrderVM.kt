/*
 * Drives the seckill order screens: each public method launches a coroutine on the IO dispatcher,
 * makes one HTTP call through ApiRequester.requestResult, parses the body with JsonParser and
 * posts the outcome to LiveData. A response counts as successful only when its code equals
 * "00000"; any other code, or a null parse result, becomes a DataResult.Error with errorCode
 * "1001" and the server's msg. Action calls (cancelling, applying for or cancelling after-sale,
 * redirect) report failures on confirmError, while data loads report them on generalError, both
 * inherited from BaseVM. The methods share no state beyond these LiveData fields, so overlapping
 * calls post in whatever order their requests finish.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillOrderDetailEntity
import com.dortalor.tuanpin.entity.SecKillOrderListEntity
import com.dortalor.tuanpin.entity.SecKillOrderRedirectEntity
import com.dortalor.tuanpin.entity.SecKillSaleAfterDetailEntity
import com.dortalor.tuanpin.entity.SecKillSaleAfterPriceEntity
import com.dortalor.tuanpin.entity.enums.SecKillOrderStatus
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SecKillOrderVM : BaseVM() {

    /**
     * Holds only the most recent page from loadOrderList; each call replaces the value rather than
     * appending, and it is nullable because the parsed page data may be absent.
     */
    val orderList = MutableLiveData<List<SecKillOrderListEntity>?>()
    val orderDetail = MutableLiveData<SecKillOrderDetailEntity>()
    /**
     * Receives the whole ApiResult only on a "00000" code; observers of this field see nothing on
     * failure, which arrives on confirmError instead.
     */
    val cancelResult = MutableLiveData<ApiResult>()
    val batchAfterSaleResult = MutableLiveData<ApiResult?>()
    val afterSaleDetail = MutableLiveData<SecKillSaleAfterDetailEntity?>()
    val cancelAfterSaleResult = MutableLiveData<ApiResult>()
    val afterSalePrice = MutableLiveData<SecKillSaleAfterPriceEntity?>()
    val redirect = MutableLiveData<SecKillOrderRedirectEntity>()

    /**
     * Posts a null body to seckillOrdersAltUrl + "/{orderId}/cancel"; a null orderId is
     * interpolated as the text "null", giving a path ending in "/null/cancel".
     */
    fun cancelOrder(orderId: String?) {
        // Work runs off the main thread, so every result below uses postValue, which hands the
        // value to the main thread, instead of setValue.
        viewModelScope.launch(Dispatchers.IO) {
            val ud = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.seckillOrdersAltUrl + "/${orderId}/cancel", null)
            }
            // Only Success and Error are handled; any other DataResult subtype falls into the
            // empty else branch and posts nothing.
            when (ud) {
                is DataResult.Success -> {
                    val r = JsonParser.fromJson(ud.result, ApiResult::class.java)
                    // With the literal on the left and r?.code on the right, a null r compares as
                    // false, so an unparsable body takes the error branch with a null
                    // errorMessage.
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.cancelResult.postValue(r)
                    } else {
                        // The server's own code is not forwarded; observers can only tell server
                        // rejections apart by the fixed "1001" and the msg text.
                        this@SecKillOrderVM.confirmError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    // Transport-level errors from requestResult are passed on unchanged.
                    this@SecKillOrderVM.confirmError.postValue(ud)
                }
                else -> {}
            }
        }
    }



    /**
     * Applies for after-sale on several orders in one request; cancelAfterSale is the per-order
     * counterpart that reports on cancelAfterSaleResult.
     */
    fun batchAfterSale(orderIds: List<String>?, oasType: Int?, oasReason:String?, oasRemark:String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // All four keys are always present in the body map even when an argument is null, e.g.
            // orderIds ["a","b"], oasType 1 and a null oasRemark still yields a map with four
            // entries.
            val dataObj = mapOf(
                "orderIds" to orderIds, "oasType" to oasType,
                "oasReason" to oasReason, "oasRemark" to oasRemark
            )
            val ud = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.batchApplyAfterSaleUrl, dataObj)
            }
            when (ud) {
                is DataResult.Success -> {
                    val r = JsonParser.fromJson(ud.result, ApiResult::class.java)
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.batchAfterSaleResult.postValue(r)
                    } else {
                        this@SecKillOrderVM.confirmError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    this@SecKillOrderVM.confirmError.postValue(ud)
                }
                else -> {}
            }
        }
    }

    /**
     * Issues a GET to seckillOrdersMoreUrl + "/{orderId}/cancelOrderAfterSale" and reports exactly
     * as cancelOrder does, but through cancelAfterSaleResult.
     */
    fun cancelAfterSale(orderId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val ud = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.seckillOrdersMoreUrl + "/$orderId/cancelOrderAfterSale")
            }
            when (ud) {
                is DataResult.Success -> {
                    val r = JsonParser.fromJson(ud.result, ApiResult::class.java)
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.cancelAfterSaleResult.postValue(r)
                    } else {
                        this@SecKillOrderVM.confirmError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    this@SecKillOrderVM.confirmError.postValue(ud)
                }
                else -> {}
            }
        }
    }


    /**
     * Unlike the action methods, posts only the unwrapped data of the parsed response, and
     * failures go to generalError.
     */
    fun loadOrderDetail(orderId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val ud = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.seckillOrdersCopyUrl + "/$orderId")
            }
            when (ud) {
                is DataResult.Success -> {
                    // fromReqJson yields a wrapper holding code, msg and data; only data reaches
                    // orderDetail.
                    val r = JsonParser.fromReqJson<SecKillOrderDetailEntity>(
                        ud.result,
                        SecKillOrderDetailEntity::class.java
                    )
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.orderDetail.postValue(r.data)
                    } else {
                        this@SecKillOrderVM.generalError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    this@SecKillOrderVM.generalError.postValue(ud)
                }
                else -> {}
            }
        }
    }

    /**
     * Fetches the after-sale record for one order from seckillOrdersExtraUrl +
     * "/{orderId}/aftersale" and posts its data to afterSaleDetail.
     */
    fun loadAfterSaleDetail(orderId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val ud = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.seckillOrdersExtraUrl + "/$orderId/aftersale")
            }
            when (ud) {
                is DataResult.Success -> {
                    val r = JsonParser.fromReqJson<SecKillSaleAfterDetailEntity>(
                        ud.result,
                        SecKillSaleAfterDetailEntity::class.java
                    )
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.afterSaleDetail.postValue(r.data)
                    } else {
                        this@SecKillOrderVM.generalError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    this@SecKillOrderVM.generalError.postValue(ud)
                }
                else -> {}
            }
        }
    }

    /**
     * Fetches the after-sale price for one order from priceTransferByOrderUrl + "/{orderId}"; a
     * null data field is posted as null.
     */
    fun loadAfterSalePrice(orderId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val ud = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.priceTransferByOrderUrl + "/$orderId")
            }
            when (ud) {
                is DataResult.Success -> {
                    val r = JsonParser.fromReqJson<SecKillSaleAfterPriceEntity>(
                        ud.result,
                        SecKillSaleAfterPriceEntity::class.java
                    )
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.afterSalePrice.postValue(r.data)
                    } else {
                        this@SecKillOrderVM.generalError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    this@SecKillOrderVM.generalError.postValue(ud)
                }
                else -> {}
            }
        }
    }

    /**
     * Page size is fixed at 15; page.toString() on a null page sends the text "null" as the page
     * parameter.
     */
    fun loadOrderList(page: Int?, status: SecKillOrderStatus?) {
        viewModelScope.launch(Dispatchers.IO) {
            val paramMap = mutableMapOf(
                "page" to page.toString(), "size" to 15.toString()
            )
            // The status filter is added only when its value is non-blank, so a null status or
            // blank value requests every status; for page 2 and a value "3" the query is page=2,
            // size=15, orderStatus=3.
            status?.value?.let {
                if (it.isNotBlank()) {
                    paramMap["orderStatus"] = it
                }
            }
            val ud = ApiRequester.requestResult {
                HttpHelper.getQuery(ApiUrls.seckillOrdersUrl, paramMap)
            }
            when (ud) {
                is DataResult.Success -> {
                    // The paging parser returns a wrapper whose data is the list of entries for
                    // this page, which is what orderList receives.
                    val r = JsonParser.fromReqPagingJsonArray<SecKillOrderListEntity>(
                        ud.result,
                        SecKillOrderListEntity::class.java
                    )
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.orderList.postValue(r.data)
                    } else {
                        this@SecKillOrderVM.generalError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    this@SecKillOrderVM.generalError.postValue(ud)
                }
                else -> {}
            }
        }
    }

    /**
     * Takes non-null ids, so the query never carries the text "null"; although it loads data, its
     * failures go to confirmError like the action methods.
     */
    fun loadRedirect(sessionId: String, goodsId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val paramMap = mutableMapOf(
                "sessionId" to sessionId, "goodsId" to goodsId
            )
            val ud = ApiRequester.requestResult {
                // Both ids are sent as query parameters to seckillActRedirectUrl, and a successful
                // result's data is posted to redirect.
                HttpHelper.getQuery(ApiUrls.seckillActRedirectUrl, paramMap)
            }
            when (ud) {
                is DataResult.Success -> {
                    val r = JsonParser.fromReqJson<SecKillOrderRedirectEntity>(
                        ud.result,
                        SecKillOrderRedirectEntity::class.java
                    )
                    if ("00000" == r?.code) {
                        this@SecKillOrderVM.redirect.postValue(r.data)
                    } else {
                        this@SecKillOrderVM.confirmError.postValue(
                            DataResult.Error(
                                errorCode = "1001",
                                errorMessage = r?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    this@SecKillOrderVM.confirmError.postValue(ud)
                }
                else -> {}
            }
        }
    }
}
