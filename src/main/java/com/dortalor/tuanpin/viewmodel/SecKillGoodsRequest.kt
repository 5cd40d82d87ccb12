/*
 * Issues a GET with params as the query to seckillTopicActsUrl/saId/goods, sent only when invoked.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

internal class SecKillGoodsRequest(private val saId: String, private val params: Map<String, String>): suspend () -> Response {
    override suspend fun invoke(): Response {
        return HttpHelper.getQuery(ApiUrls.seckillTopicActsUrl + "/" + saId + "/goods", params)
    }

}
