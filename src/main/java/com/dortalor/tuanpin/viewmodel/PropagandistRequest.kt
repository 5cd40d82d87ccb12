/*
 * Requests the fixed heyGroupIconUrl with no parameters and returns the raw response unparsed.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

class PropagandistRequest {

    suspend operator fun invoke(): Response {
        return HttpHelper.getPath(ApiUrls.heyGroupIconUrl)
    }
}
