package com.dortalor.tuanpin.entity

/**
 * WeChat pay's answer as WXPayEntryActivity gets it: errCode 0 paid, -1 failed, -2 cancelled.
 */
class WechatPayEvent(val errCode: Int)
