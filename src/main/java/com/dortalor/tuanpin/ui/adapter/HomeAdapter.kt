/*
 * Builds the home feed as one multi-type list adapter, handing each HomeEntity row to a provider
 * picked by its item type. The four row types are a banner carousel, a horizontally scrolling
 * button menu with a slider bar, a pair of activity images, and a flash-sale section with a time
 * tab strip over a ViewPager of fragments. getItemType maps each entity's itemType to the matching
 * provider's itemViewType. Clicks either start other activities or post EventBus events for other
 * screens to act on. The sec-kill provider writes the shared tabAdapter field, and its page
 * listener reads that field to keep the tab highlight in step with the pager.
 */
package com.dortalor.tuanpin.ui.adapter

import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.shape.layout.ShapeFrameLayout
import com.hjq.shape.view.ShapeView
import com.shehuan.niv.NiceImageView
import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.base.widget.view.WrapContentHeightViewPager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.HomeButtonEntity
import com.dortalor.tuanpin.entity.HomeEntity
import com.dortalor.tuanpin.entity.SecKillGoodsEntity
import com.dortalor.tuanpin.entity.SecKillSwitchIndexEvent
import com.dortalor.tuanpin.entity.SwitchIndexEvent
import com.dortalor.tuanpin.entity.enums.HomeButtonEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.activity.NormalGoodsActivity
import com.dortalor.tuanpin.ui.activity.ScoreMallActivity
import com.dortalor.tuanpin.ui.activity.SecKillActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.ui.fragment.SecKillGoodsListFragment
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.RectangleIndicator
import app.util.DensityUtil
import app.util2.ImageUtils
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.provider.BaseItemProvider as ItemProvider
import toast.ToastUtils

/**
 * The activity is kept for the banner's lifecycle observer and as the host for the sec-kill
 * fragment pager and its tab adapter.
 */
class HomeAdapter(val activity: FragmentActivity) :
    BaseProviderMultiAdapter<HomeEntity>() {

    /**
     * Replaced on every sec-kill bind. The page listener reads this field when a page is selected,
     * not the tab adapter that existed when the listener was added, so it drives whichever tab
     * strip was bound last.
     */
    private var tabAdapter: TabAdapter? = null

    /**
     * Each provider claims one HomeEntity type constant, and getItemType must return that same
     * constant for a row to reach its provider.
     */
    init {
        // 添加轮播图提供者
        addItemProvider(BannerProvider())
        // 添加按钮菜单提供者
        addItemProvider(ButtonProvider())
        // 添加活动提供者
        addItemProvider(ActivityProvider())
        // 添加秒杀提供者
        addItemProvider(SecKillProvider())
    }

    inner class ButtonProvider : ItemProvider<HomeEntity>() {
        /**
         * Horizontal scroll of the button strip in pixels, summed from each onScrolled dx. It
         * belongs to the provider, not to a row, so every button row this provider binds shares
         * it.
         */
        var scrollOffset: Int = 0//滑动的距离

        override val itemViewType = HomeEntity.TYPE_BUTTON

        override val layoutId = R.layout.item_home_button

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {
            // A row with null button data is hidden rather than removed, so it still takes a
            // position in the list.
            val data = item.buttonData?.data ?: run {
                helper.itemView.gone()
                return
            }
            helper.itemView.visible()
            val btnBg = helper.getView<ShapeFrameLayout>(R.id.rl_btn_bg)
            val btnSlider = helper.getView<ShapeView>(R.id.btn_slider)
            val rcvBtn = helper.getView<RecyclerView>(R.id.rcv_btn)
            // A new layout manager and adapter are made on every bind, so the strip always starts
            // at its first button.
            rcvBtn.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val buttonAdapter = ButtonAdapter(data.toMutableList())
            rcvBtn.adapter = buttonAdapter

            // 监听点击事件
            buttonAdapter.setOnItemClickListener { adapter, _, position ->
                val info = adapter.getItem(position) as HomeButtonEntity
                val remarks = info.remarks
                // Blank or missing remarks mark a plain link button, and its description is opened
                // in the web view. Known remarks values route to fixed screens or events, and any
                // other value only shows the not-yet-open toast.
                if (remarks.isNullOrBlank()) {
                    WebViewActivity.start(context, info.description)
                } else if (remarks == HomeButtonEnum.SELL_WELL.value) {
                    // 热销爆款
                    NormalGoodsActivity.start(context)
                } else if (remarks == HomeButtonEnum.SEC_KILL.value) {
                    // 抢购秒杀
                    SecKillActivity.start(context)
                } else if (remarks == HomeButtonEnum.POINT_MALL.value) {
                    // 积分商城
                    ScoreMallActivity.start(context)
                } else if (remarks == HomeButtonEnum.BLIND_BOX.value) {
                    // 盲盒抽奖
                    ToastUtils.show("暂未开放，敬请期待")
                } else if (remarks == HomeButtonEnum.HEY_GROUP.value) {
                    // 嗨团商品
                    EventBus.getDefault().post(SwitchIndexEvent(2))
                } else if (remarks == HomeButtonEnum.SUP_SEC_KILL.value) {
                    // 超级秒杀
                    EventBus.getDefault().post(SwitchIndexEvent(1))
                    // 通知秒杀界面切换 Tab
                    EventBus.getDefault().post(SecKillSwitchIndexEvent(4))
                } else {
                    ToastUtils.show("暂未开放，敬请期待")
                }
            }

            // The track is shown before measuring so that it has a width on the next layout pass.
            // That pass hides it again if nothing overflows.
            btnBg.visible()
            btnBg.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes the measurement run once per bind, not on
                    // every later layout.
                    btnBg.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    // Content width is estimated as the first child's width times the button
                    // count, which relies on ButtonAdapter giving every button the same width. For
                    // example, 7 buttons of 130 px give 910 px. If no child is laid out yet this
                    // is 0, and the check below hides the track.
                    val realWidth = (rcvBtn.getChildAt(0)?.width ?: 0) * data.size

                    // If every button fits, there is nothing to scroll and no slider is needed.
                    if (rcvBtn.width >= realWidth) {
                        btnBg.gone()
                        return
                    }

                    val bgWidth = btnBg.width.toFloat()
                    val contentWidth = realWidth.toFloat()

                    val layoutParams = btnSlider.layoutParams
                    // The slider width is the visible share of the content scaled onto the track.
                    // With a 650 px list, 910 px of content and a 200 px track, 650/910*200-0.5 ≈
                    // 142.4, which truncates to 142 px.
                    layoutParams.width = (rcvBtn.width / contentWidth * btnBg.width - 0.5).toInt()
                    btnSlider.layoutParams = layoutParams

                    // A rebind gives the row a new list at its start, so the offset and the
                    // listener from an earlier bind go.
                    scrollOffset = 0
                    rcvBtn.clearOnScrollListeners()
                    rcvBtn.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            //滑动的距离（显示当前可见条目的左侧到屏幕左侧的距离）
                            scrollOffset += dx
                            // The offset maps onto the track by the track-to-content ratio. At the
                            // furthest scroll of 910-650 = 260 px, the slider moves 260*200/910 ≈
                            // 57 px, so its right edge sits at about 57+142 = 199 px, the end of
                            // the track.
                            btnSlider.translationX = scrollOffset * (bgWidth / contentWidth)
                        }
                    })
                }
            })
        }

        inner class ButtonAdapter(data: MutableList<HomeButtonEntity>?) :
            BaseQuickAdapter<HomeButtonEntity, BaseViewHolder>(R.layout.item_home_btn, data) {
            override fun convert(holder: BaseViewHolder, item: HomeButtonEntity) {
                holder.setText(R.id.tv_name, item.label)

                val llBtnContainer = holder.getView<LinearLayoutCompat>(R.id.ll_btn_container)
                val layoutParams = llBtnContainer.layoutParams
                // The screen width minus two dp_20 margins is shared by at most five buttons. With
                // more than five, each takes a fifth and the rest scroll into view; with five or
                // fewer they split the width evenly. For example, if dp_20 were 60 px on a 1080 px
                // screen, each button would be 960/5 = 192 px wide.
                val btnWidth =
                    (DensityUtil.getScreenWidth(context) - 2 * context.resources.getDimension(R.dimen.dp_20)) / if (data.size > 5) 5f else data.size.toFloat()
                layoutParams.width = btnWidth.toInt()
                llBtnContainer.layoutParams = layoutParams

                val icon = holder.getView<NiceImageView>(R.id.icon)
                // The button's description string is passed as the icon's image source.
                ImageUtils.loadImage(context, icon, item.description)
            }
        }
    }

    inner class BannerProvider : ItemProvider<HomeEntity>() {
        override val itemViewType = HomeEntity.TYPE_BANNER

        override val layoutId = R.layout.item_home_banner

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {

            // Each null URL is kept as an entry, so carousel positions stay aligned with the
            // bannerData indices that onBannerClick reads. A missing banner list gives an empty
            // carousel.
            val data = arrayListOf<String>()
            item.bannerData?.data?.apply {
                forEach {
                    data.add(it.advIconUrl ?: "")
                }
            }

            val banner = helper.getView<Banner<String, BannerImageAdapter<String>>>(R.id.bannerTop)
            val mAdapter = object : BannerImageAdapter<String>(data) {
                override fun onBindView(
                    holder: BannerImageHolder?,
                    data: String?,
                    position: Int,
                    size: Int,
                ) {
                    ImageUtils.loadImageWithPlaceholder(
                        context,
                        holder?.imageView,
                        data,
                        R.drawable.banner_bg
                    )
                }
            }
            banner.addBannerLifecycleObserver(activity)
            banner.setIndicator(RectangleIndicator(banner.context))
            mAdapter.setOnBannerListener { _, i ->
                onBannerClick(item, i)
            }

            // The adapter is set last, after the indicator and click listener have been configured
            // on it.
            banner.setAdapter(mAdapter)
        }

        private fun onBannerClick(item: HomeEntity, i: Int) {
            // The carousel position i indexes bannerData directly; this relies on the one-to-one
            // list built in convert.
            val advertEntity = item.bannerData?.data?.get(i)
            openNormalGoods(advertEntity?.advJumpUrl)
        }

    }

    inner class ActivityProvider : ItemProvider<HomeEntity>() {

        override val itemViewType = HomeEntity.TYPE_ACTIVITY

        override val layoutId = R.layout.item_home_activity

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {
            val activityIcon1 = helper.getView<NiceImageView>(R.id.activity1)
            val activityIcon2 = helper.getView<NiceImageView>(R.id.activity2)

            // A null list counts as size 0. The two size checks guard the get(0) and get(1) calls,
            // so only the first two entries are ever shown.
            val size = item.activityData?.data?.size ?: 0
            if (size > 0) {
                ImageUtils.loadImage(
                    context,
                    activityIcon1,
                    item.activityData?.data?.get(0)?.advIconUrl
                )
                activityIcon1.singleClick {
                    openNormalGoods(item.activityData?.data?.get(0)?.advJumpUrl)
                }
            }
            if (size > 1) {
                ImageUtils.loadImage(
                    context,
                    activityIcon2,
                    item.activityData?.data?.get(1)?.advIconUrl
                )
                activityIcon2.singleClick {
                    openNormalGoods(item.activityData?.data?.get(1)?.advJumpUrl)
                }
            }
        }
    }

    inner class SecKillProvider : ItemProvider<HomeEntity>() {
        override val itemViewType = HomeEntity.TYPE_SECKILL

        override val layoutId = R.layout.item_home_sec_kill

        private var itemWidth = 0

        override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
            super.onViewHolderCreated(viewHolder, viewType)
            // Screen width minus two dp_20 and two dp_25 margins, split by four, so that four time
            // tabs fit across the row.
            itemWidth =
                ((DensityUtil.getScreenWidth(context) - 2 * context.resources.getDimension(R.dimen.dp_20) - 2 * context.resources.getDimension(
                    R.dimen.dp_25
                )) / 4f).toInt()
        }

        override fun convert(helper: BaseViewHolder, item: HomeEntity) {

            // As with the button row, null sale data hides the row instead of removing it.
            val data = item.secKillData?.data ?: run {
                helper.itemView.gone()
                return
            }
            helper.itemView.visible()

            helper.setText(R.id.tv_title, data.saName)
            helper.setText(R.id.item_day, "活动截止时间：${data.saEnd}")
            helper.getView<DrawableTextView>(R.id.item_more).setOnClickListener {
                openSecKillActivity(it)
            }

            val secKillGoodsEntities = arrayListOf<SecKillGoodsEntity>()
            secKillGoodsEntities.addAll(data.timeGoods ?: emptyList())

            // One fragment is added per sale time, in list order, so each page index equals that
            // time's index in secKillTimes and in the tab strip. A null time list leaves the pager
            // with no pages.
            val secKillAdapter =
                FragmentPagerAdapter<SecKillGoodsListFragment>(activity)
            data.secKillTimes?.forEachIndexed { index, s ->
                if (index == 0) {
                    secKillAdapter.addFragment(
                        SecKillGoodsListFragment.newInstance(
                            data.saId,
                            s,
                            data.saInterval,
                            false
                        )
                    )
                } else {
                    secKillAdapter.addFragment(
                        SecKillGoodsListFragment.newInstance(
                            data.saId,
                            s,
                            data.saInterval,
                            false
                        )
                    )
                }
            }

            val viewPager = helper.getView<WrapContentHeightViewPager>(R.id.viewpager)
            viewPager.adapter = secKillAdapter
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // When a page is swiped into view, the tab of the same index is highlighted.
                override fun onPageSelected(position: Int) {
                    tabAdapter?.setSelectedPosition(position)
                }
            })

            val rcvTab = helper.getView<RecyclerView>(R.id.rcv_tab)

            // The sale interval falls back to 10 when the sale has none, and the same secKillTimes
            // list feeds the tabs so they line up with the pages.
            tabAdapter = TabAdapter(activity, itemWidth, data.saInterval ?: 10)
            tabAdapter?.setData(data.secKillTimes)
            // A tab click moves the pager, and the pager's onPageSelected then updates the
            // highlight, so both ways of changing page share one path.
            tabAdapter?.setOnItemClickListener { recyclerView, position ->
                viewPager.currentItem = position
                return@setOnItemClickListener true
            }
            rcvTab.adapter = tabAdapter
        }

        private fun openSecKillActivity(it: View?) {
            SecKillActivity.start(context)
        }
    }

    /**
     * Used by the banner and activity clicks, and always opens the goods list screen.
     */
    private fun openNormalGoods(url: String?) {
        NormalGoodsActivity.start(context)
    }

    /**
     * Any itemType other than the four known constants maps to TYPE_EMPTY.
     */
    override fun getItemType(data: List<HomeEntity>, position: Int): Int {
        return when (data[position].itemType) {
            HomeEntity.TYPE_BANNER -> HomeEntity.TYPE_BANNER
            HomeEntity.TYPE_BUTTON -> HomeEntity.TYPE_BUTTON
            HomeEntity.TYPE_ACTIVITY -> HomeEntity.TYPE_ACTIVITY
            HomeEntity.TYPE_SECKILL -> HomeEntity.TYPE_SECKILL
            else -> HomeEntity.TYPE_EMPTY
        }
    }
}
