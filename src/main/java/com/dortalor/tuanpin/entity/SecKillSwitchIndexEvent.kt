/*
 * Carries a single Int index as an event payload, with no other state.
 */
package com.dortalor.tuanpin.entity

class SecKillSwitchIndexEvent(val index: Int) {
}
