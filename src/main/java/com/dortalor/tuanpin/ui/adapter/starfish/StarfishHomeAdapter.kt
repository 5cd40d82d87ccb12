/*
 * Drives the home list as a multi-type RecyclerView adapter: getItemType gives each HomeEntity row
 * a view type, and the provider registered in init for that type inflates and binds it. Banner
 * rows feed image URLs into a banner that opens a web page on tap. Button rows build a grid of
 * shortcut buttons whose taps ButtonClickListener handles, and seckill rows build a nested
 * two-column goods grid. Button and seckill rows whose payload is null are hidden rather than
 * removed, and each of the three builds a fresh nested adapter on every bind.
 */
package com.dortalor.tuanpin.ui.adapter.starfish

import com.chad.library.adapter.base.provider.BaseItemProvider as ItemProvider
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.util.DensityUtil
import app.util2.ImageUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.HomeButtonEntity
import com.dortalor.tuanpin.entity.HomeEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.other.GridSpaceItemDecoration
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.ui.adapter.FitBannerImageAdapter
import com.youth.banner.Banner
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.RectangleIndicator

/**
 * activity is used only so banner rows can register with its lifecycle.
 */
class StarfishHomeAdapter(val activity: FragmentActivity) :
    BaseProviderMultiAdapter<HomeEntity>() {
    /**
     * Providers are keyed by their itemViewType, and getItemType returns only these four types, so
     * every row resolves to one of them.
     */
    init {
        addItemProvider(BannerProvider())
        addItemProvider(ButtonProvider())
        addItemProvider(SecKillProvider())
        addItemProvider(EmptyProvider())
    }

    // Known item types map to their own provider, anything else goes to the empty one
    override fun getItemType(data: List<HomeEntity>, position: Int): Int {
        return when (data[position].itemType) {
            HomeEntity.TYPE_BANNER -> HomeEntity.TYPE_BANNER
            HomeEntity.TYPE_BUTTON -> HomeEntity.TYPE_BUTTON
            HomeEntity.TYPE_SECKILL -> HomeEntity.TYPE_SECKILL
            else -> HomeEntity.TYPE_EMPTY
        }
    }

    inner class SecKillProvider : ItemProvider<HomeEntity>() {

        override val itemViewType: Int get() {
            return HomeEntity.TYPE_SECKILL
        }

        override val layoutId: Int get() {
            return R.layout.item_starfish_seckill
        }

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {
            // The row is driven by timeGoods; a null anywhere along secKillData, data or timeGoods
            // hides it, while an empty list still shows the row with no goods.
            val secKillGoodsData = item.secKillData?.data?.timeGoods
            if (secKillGoodsData == null) {
                helper.itemView.gone()
            } else {
                // Visibility is reset explicitly because a recycled holder may have been hidden by
                // an earlier null row.
                helper.itemView.visibility = View.VISIBLE
                val buttonRecyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                buttonRecyclerView.layoutManager = layoutManager
                // The decoration is added only when none exists, because holders are reused and
                // adding it on every bind would stack the spacing; 10dp becomes 30px at density 3.
                if (buttonRecyclerView.itemDecorationCount == 0) buttonRecyclerView.addItemDecoration(
                    GridSpaceItemDecoration(
                        DensityUtil.dp2px(
                            context,
                            10f
                        )
                    ).setSpaceMode(0)
                )
                // Each bind replaces the previous adapter with a new one over a copy of the list.
                buttonRecyclerView.adapter = StarfishGoodsAdapter(secKillGoodsData.toMutableList())
            }
        }
    }

    inner class BannerProvider : ItemProvider<HomeEntity>() {
        override val itemViewType: Int get() {
            return HomeEntity.TYPE_BANNER
        }

        override val layoutId: Int get() {
            return R.layout.item_starfish_banner
        }

        /**
         * The target is read from bannerData at the clicked position, which matches the image list
         * because map keeps order and length.
         */
        private fun openBannerUrl(banner: Banner<*, *>, item: HomeEntity, url: String?, position: Int) {
            val advJumpUrl = item.bannerData?.data?.get(position)?.advJumpUrl
            WebViewActivity.start(banner.context, advJumpUrl)
        }

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {
            // A null icon URL becomes an empty string so the image list keeps one entry per
            // banner; a missing data list gives an empty banner.
            val images = item.bannerData?.data?.map {
                it.advIconUrl ?: ""
            } ?: arrayListOf()
            val banner = helper.getView<Banner<String, FitBannerImageAdapter<String>>>(R.id.banner)
            val bannerAdapter = object : FitBannerImageAdapter<String>(images) {
                override fun onBindView(
                    holder: BannerImageHolder?,
                    data: String?,
                    position: Int,
                    size: Int
                ) {
                    ImageUtils.loadImage(
                        this@BannerProvider.context,
                        holder?.imageView,
                        data
                    )
                }
            }

            banner.apply {
                addBannerLifecycleObserver(activity)
                setIndicator(RectangleIndicator(banner.context))
                // The callback captures this bind's item, so a tap resolves against the entity
                // currently shown in the holder.
                bannerAdapter.setOnBannerListener { data, position ->
                    openBannerUrl(banner, item, data, position)
                }
                setAdapter(bannerAdapter)

            }
        }

    }

    /**
     * 商品列表按钮
     */
    inner class ButtonProvider : ItemProvider<HomeEntity>() {

        override val itemViewType: Int get() {
            return HomeEntity.TYPE_BUTTON
        }

        override val layoutId: Int get() {
            return R.layout.item_starfish_button
        }

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {
            val buttonData = item.buttonData?.data
            // A null button list hides the row; an empty list still shows an empty grid.
            if (buttonData == null) {
                helper.itemView.gone()
            } else {
                // Visibility is reset because a recycled holder may still be hidden from an
                // earlier null row.
                helper.itemView.visibility = View.VISIBLE
                val buttonRecyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                buttonRecyclerView.layoutManager = GridLayoutManager(context, 4)
                val buttonAdapter = ButtonAdapter(buttonData.toMutableList())
                buttonRecyclerView.adapter = buttonAdapter
                // The listener gets this same ButtonAdapter to look up the tapped entity by
                // position, and this provider for its context.
                buttonAdapter.setOnItemClickListener(ButtonClickListener(buttonAdapter, this))
            }
        }

        inner class ButtonAdapter(data: MutableList<HomeButtonEntity>?) :
            BaseQuickAdapter<HomeButtonEntity, BaseViewHolder>(R.layout.item_starfish_goods_button, data) {
            override fun convert(holder: BaseViewHolder, item: HomeButtonEntity) {
                holder.setText(R.id.tv_content, item.label)
                val layout = holder.getView<LinearLayoutCompat>(R.id.ll_layout)
                // The divisor uses the total button count, not the count per row: with a 1080px
                // screen and content_padding_size of 30px, seven buttons give (1080 - 60) / 5 =
                // 204px each and three give 340px.
                val layoutParams = layout.layoutParams
                // Split the padded screen width across the buttons, at most five per row
                layoutParams.width =
                    ((DensityUtil.getScreenWidth(context) - 2 * context.resources.getDimension(R.dimen.content_padding_size)) / (if (data.size > 5) 5f else data.size.toFloat())).toInt()
                layout.layoutParams = layoutParams
                val imageView = holder.getView<NiceImageView>(R.id.icon)
                // The icon is loaded from the description field, the same field
                // ButtonClickListener opens as a web page when remarks are blank.
                ImageUtils.loadImage(
                    context,
                    imageView,
                    item.description
                )
            }
        }
    }

    /**
     * Catch-all for unknown item types: it inflates the button layout and binds nothing, so the
     * view stays as inflated.
     */
    inner class EmptyProvider : ItemProvider<HomeEntity>() {

        override val itemViewType: Int get() {
            return HomeEntity.TYPE_EMPTY
        }

        override val layoutId: Int get() {
            return R.layout.item_starfish_button
        }

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {
        }
    }
}
