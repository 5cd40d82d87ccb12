/*
 * Fetches a page of blind box records, loads the current blockchain address and submits a new one
 * with a payment password, each in a viewModelScope coroutine on the IO dispatcher. Each call goes
 * through ApiRequester.requestResult, parses a Success with JsonParser and posts a body with code
 * "00000" to its own LiveData. Any other code or a failed parse becomes DataResult.Error "1001"
 * with the server message, and a transport Error is passed on unchanged. Record failures go to the
 * inherited generalError, while address failures go to confirmError. The three calls share no
 * state and can run in any order.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.BlindBoxRecordEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ReqPagingResult
import com.dortalor.tuanpin.entity.ReqResult
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.launch
import app.network.HttpHelper
import kotlinx.coroutines.Dispatchers

class BlindBoxRecordVM : BaseVM() {
    private val recordsLiveData = MutableLiveData<List<BlindBoxRecordEntity>>()
    fun loadRecords(page: Int) {
        // postValue is needed because this block runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val params: MutableMap<String, String> = LinkedHashMap()
            params["page"] = page.toString()
            // Page size is fixed, and each result replaces the previous list rather than adding to
            // it.
            params["size"] = "15"
            val result = ApiRequester.requestResult { HttpHelper.getQuery(ApiUrls.blindOrderRecordPageUrl, params) }
            if (result is DataResult.Success) {
                val res: ReqPagingResult<List<BlindBoxRecordEntity>>? = JsonParser.fromReqPagingJsonArray(result.result, BlindBoxRecordEntity::class.java)
                // If parsing returns null, res?.msg is null too, so the error carries no message.
                if (null != res && res.code == "00000") {
                    recordsLiveData.postValue(res.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", res?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    /**
     * Returns the backing mutable instance, so observers could also post to it.
     */
    val records: MutableLiveData<List<BlindBoxRecordEntity>>
        get() = recordsLiveData
    private val chainAddressLiveData = MutableLiveData<String>()
    fun loadChainAddress() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.blockchainAddressUrl) }
            if (result is DataResult.Success) {
                val res: ReqResult<String>? = JsonParser.fromReqJson(result.result, String::class.java)
                if (null != res && res.code == "00000") {
                    chainAddressLiveData.postValue(res.data)
                } else {
                    // Posting null lets chainAddress observers see that the request finished even
                    // when no address came back.
                    chainAddressLiveData.postValue(null)
                    confirmError.postValue(DataResult.Error("1001", res?.msg))
                }
            } else if (result is DataResult.Error) {
                chainAddressLiveData.postValue(null)
                confirmError.postValue(result)
            }
        }
    }

    val chainAddress: MutableLiveData<String>
        get() = chainAddressLiveData
    private val setResultLiveData = MutableLiveData<String>()
    fun submitChainAddress(paidPwd: String, dobbyBlockChainAddress: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val params: MutableMap<String, String> = LinkedHashMap()
            params["paidPwd"] = paidPwd
            params["dobbyBlockChainAddress"] = dobbyBlockChainAddress
            val result = ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.blockchainAddressEditUrl, params) }
            if (result is DataResult.Success) {
                val res: ApiResult? = JsonParser.fromJson(result.result, ApiResult::class.java)
                if (null != res && res.code == "00000") {
                    // On success the server's msg, not any data, is what observers receive.
                    setResultLiveData.postValue(res.msg)
                } else {
                    confirmError.postValue(DataResult.Error("1001", res?.msg))
                }
            } else if (result is DataResult.Error) {
                confirmError.postValue(result)
            }
        }
    }

    val setResult: MutableLiveData<String>
        get() = setResultLiveData
}
