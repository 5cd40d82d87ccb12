/*
 * View helpers for throttled clicks, a press-style scale animation, focus toggling and visibility.
 * singleClick stores a delay and a last click time in view tags, and clickEnable compares them on
 * each click. setOnSingleClickListener relies instead on OnSingleClickListener, which reads and
 * writes the same last-click tag.
 */
package com.dortalor.tuanpin.extension

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.EditText
import com.dortalor.tuanpin.R

private fun <T : View> getTriggerLastTime(view: T): Long {
    return if (view.getTag(R.id.last_click_time) != null) view.getTag(R.id.last_click_time) as Long else 0L
}

private fun <T : View> getTriggerDelay(view: T): Long {
    // With no stored delay this returns -1, so every click passes clickEnable.
    return if (view.getTag(R.id.click_delay_time) != null) view.getTag(R.id.click_delay_time) as Long else -1L
}


private fun <T : View> setTriggerLastTime(view: T, triggerLastTime: Long){
    view.setTag(R.id.last_click_time, triggerLastTime)
}

private fun <T : View> setTriggerDelay(view: T, triggerDelay: Long) {
    view.setTag(R.id.click_delay_time, triggerDelay)
}


private fun <T : View> clickEnable(view: T): Boolean {
    var flag = false
    val curClickTime = System.currentTimeMillis()
    if (curClickTime - getTriggerLastTime(view) >= getTriggerDelay(view)) {
        flag = true
    }
    // The time is saved even for a rejected click, so taps at 0, 800 and 1600 ms fire only the
    // first, because each later tap is under 1000 ms after the previous one.
    setTriggerLastTime(view, curClickTime)
    return flag
}


fun <T : View> T.singleClick(block: (T) -> Unit) {
    setTriggerDelay(this, 1000L)
    setOnClickListener { i ->
        if (clickEnable(this)){
            block(i as T)
        }
    }
}

fun <T:View> T.shake(){
    // Both axes shrink to 90% and come back together over 300 ms.
    val animator1 = ObjectAnimator.ofFloat(
        this,
        "scaleX",
        *floatArrayOf(1.0f, 0.9f, 1.0f)
    ).setDuration(300L)
    val animator2 = ObjectAnimator.ofFloat(
        this,
        "scaleY",
        *floatArrayOf(1.0f, 0.9f, 1.0f)
    ).setDuration(300L)
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(animator1,animator2)
    animatorSet.start()
}

fun <T: EditText>T.setEditEnable(isEnable: Boolean){
    isFocusable = isEnable
    isFocusableInTouchMode = isEnable
}

fun View.visible(){
    visibility = View.VISIBLE
}

fun View.gone(){
    visibility = View.GONE
}

/** The same as calling visible() on each view; nulls are skipped. */
fun visible(vararg views: View?) = views.forEach { it?.visible() }

/** The same as calling gone() on each view; nulls are skipped. */
fun gone(vararg views: View?) = views.forEach { it?.gone() }

fun View.invisible(){
    visibility = View.INVISIBLE
}

 fun <T: View>T.setOnSingleClickListener(l: OnSingleClickListener){
     setOnClickListener(l)
 }
