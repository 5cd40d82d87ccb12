/*
 * Fetches the default address on a background coroutine and publishes it through LiveData, sending
 * transport failures and non-success response codes to the generalError stream inherited from
 * BaseVM.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ReqResult
import com.dortalor.tuanpin.utils.JsonParser

import app.network.HttpHelper
import app.data.ApiRequester
import app.session.ApiUrls

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class GoodsDetailVM: BaseVM() {

    /**
     * Holds the parsed address; it can receive null when a success code arrives without data.
     */
    val addressLiveData = MutableLiveData<AddressEntity?>()

    // Loads the default address; "00000" marks a successful response.
    fun loadDefaultAddress() {
        // Runs on the IO dispatcher, so results go out with postValue rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.addressOneUrl) }) {
                is DataResult.Success -> {
                    val reqResult: ReqResult<AddressEntity>? =
                        JsonParser.fromReqJson(result.result, AddressEntity::class.java)
                    // A null parse result fails this check and falls into the error branch with a
                    // null message.
                    if ("00000" == reqResult?.code) {
                        addressLiveData.postValue(reqResult?.data)
                    } else {
                        // Wraps server-reported failures in a DataResult.Error so observers handle
                        // them the same way as transport errors.
                        generalError.postValue(
                            DataResult.Error(
                                "1001",
                                reqResult?.msg
                            )
                        )
                    }
                }
                is DataResult.Error -> {
                    // A transport-level failure is forwarded unchanged.
                    generalError.postValue(result)
                }
            }
        }

    }

}
