package com.dortalor.tuanpin.entity

/**
 * 用于积分订单刷新
 * */
class ScoreOrderRefreshEvent {
}
