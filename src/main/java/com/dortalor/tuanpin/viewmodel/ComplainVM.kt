/*
 * Submits a complaint and loads complaint history, each on a coroutine in viewModelScope using the
 * io dispatcher. Each call wraps its HTTP request in ApiRequester and parses a Success body as
 * JSON. Only a "00000" result reaches its LiveData; every other outcome goes to the inherited
 * generalError, so observers need to watch both.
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
import com.dortalor.tuanpin.entity.ComplainHistoryEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser

class ComplainVM : BaseVM() {
    /**
     * Holds the parsed reply of a successful submission. postValue is used because updates are
     * made from the io dispatcher, off the main thread.
     */
    val apiResultLiveData = MutableLiveData<ApiResult>()
    val historyLiveData = MutableLiveData<List<ComplainHistoryEntity>>()

    fun submitComplain(content: String, contentIcon: String?, contentIconSuffix: String?, realName: String, contactWay: String) {
        launchScope(viewModelScope, DispatcherProvider.io()) {
            // contentIcon and contentIconSuffix may be null, and they go into the request map
            // unchanged.
            val params = mapOf(
                "content" to content,
                "contentIcon" to contentIcon,
                "contentIconSuffix" to contentIconSuffix,
                "realName" to realName,
                "contactWay" to contactWay
            )
            when (val result = ApiRequester.requestResult { HttpHelper.postEscapedJson(ApiUrls.feedbackUrl, params) }) {
                is DataResult.Success -> {
                    val entity = JsonParser.fromJson(result.result as String, ApiResult::class.java)
                    // If parsing returns null, this check fails too, so the error is posted with
                    // the fixed code "1001" and a null message.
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

    fun loadComplainHistory() {
        launchScope(viewModelScope, DispatcherProvider.io()) {
            when (val result = ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.feedbackPageUrl) }) {
                is DataResult.Success -> {
                    // Casts the Success payload to a String, then parses it as an array reply;
                    // only its data list is posted when the code is "00000".
                    val entity = JsonParser.fromReqJsonArray(result.result as String, ComplainHistoryEntity::class.java)
                    if ("00000" == entity?.code)
                        historyLiveData.postValue(entity.data)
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
