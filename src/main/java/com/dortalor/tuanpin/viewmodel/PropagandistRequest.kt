package com.dortalor.tuanpin.viewmodel

import network.HttpHelper
import config.UrlPaths
import okhttp3.Response

class PropagandistRequest {

    /**
     * Sends no parameters and returns the raw Response without parsing it.
     */
    suspend operator fun invoke(): Response {
        return HttpHelper.get(UrlPaths.HEY_GROUP_PROPAGANDIST)
    }
}
