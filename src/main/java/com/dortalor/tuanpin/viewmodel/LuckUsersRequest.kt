/*
 * Requests heyGroupLuckyGuyUrl with heyId appended as a trailing path segment and returns the raw
 * response unparsed.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

class LuckUsersRequest(private val heyId: String) {

    suspend operator fun invoke(): Response {
        return HttpHelper.getPath("${ApiUrls.heyGroupLuckyGuyUrl}/$heyId")
    }
}
