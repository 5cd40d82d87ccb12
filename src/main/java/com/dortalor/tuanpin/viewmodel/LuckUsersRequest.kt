package com.dortalor.tuanpin.viewmodel

import network.HttpHelper
import config.UrlPaths
import okhttp3.Response

class LuckUsersRequest(private val heyId: String) {

    /**
     * Returns the raw Response unparsed; heyId becomes the last path segment.
     */
    suspend operator fun invoke(): Response {
        return HttpHelper.get("${UrlPaths.HEY_GROUP_LUCK_USERS}/$heyId")
    }
}
