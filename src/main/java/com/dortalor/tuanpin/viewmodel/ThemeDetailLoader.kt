/*
 * Loads one page of a topic's acts by sending page and size query params through ThemeListRequest
 * inside ApiRequester.requestResult. It parses the paging array and posts entity.data to
 * vm.themeDetailList, or posts any failure to vm.generalError.
 */
package com.dortalor.tuanpin.viewmodel

import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillThemeDetailEntity
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester

// 主题列表加载器，负责请求执行与结果解析
class ThemeDetailLoader(
    private val page: Int,
    private val vm: SecKillVM,
    private val topicId: String
) {
    // 执行主题列表请求并回写结果
    suspend fun load() {
        // Page size is fixed at 15 and page is sent as a string, so page 2 yields {page: "2",
        // size: "15"}.
        val params = mapOf(
            "page" to page.toString(),
            "size" to "15"
        )
        val request = ThemeListRequest(topicId, params)
        when (val result = ApiRequester.requestResult { request.send() }) {
            is DataResult.Success -> {
                val entity = JsonParser.fromReqPagingJsonArray(result.result, SecKillThemeDetailEntity::class.java)
                if (entity?.code == "00000") {
                    vm.themeDetailList.postValue(entity.data)
                } else {
                    vm.generalError.postValue(DataResult.Error("1001", entity?.msg))
                }
            }

            is DataResult.Error -> vm.generalError.postValue(result)
        }
    }
}
