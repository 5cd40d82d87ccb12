/*
 * Loads blind boxes and opens one on the IO dispatcher in viewModelScope, reporting outcomes
 * through LiveData fields. Each method follows the same path: ApiRequester wraps the HTTP call
 * into a DataResult, JsonParser parses a Success body, and the parsed code picks between a success
 * LiveData and an error LiveData. Transport errors are forwarded unchanged, while server
 * rejections become an Error with code "1001" and the server's msg. postValue is used because the
 * work runs off the main thread.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import kotlinx.coroutines.launch
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.BlindBoxEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser

class BlindVM : BaseVM() {
    val blindBoxes = MutableLiveData<List<BlindBoxEntity>>()
    val blindBox = MutableLiveData<BlindBoxEntity>()

    val openResult = MutableLiveData<ApiResult?>()
    val error = MutableLiveData<DataResult.Error>()
    val listError = MutableLiveData<DataResult.Error>()

    /**
     * blindId goes into the query through a string template, so a null id is sent as the text
     * "null".
     */
    fun fetchBlindBox(blindId: String?) {
        viewModelScope.launch(DispatcherProvider.IO) {
            val result = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.blindsUrl + "?blindId=$blindId")
            }
            if (result is DataResult.Success) {
                val data =
                    JsonParser.fromReqJsonArray(result.result, BlindBoxEntity::class.java)
                // "00000" is the server's success code
                if ("00000" == data?.code) {
                    // Only the first element of the parsed array is kept; an empty or absent list
                    // posts null.
                    blindBox.postValue(data.data?.firstOrNull())
                } else {
                    error.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                error.postValue(result)
            }
        }
    }

    fun loadBlindBoxList() {
        viewModelScope.launch(DispatcherProvider.IO) {
            val result = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.blindsUrl)
            }
            if (result is DataResult.Success) {
                val data =
                    JsonParser.fromReqJsonArray(result.result, BlindBoxEntity::class.java)
                if ("00000" == data?.code) {
                    blindBoxes.postValue(data.data)
                } else {
                    listError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                // List failures go to listError rather than error, so observers of fetchBlindBox
                // are not told about a failed list load.
                listError.postValue(result)
            }
        }
    }

    fun openBlindBox(orderId: String) {
        viewModelScope.launch(DispatcherProvider.IO) {
            val result = ApiRequester.requestResult {
                // This is a PUT with no body; the order is identified only by the query parameter.
                HttpHelper.putJson(ApiUrls.blindBoxTurnOnUrl + "?orderId=" + orderId, null)
            }
            if (result is DataResult.Success) {
                val data =
                    JsonParser.fromJson(result.result, ApiResult::class.java)
                if ("00000" == data?.code) {
                    openResult.postValue(data)
                } else {
                    confirmError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                confirmError.postValue(result)
            }
        }
    }

}
