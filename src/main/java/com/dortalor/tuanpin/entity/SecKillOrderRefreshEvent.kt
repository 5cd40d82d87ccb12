package com.dortalor.tuanpin.entity

/**
 * 秒杀 订单列表 刷新全部
 */
class SecKillOrderRefreshEvent
