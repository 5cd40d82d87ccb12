/*
 * Declares one pair of calls for item-add animations and one pair for item-remove animations on a
 * RecyclerView holder; each play call also takes an Animator.AnimatorListener.
 */
package app.adapter.animation

import android.animation.Animator

import androidx.recyclerview.widget.RecyclerView

interface ItemAnimationListener {
    /**
     * 准备视图
     */
    fun prepareAddAnimation(holder: RecyclerView.ViewHolder)

    /**
     * 播放动画
     */
    fun playAddAnimation(holder: RecyclerView.ViewHolder, InputListener: Animator.AnimatorListener)

    /**
     * 准备移除
     */
    fun prepareRemoveAnimation(holder: RecyclerView.ViewHolder)

    /**
     * 播放移除动画
     */
    fun playRemoveAnimation(holder: RecyclerView.ViewHolder, InputListener: Animator.AnimatorListener)
}
