package com.dortalor.tuanpin.entity

/**
 * WeChat's answer to a login authorisation, posted by WXEntryActivity; code is null when the
 * user refused or cancelled.
 */
data class WechatLoginEvent(val code: String?)
