/*
 * Click listener that passes a click on to onSingleClick only when more than 1000 ms have passed
 * since the last click it passed on, with that time kept per view in a tag.
 */
package com.dortalor.tuanpin.extension

import android.view.View
import com.dortalor.tuanpin.R

interface OnSingleClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val nowTime = System.currentTimeMillis()
        val lastTime = if (v.getTag(R.id.last_click_time) != null) v.getTag(R.id.last_click_time) as Long else -1L
        if (nowTime - lastTime > 1000) {
            v.setTag(R.id.last_click_time, nowTime)
            onSingleClick(v)
        }
    }

    fun onSingleClick(v: View?)
}
