package com.dortalor.tuanpin.entity

/**
 * 广告/任务状态刷新事件
 */
class AdTaskRefreshEvent
