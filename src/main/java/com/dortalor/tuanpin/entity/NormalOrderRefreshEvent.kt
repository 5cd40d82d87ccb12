package com.dortalor.tuanpin.entity

/**
 * Description: 刷新普通订单列表的事件
 */
class NormalOrderRefreshEvent {

}
