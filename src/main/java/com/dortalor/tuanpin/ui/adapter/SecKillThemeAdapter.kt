/*
 * Binds each seckill theme row with its title, end time, lowest price, a buyer count with a stack
 * of avatars, and a horizontal inner list of the theme's goods. The inner
 * SecKillActivityGoodsAdapter is built once per RecyclerView and then given new goods on every
 * bind. Its width hook sizes each goods cell to a third of the space left after fixed margins.
 * Tapping any goods cell opens SecKillActActivity for the whole theme by saId and saImage.
 */
package com.dortalor.tuanpin.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.shape.layout.ShapeConstraintLayout
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.PilePicEntity
import com.dortalor.tuanpin.entity.SecKillJoinListEntity
import com.dortalor.tuanpin.entity.SecKillThemeDetailEntity
import com.dortalor.tuanpin.entity.SecKillThemeDetailEntity.SaGood
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.activity.SecKillActActivity
import com.dortalor.tuanpin.ui.widget.PileLayout
import app.util.DensityUtil
import app.util2.ImageUtils
import app.util2.TextFormatter

/**
 * 秒杀活动列表
 */
class SecKillThemeAdapter(
    mFragment: AppFragment<AppActivity>,
    private val fakeUsers: ArrayList<SecKillJoinListEntity.SecKillJoinDataEntity>?
) : BaseQuickAdapter<SecKillThemeDetailEntity, BaseViewHolder>(R.layout.fragment_goods_seckill_item) {
    override fun convert(holder: BaseViewHolder, item: SecKillThemeDetailEntity) {
        // SaGoods内层列表绑定
        val rv = holder.getView<RecyclerView>(R.id.rv_seckill_goods_list)
        // The inner goods adapter is created only on a RecyclerView that has no adapter yet; a
        // reused row keeps the adapter it already has and gets the current goods and click handler.
        if (rv.adapter == null) {
            rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rv.isNestedScrollingEnabled = false
            // A null saGoods is passed through as null; otherwise the goods are copied into a new
            // mutable list.
            val adapter = SecKillActivityGoodsAdapter(item.saGoods?.toMutableList())
            rv.adapter = adapter
        } else {
            (rv.adapter as SecKillActivityGoodsAdapter).setList(item.saGoods)
        }
        (rv.adapter as SecKillActivityGoodsAdapter).setOnItemClickListener { ada, view, position ->
            SecKillActActivity.start(context, item.saId, item.saImage)
        }
        holder.setText(R.id.tv_seckill_theme_title, item.saName)
        holder.setText(R.id.tv_seckill_theme_desc, "活动截止时间：${item.saEnd}")
        val tvInfo = holder.getView<TextView>(R.id.tv_seckill_info)
        val plInfo = holder.getView<PileLayout>(R.id.pl_seckill_info)
        // Both views are hidden when the count is null, blank, not an integer or not above zero:
        // "abc" parses to null, falls back to 0 and hides them, while "3" shows them.
        if (item.saOrderUserNum.isNullOrBlank() || (item.saOrderUserNum?.toIntOrNull()
                ?: 0) <= 0
        ) {
            tvInfo.gone()
            plInfo.gone()
        } else {
            tvInfo.visible()
            plInfo.visible()
            tvInfo.text = "等${item.saOrderUserNum}人已抢购${item.saOrderGoodsNum}件"
            // Real saUsers and fakeUsers entries are mixed, both as PilePicEntity.
            val picList = arrayListOf<PilePicEntity>()
            // A null saUsers adds nothing, leaving the list to be filled from fakeUsers.
            picList.addAll(item.saUsers ?: arrayListOf())
            // fakeUsers only tops the list up to two pictures: with one real user one fake is
            // added, with none two are added, and with two or more none are. The same fakeUsers
            // list serves every row, so short rows show the same leading entries.
            if (picList.size < 2) {
                fakeUsers?.takeIf { it.isNotEmpty() }?.let {
                    for (u in it) {
                        picList.add(u)
                        if (picList.size >= 2) break
                    }
                }
            }
            plInfo.setPics(picList, -1, 20)
        }
        // saLowPrice goes in as given, while the goods cells format their summed price first.
        holder.getView<TextView>(R.id.tv_goods_detail_price).text = TextFormatter.buildYuanSpan(item.saLowPrice, 9)
    }

    inner class SecKillActivityGoodsAdapter(list: MutableList<SaGood>?) :
        BaseQuickAdapter<SaGood, BaseViewHolder>(R.layout.adapter_seckill_goods_item, list) {
        override fun convert(holder: BaseViewHolder, item: SaGood) {
            holder.setText(R.id.tv_seckill_goods_title, item.goodsName)
            val tvPrice = holder.getView<TextView>(R.id.tv_goods_detail_price)
            val ivCover = holder.getView<NiceImageView>(R.id.iv_seckill_goods_cover)
            // The shown price is sagPrice plus bbPrice, with a null part counted as 0; for example
            // 9.9 and null give 9.9 before format().
            tvPrice.text =
                TextFormatter.buildYuanSpan(((item.sagPrice ?: 0f) + (item.bbPrice ?: 0f)).format(), 9)
            ImageUtils.loadImage(context, ivCover, item.goodsIcon)
        }

        /**
         * The width is reset on every bind, before super runs convert. It is the screen width
         * minus twice each of dp_16, dp_25 and dp_8, split into thirds. With a 1080 px screen and
         * those dimens at 48, 75 and 24 px, (1080 - 96 - 150 - 48) / 3 = 262 px, with any fraction
         * dropped by toInt().
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val itemView: View = holder.getView<ShapeConstraintLayout>(R.id.cl_seckill_root)
            val layoutParams: ViewGroup.LayoutParams = itemView.getLayoutParams()
            val screenWidth: Int = DensityUtil.getScreenWidth(context)
            layoutParams.width =
                ((screenWidth - context.resources.getDimension(R.dimen.dp_16 ).times(2) - context.resources.getDimension(R.dimen.dp_25 ).times(2) - context.resources.getDimension(R.dimen.dp_8 ).times(
                    2
                )) / 3).toInt()
            itemView.setLayoutParams(layoutParams)
            super.onBindViewHolder(holder, position)
        }
    }
}
