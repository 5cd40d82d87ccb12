/*
 * Sends a verification code and phone number to the edit-phone endpoint on an IO coroutine and
 * reports the outcome through LiveData. A reply that parses to code "00000" posts the server
 * message to messageData. Any other code, an unparsable reply or a failed request is posted to
 * generalError instead.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.launch
import app.network.HttpHelper
import kotlinx.coroutines.Dispatchers
import app.session.ApiUrls

class BindPhoneVM : BaseVM() {

    /**
     * Posted with postValue because the coroutine runs off the main thread.
     */
    val messageData = MutableLiveData<String>()

    fun bindPhone(verifyCode: String, phone: String) {

        viewModelScope.launch(Dispatchers.IO) {

            val params = mapOf<String, String>(
                Pair("verifyCode", verifyCode),
                Pair("phone", phone)
            )

            val result = ApiRequester.requestResult {
                HttpHelper.postJson(ApiUrls.editPhoneUrl, params)
            }

            if (result is DataResult.Success) {

                val apiResult = JsonParser.fromReqJson(
                    result.result as String, ApiResult::class.java
                )

                // Putting the literal first keeps a null parse result on the error branch.
                if ("00000" == apiResult?.code) {
                    messageData.postValue(apiResult?.msg)
                } else {
                    generalError.postValue(
                        DataResult.Error(
                            "1001",
                            apiResult?.msg
                        )
                    )
                }

            } else if (result is DataResult.Error) {

                generalError.postValue(result)

            }

        }

    }


}
