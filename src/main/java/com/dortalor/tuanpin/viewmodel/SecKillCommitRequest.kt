/*
 * Packages a JSON POST of params to the seckill order commit URL as a suspend function that sends
 * only when invoked.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response
import java.io.Serializable

internal class SecKillCommitRequest(private val params: Map<String, Serializable?>): suspend () -> Response {
    override suspend fun invoke(): Response {
        return HttpHelper.postJson(ApiUrls.seckillOrderCommitUrl, params)
    }

}
