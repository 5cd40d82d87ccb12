package com.dortalor.tuanpin.entity

/*
    拼好货订单刷新通知
 */
class HeyGroupOrderRefreshEvent
