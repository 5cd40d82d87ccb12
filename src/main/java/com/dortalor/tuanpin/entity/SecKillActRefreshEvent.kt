/*
 * Declares a memberless class whose instances carry no data, so only their type tells them apart.
 */
package com.dortalor.tuanpin.entity

class SecKillActRefreshEvent
