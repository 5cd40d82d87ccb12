/*
 * Loads and updates the user's withdrawal bank details and publishes the outcome through LiveData.
 * Both methods run their request on Dispatchers.IO in viewModelScope, so the work is cancelled
 * with the view model, and they publish with postValue because they run off the main thread. A
 * response counts as successful only when its decoded code equals "00000". Any other code, or a
 * body that fails to decode, is posted to generalError as code "1001", and Error results from
 * ApiRequester are forwarded unchanged.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.DrawMoneyInfoEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BankCardInfoVM : BaseVM() {

    /**
     * Set only after a successful fetchBankInfo; it receives null if the envelope carried no data.
     */
    val bankCardInfo = MutableLiveData<DrawMoneyInfoEntity>()
    val bankInfoResult = MutableLiveData<String>()

    fun fetchBankInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.drawingInfoUrl)

            }
            when (result) {
                is DataResult.Success -> {
                    val res = JsonParser.fromReqJson(
                        result.result,
                        DrawMoneyInfoEntity::class.java
                    )
                    // If decoding failed, res is null and this comparison is false, so an error
                    // with a null message is posted.
                    if ("00000" == res?.code) {
                        bankCardInfo.postValue(res?.data)
                    } else {
                        generalError.postValue(DataResult.Error("1001", res?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
                else -> {}
            }
        }
    }

    fun setBankInfo(
        verifyCode: String,
        userBankName: String,
        userBankAccount: String,
        userBankLocation: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = mapOf(
                "verifyCode" to verifyCode,
                "userBankName" to userBankName,
                "userBankAccount" to userBankAccount,
                "userBankLocation" to userBankLocation
            )
            val result = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.editBankInfoUrl, params)
            }
            when (result) {
                is DataResult.Success -> {
                    val res = JsonParser.fromReqJson(
                        result.result,
                        ApiResult::class.java
                    )
                    if ("00000" == res?.code) {
                        // On success only the server's message is exposed, not any payload.
                        bankInfoResult.postValue(res?.msg)
                    } else {
                        generalError.postValue(DataResult.Error("1001", res?.msg))
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
                else -> {}
            }
        }
    }
}
