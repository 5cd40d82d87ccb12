/*
 * Binds each group-history row. It collects the icons of the winning users, then fills two
 * horizontal nested lists: one with every member icon through AvatarAdapter, and one with only the
 * winners through HeyGroupLuckUsersAdapter. It also sets the group id and update-time texts. Each
 * bind builds new layout managers and adapters, so a recycled row shows only the current item's
 * lists.
 */
package com.dortalor.tuanpin.ui.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.HeyGroupHistoryEntity

class HeyGroupHistoryAdapter(mActivity: AppActivity, list: MutableList<HeyGroupHistoryEntity>?) :
    BaseQuickAdapter<HeyGroupHistoryEntity, BaseViewHolder>(R.layout.item_rv_hey_group_history, list)  {

    override fun convert(holder: BaseViewHolder, item: HeyGroupHistoryEntity) {
        // Winners keep member order. Icons whose winningStatus is false or null are skipped, and a
        // null userIcons list leaves this empty. For example, statuses true, null, true give two
        // winners.
        val luckUsers: MutableList<String?> = mutableListOf()
        item.userIcons?.forEach { pilePicEntity ->
            if (pilePicEntity.winningStatus == true) {
                luckUsers.add(pilePicEntity.userIcon)
            }
        }
        val rvAvatars = holder.getView<RecyclerView>(R.id.rv_group_avatar)
        val rvLuckUsers = holder.getView<RecyclerView>(R.id.rv_luck_users)

        // 群头像
        rvAvatars.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val avatarAdapter = AvatarAdapter(17, 27F).apply { setList(item.userIcons) }
        rvAvatars.adapter = avatarAdapter

        holder.setText(R.id.tv_hey_id, "团ID:${item.groupId}")
        // The time is shown in its raw toString() form, with no date formatting here.
        holder.setText(R.id.tv_hey_time, item.updatedTime.toString())

        // 中奖者
        rvLuckUsers.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val luckUsersAdapter = HeyGroupLuckUsersAdapter(luckUsers)
        rvLuckUsers.adapter = luckUsersAdapter


    }




}
