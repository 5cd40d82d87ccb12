/*
 * Fetches normal-goods data and submits orders, with each public method launching a coroutine on
 * the IO dispatcher in viewModelScope. Every call wraps an HttpHelper request in
 * ApiRequester.requestResult and parses the returned string with JsonParser. The parsed payload is
 * posted to its own LiveData only when the response code is "00000". A transport error, a null
 * parse result or any other code goes to the inherited generalError instead, so observers should
 * watch it alongside the data fields. Calls may overlap; each posts independently, so whichever
 * finishes last sets the value.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.NormalCommitEntity
import com.dortalor.tuanpin.entity.NormalGoodsClassifyEntity
import com.dortalor.tuanpin.entity.NormalGoodsDetailEntity
import com.dortalor.tuanpin.entity.NormalGoodsListEntity
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper
import app.session.ApiUrls

class NormalGoodsVM : GoodsDetailVM() {

    /**
     * Holds only the most recently loaded page, replaced on every loadGoodsList result.
     */
    val goodsList = MutableLiveData<List<NormalGoodsListEntity>>()
    val classifyList = MutableLiveData<List<NormalGoodsClassifyEntity>>()
    val goodsDetail = MutableLiveData<NormalGoodsDetailEntity>()
    val commitResult = MutableLiveData<NormalCommitEntity>()

    //提交订单
    fun commitOrder(addressId: String?, ngId: String?, remark: String?) {
        // postValue is used throughout because these coroutines run off the main thread, where
        // setValue is not allowed.
        viewModelScope.launch(Dispatchers.IO) {
            // Postage id and order postage are always sent as 0, and a null addressId, ngId or
            // remark still goes into the map as a null value.
            val params = mapOf("addressId" to addressId, "postageId" to 0, "orderPostage" to 0, "ngId" to ngId, "remark" to remark)
            when (val result = ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.normalGoodsCommitOrderUrl, params) }) {
                is DataResult.Success -> {
                    JsonParser.fromReqJson(result.result as String, NormalCommitEntity::class.java).let {
                        // A null parse result and a non-"00000" code take the same branch; for a
                        // null result the posted message is null as well.
                        if (it != null && it.code == "00000") {
                            commitResult.postValue(it.data)
                        } else {
                            // The error built here always carries code "1001", whatever code the
                            // server returned.
                            generalError.postValue(DataResult.Error("1001", it?.msg))
                        }
                    }
                }
                is DataResult.Error -> {
                    // Errors from ApiRequester are forwarded unchanged, keeping their own code and
                    // message.
                    generalError.postValue(result)
                }
            }
        }
    }

    //获取普通商品分类列表
    fun loadClassifyList() {
        viewModelScope.launch(Dispatchers.IO) {
            val params = mapOf("classifyType" to "NORMAL_GOODS")
            when (val result = ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.classifyListUrl, params) }) {
                is DataResult.Success -> {
                    // The array parser is used because the classify endpoint returns a list in
                    // data.
                    JsonParser.fromReqJsonArray(result.result as String, NormalGoodsClassifyEntity::class.java).let {
                        if (it != null && it.code == "00000") {
                            classifyList.postValue(it.data)
                        } else {
                            generalError.postValue(DataResult.Error("1001", it?.msg))
                        }
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

    //获取普通商品详情
    fun loadGoodsDetail(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The id is sent as a single path segment through getPath, not in a request body.
            val params = listOf(id)
            when (val result = ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.normalGoodsDetailUrl, params) }) {
                is DataResult.Success -> {
                    JsonParser.fromReqJson(result.result as String, NormalGoodsDetailEntity::class.java).let {
                        if (it != null && it.code == "00000") {
                            goodsDetail.postValue(it.data)
                        } else {
                            generalError.postValue(DataResult.Error("1001", it?.msg))
                        }
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

    //获取普通商品列表
    fun loadGoodsList(page: Int, classifyId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Page size is fixed at 15, and a null classifyId is sent as a null value.
            val params = mapOf("page" to page, "size" to 15, "classifyId" to classifyId)
            when (val result = ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.normalGoodsListUrl, params) }) {
                is DataResult.Success -> {
                    // Only this page's items are posted, so any appending of earlier pages is left
                    // to the observer.
                    JsonParser.fromReqPagingJsonArray(result.result as String, NormalGoodsListEntity::class.java).let {
                        if (it != null && it.code == "00000") {
                            goodsList.postValue(it.data)
                        } else {
                            generalError.postValue(DataResult.Error("1001", it?.msg))
                        }
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

}
