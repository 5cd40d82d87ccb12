/*
 * Loads the mine account off the main thread and publishes the outcome through LiveData. A
 * successful response is parsed as JSON: code "00000" posts its data to accountData2, while any
 * other code or a request error goes to generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.coroutine.launchScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.MineAccountEntity
import com.dortalor.tuanpin.utils.JsonParser

class MineVM : BaseVM() {
    val accountData2 = MutableLiveData<MineAccountEntity>()

    fun loadAccount() {
        launchScope(viewModelScope, DispatcherProvider.io()) {
            when (val result = ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.mineAccountUrl) }) {
                is DataResult.Success<*> -> {
                    val re =
                        JsonParser.fromReqJson((result.result as String), MineAccountEntity::class.java)
                    // With the literal on the left, a null parse result fails the check and takes
                    // the error branch instead of throwing.
                    if ("00000" == re?.code) {
                        accountData2.postValue(re.data)
                    } else {
                        // Server-side failures are reported as code "1001" carrying the response's
                        // message, which may be null.
                        generalError.postValue(DataResult.Error("1001", re?.msg))
                    }
                }

                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }
}
