/*
 * Routes taps on the home screen's shortcut buttons. ButtonProvider attaches one listener to each
 * button grid it binds. On a tap, the listener reads the tapped HomeButtonEntity from the shared
 * ButtonAdapter and either opens a web page or dispatches on the entity's remarks code.
 */
package com.dortalor.tuanpin.ui.adapter.starfish

import com.chad.library.adapter.base.listener.OnItemClickListener
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dortalor.tuanpin.entity.enums.HomeButtonEnum
import com.dortalor.tuanpin.ui.activity.ScoreMallActivity
import com.dortalor.tuanpin.ui.activity.SecKillActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import toast.ToastUtils

class ButtonClickListener(
    private val buttonAdapter: StarfishHomeAdapter.ButtonProvider.ButtonAdapter,
    private val buttonProvider: StarfishHomeAdapter.ButtonProvider
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val buttonEntity = buttonAdapter.getItem(position)
        // With remarks null or blank, no code routing happens and the description field is passed
        // to WebViewActivity as the page to load.
        if (buttonEntity.remarks.isNullOrBlank()) {
            WebViewActivity.start(
                buttonProvider.context,
                buttonEntity.description
            )
        } else {
            // Remarks are matched against HomeButtonEnum values; only the seckill and point-mall
            // values open screens, and unmatched codes fall to else and show the same
            // not-yet-available toast as the placeholder entries.
            when (buttonEntity.remarks) {
                HomeButtonEnum.SELL_WELL.value -> ToastUtils.show("暂未开放，敬请期待")
                HomeButtonEnum.SEC_KILL.value -> SecKillActivity.start(buttonProvider.context)
                HomeButtonEnum.POINT_MALL.value -> ScoreMallActivity.start(buttonProvider.context)
                HomeButtonEnum.BLIND_BOX.value -> ToastUtils.show("暂未开放，敬请期待")
                HomeButtonEnum.HEY_GROUP.value -> {
                }

                else -> ToastUtils.show("暂未开放，敬请期待")
            }
        }
    }
}
