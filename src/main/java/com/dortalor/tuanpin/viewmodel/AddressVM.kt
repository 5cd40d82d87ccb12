/*
 * Keeps a user's address book in step with the server through four actions: list, save (add or
 * edit), set default and delete. Each action launches a coroutine on Dispatchers.IO in
 * viewModelScope, runs its HttpHelper call inside ApiRequester.requestResult and branches on the
 * DataResult it gets back. A successful body is parsed as JSON and accepted only when its code is
 * "00000", and the parsed result then goes to that action's own LiveData. Any other code, an
 * unparsed body or a failed request is posted to the inherited generalError, so screens must
 * observe both. postValue is used because the work runs off the main thread.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper

class AddressVM : BaseVM() {

    /**
     * Each of these four receives only accepted results and nothing on failure, so an observer
     * sees no change when a call fails.
     */
    val addressList = MutableLiveData<List<AddressEntity>>()
    val saveResult = MutableLiveData<ApiResult>()
    val setDefaultResult = MutableLiveData<ApiResult>()
    val deleteResult = MutableLiveData<ApiResult>()

    fun loadAddressList() {
        viewModelScope.launch(Dispatchers.IO) {
            val res = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.addressListUrl)
            }
            when (res) {
                is DataResult.Success -> {
                    // The body is read as a JSON array response of AddressEntity, and the list in
                    // its data field is what observers of addressList receive.
                    val entity = JsonParser.fromReqJsonArray(res.result as String, AddressEntity::class.java)
                    if (entity != null && "00000" == entity.code) {
                        addressList.postValue(entity.data)
                    } else {
                        // When parsing gave null, the posted error still has code "1001" but a
                        // null message.
                        generalError.postValue(DataResult.Error("1001", entity?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(res)
            }
        }
    }

    fun saveAddress(type: String, addressLabel: String?, addressName: String?, addressPhone: String?,
                    addressSex: String?, addressDistrict: String?, addressDetail: String?, addressDefault: Boolean, addressId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the exact string "ADD" picks the add URL and a POST; any other type, such as
            // "EDIT", picks the edit URL and a PUT with the same body map.
            val url = if (type == "ADD") ApiUrls.addressAddUrl else ApiUrls.addressEditUrl
            val params = mapOf(
                "addressLabel" to addressLabel,
                "addressName" to addressName,
                "addressPhone" to addressPhone,
                "addressSex" to addressSex,
                "addressDistrict" to addressDistrict,
                "addressDetail" to addressDetail,
                "addressDefault" to addressDefault,
                "addressId" to (addressId ?: "")
            )
            val res = ApiRequester.requestResult {
                if (type == "ADD") HttpHelper.postJson(url, params) else HttpHelper.putJson(url, params)
            }
            when (res) {
                is DataResult.Success -> {
                    val entity = JsonParser.fromJson(res.result as String, ApiResult::class.java)
                    if (entity != null && "00000" == entity.code) {
                        saveResult.postValue(entity)
                    } else {
                        generalError.postValue(DataResult.Error("1001", entity?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(res)
            }
        }
    }

    /**
     * Sends a PUT to addressUrl with no body map; on success the parsed ApiResult arrives in
     * setDefaultResult.
     */
    fun setDefaultAddress(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The id travels in the third argument of putJson, with no body map.
            val params = mutableListOf(id)
            val res = ApiRequester.requestResult {
                HttpHelper.putJson(ApiUrls.addressUrl, null, params)
            }
            when (res) {
                is DataResult.Success -> {
                    val entity = JsonParser.fromJson(res.result as String, ApiResult::class.java)
                    if (entity != null && "00000" == entity.code) {
                        setDefaultResult.postValue(entity)
                    } else {
                        generalError.postValue(DataResult.Error("1001", entity?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(res)
            }
        }
    }

    fun deleteAddress(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The id goes to the server only as the addressId query parameter, and the DELETE
            // carries no body.
            val url = "${ApiUrls.addressDeleteUrl}?addressId=$id"
            val res = ApiRequester.requestResult {
                HttpHelper.deleteJson(url, null)
            }
            when (res) {
                is DataResult.Success -> {
                    val entity = JsonParser.fromJson(res.result as String, ApiResult::class.java)
                    if (entity != null && "00000" == entity.code) {
                        deleteResult.postValue(entity)
                    } else {
                        generalError.postValue(DataResult.Error("1001", entity?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(res)
            }
        }
    }
}
