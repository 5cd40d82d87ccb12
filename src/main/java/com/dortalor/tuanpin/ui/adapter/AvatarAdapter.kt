/*
 * Lays out a row of overlapping avatars, capped at count. onAttachedToRecyclerView converts the
 * negative spacing and imageViewSize from dp to pixels before any row is bound. convert then
 * reuses one shared LayoutParams and gives every avatar except the first a negative left margin,
 * so each overlaps its neighbour. addData inserts at selectedIndex and rebinds the avatar it
 * displaced. AvatarHolder supplies the add and remove animations through ItemAnimationListener.
 */
package com.dortalor.tuanpin.ui.adapter

import android.animation.Animator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.PilePicEntity
import app.adapter.animation.ItemAnimationListener
import app.util.DensityUtil
import app.util2.ImageUtils

/**
 * 头像排列
 */
class AvatarAdapter(private val count: Int, private val imageViewSize: Float) : BaseQuickAdapter<PilePicEntity?, BaseViewHolder>(R.layout.item_avatar), LifecycleObserver {
    //头像相邻间隔
    private var itemSpacing = 0
    /**
     * Sized in onAttachedToRecyclerView; until then it stays wrap_content.
     */
    private var layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)

    /**
     * Shows at most count avatars, and a negative count means no cap: with five items, count 3
     * gives 3, count -1 gives 5 and count 8 gives 5.
     */
    override fun getDefItemCount(): Int {
        //如果头像大于设置的最大显示头像，返回最大值，否则返回数据的条数
        return if (count > data.size || count < 0) {
            data.size
        } else {
            count
        }
    }

    //新头像插入的位置
    private var selectedIndex = 0

    /**
     * Changes only where later addData calls insert; rows already shown are not moved.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * Inserts at the selected index (0: the newest avatar comes first); the avatar that was there
     * is bound again so it takes the overlap offset.
     */
    override fun addData(data: PilePicEntity?) {
        addData(selectedIndex, data)
        notifyItemChanged(selectedIndex + 1 + headerLayoutCount)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false)
        val holder = AvatarHolder(view)
        return holder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // -10dp becomes a negative pixel margin, which pulls each avatar left over the one before
        // it.
        itemSpacing = DensityUtil.dp2px(context, -10f)
        layoutParams.run {
            this.width = DensityUtil.dp2px(context, imageViewSize)
            this.height = DensityUtil.dp2px(context, imageViewSize)
        }
    }

    override fun convert(holder: BaseViewHolder, item: PilePicEntity?) {
        val avatarView = holder.getView<NiceImageView>(R.id.image_avatar)
        ImageUtils.loadImageWithPlaceholder(context, avatarView, item?.getPicUrl(), R.drawable.default_head)
        // Uses the adapter position, so a header would shift which row counts as first.
        if (holder.adapterPosition == 0) {
            //第一个头像需要完全暴露出来，所以不能有偏移
            layoutParams.setMargins(0, 0, 0, 0)
            holder.itemView.layoutParams = layoutParams
        } else {
            //不是第一个头像，设置偏移
            layoutParams.setMargins(itemSpacing, 0, 0, 0)
            holder.itemView.layoutParams = layoutParams
        }
    }

    inner class AvatarHolder(itemView: View) : BaseViewHolder(itemView), ItemAnimationListener {
        //添加头像时需要做动画了，头像一开始是在右边不可见的，需要从右边慢慢飞过来
        override fun prepareAddAnimation(holder: RecyclerView.ViewHolder) {
            // Starts half the item's width to the right and fully transparent, which is the state
            // playAddAnimation animates back from.
            itemView.translationX = itemView.width * 0.5f
            itemView.alpha = 0f
        }

        /**
         * Passing the listener on lets the caller learn when the 300 ms animation ends.
         */
        override fun playAddAnimation(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener) {
            itemView.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(listener)
                    .start()
        }

        override fun prepareRemoveAnimation(holder: RecyclerView.ViewHolder) {}
        override fun playRemoveAnimation(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener) {
            itemView.animate()
                    .translationY(0f)
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(listener)
                    .start()
        }
    }
}
