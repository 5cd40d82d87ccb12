/*
 * Subclasses JPushMessageReceiver with no overrides, so inherited handling applies.
 */
package com.dortalor.tuanpin.receiver

import cn.jpush.android.service.JPushMessageReceiver

class TPJPushMessageReceiver : JPushMessageReceiver()
