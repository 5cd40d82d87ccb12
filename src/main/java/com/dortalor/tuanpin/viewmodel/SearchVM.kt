/*
 * Backs a goods search screen with LiveData for hot keywords, history keywords, results and a
 * pending keyword. search sends the keyword as a query, parses the JSON array reply, and posts
 * either the results or an error to generalError from BaseVM. Every update uses postValue, so it
 * can be made from background threads.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SearchEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchVM : BaseVM() {

    /**热门搜索词语*/
    val hotKeywords: MutableLiveData<List<String>> = MutableLiveData()
    /**历史搜索词语*/
    val historyKeywords: MutableLiveData<List<String>> = MutableLiveData()
    /** 搜索结果*/
    val searchResults: MutableLiveData<List<SearchEntity>> = MutableLiveData()

    /**等待搜索的词汇*/
    val pendingKeyword: MutableLiveData<String> = MutableLiveData()

    /**
     * 开始搜索
     */
    fun search(keyword: String?) {
        // The request runs on Dispatchers.IO within viewModelScope, so it is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // A null keyword is sent as an empty goodsName.
            val map = mapOf("goodsName" to (keyword ?: ""))
            val data = ApiRequester.requestResult {
                HttpHelper.getQuery(
                    ApiUrls.seckillGoodsSearchUrl, map
                )
            }
            when (data) {
                is DataResult.Success -> {
                    val reqResult =
                        JsonParser.fromReqJsonArray<SearchEntity>(
                            data.result as String,
                            SearchEntity::class.java
                        )
                    // Only the code "00000" counts as success; a null parse result goes to the
                    // else branch and posts a null message.
                    if ("00000" == reqResult?.code) {
                        searchResults.postValue(reqResult.data)
                    } else {
                        generalError.postValue(DataResult.Error("1001", reqResult?.msg))
                    }
                }
                is DataResult.Error -> generalError.postValue(data)
            }
        }
    }

    fun postKeyword(keyword: String) {
        pendingKeyword.postValue(keyword)
    }

}
