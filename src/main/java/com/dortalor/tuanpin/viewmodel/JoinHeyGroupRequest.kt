package com.dortalor.tuanpin.viewmodel

import api.UrlPaths
import network.HttpHelper
import okhttp3.Response

class JoinHeyGroupRequest(private val heyId: String) {

    /**
     * Appends heyId as the final path segment and returns the raw response unparsed.
     */
    suspend fun fetch(): Response {
        return HttpHelper.get("${UrlPaths.HEY_GROUP_JOIN}/$heyId")
    }

}
