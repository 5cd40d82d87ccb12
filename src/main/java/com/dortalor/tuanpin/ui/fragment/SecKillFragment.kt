package com.dortalor.tuanpin.ui.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortalor.tuanpin.entity.SecKillFragmentEntity
import com.dortalor.tuanpin.ui.adapter.AvatarAdapter
import com.youth.banner.listener.OnPageChangeListener

class SecKillFragment {

    class JoinPageListener(private val adapter: AvatarAdapter, private val entity: SecKillFragmentEntity) :
        OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Selection resets to index 0 on every page change. A null anywhere in the joinData chain
         * passes null to the adapter.
         */
        override fun onPageSelected(position: Int) {
            adapter.setSelectedIndex(0)
            adapter.OooO(entity.joinData?.data?.list?.get(position))
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Horizontal list that reports it cannot scroll horizontally, so drags and flings do not move
     * it.
     */
    class NoScrollLayoutManager(context: Context?) :
        LinearLayoutManager(context, HORIZONTAL, false) {
        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }
}
