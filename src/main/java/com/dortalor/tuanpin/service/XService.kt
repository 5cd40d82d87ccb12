/*
 * Subclasses JPush's JCommonService with no overrides, keeping inherited behaviour.
 */
package com.dortalor.tuanpin.service

import cn.jpush.android.service.JCommonService

class XService : JCommonService()
