/*
 * Issues a GET with no query to seckillUrl/actId/times, deferred until invoked as a suspend
 * function.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

internal class SecKillTimesRequest(private val actId: String): suspend () -> Response {
    override suspend fun invoke(): Response {
        return HttpHelper.getQuery(ApiUrls.seckillUrl + "/" + actId + "/times", null)
    }

}
