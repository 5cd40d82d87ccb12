/*
 * Requests to join the group heyId by adding it as the URL's last path segment.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper
import okhttp3.Response

class JoinHeyGroupRequest(private val heyId: String) {

    suspend fun fetch(): Response {
        return HttpHelper.getPath("${ApiUrls.heyGroupJoinUrl}/$heyId")
    }

}
