/*
 * Shows one flash-sale session's goods in a paged list with load-more and an optional countdown
 * header. initView reads saId, time, interval, header flag and an optional preloaded list from the
 * arguments, then builds the adapter, wires row and button clicks to the detail screen and starts
 * the countdown. initData observes SecKillVM and fetches page 1 only when no list was preloaded.
 * loadData records whether this is a refresh, and the goodsList observer uses that flag to replace
 * or append rows.
 */
package com.dortalor.tuanpin.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.host.StatusHost
import app.util.DateUtils
import app.util2.DebugLog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.SecKillActRefreshEvent
import com.dortalor.tuanpin.entity.SecKillGoodsEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.activity.SecKillGoodsDetailActivity
import com.dortalor.tuanpin.ui.adapter.SecKillGoodsAdapter
import com.dortalor.tuanpin.ui.widget.CountDownTimerView
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SecKillVM
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import org.greenrobot.eventbus.EventBus

/**
 * 描述:秒杀商品列表界面
 */
class SecKillGoodsListFragment : AppFragment<AppActivity>(), StatusHost,
    OnLoadMoreListener {
    /**
     * These four fields are filled from the arguments in initView.
     */
    private var time: String? = null
    private var saId: String? = null
    private var saInterval: Int? = null
    private var goodsList: ArrayList<SecKillGoodsEntity>? = null
    private var adapter: SecKillGoodsAdapter? = null
    override fun getStatusLayout(): StatusLayout =
        requireView().findViewById(R.id.layout_status)

    private val viewModel: SecKillVM by lazy {
        ViewModelProvider(this)[SecKillVM::class.java]
    }
    /**
     * Reset to 1 on refresh and incremented before each load-more. With a preloaded list, the
     * first load-more requests page 2.
     */
    private var page = 1
    /**
     * Starts true, so the first delivery replaces the adapter data.
     */
    private var isRefreshing = true
    override fun getLayoutId(): Int {
        return R.layout.fragment_sec_session
    }

    protected override fun initData() {
        // Every delivery ends the refresh animation; only appends end load-more. A null or empty
        // page marks no more data, e.g. an empty page 3 stops further load-more.
        viewModel.goodsList.observe(this) {
            showContent()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .finishRefresh()
            if (isRefreshing) {
                adapter?.setList(it)
            } else {
                adapter?.addData(it)
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishLoadMore()
            }
            if (it.isNullOrEmpty()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        }
        // Retry always reloads from page 1.
        viewModel.generalError.observe(this) {
            showToast(it.errorMessage)
            showNetworkError {
                loadData(true)
            }
        }
        // goodsList is read in initView, so this check sees a preloaded list only if initView ran
        // first.
        if (goodsList == null) {
            loadData(true)
        }
    }

    private fun loadData(isRefresh: Boolean) {
        isRefreshing = isRefresh
        if (isRefresh) {
            page = 1
            // Clears the no-more-data state so load-more works again after a refresh.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .setNoMoreData(false)
        } else {
            page++
        }
        viewModel.commitSecKill(page, saId, time)
    }

    override fun onLoadMore(refreshLayout: RefreshEvent) {
        loadData(false)
    }

    protected override fun initView() {
        // Stays in the empty state until the goodsList observer calls showContent.
        showEmpty()
        // Bundle.getString with a default returns that default for a stored null, so saId and time
        // are null only when there are no arguments at all.
        saId = arguments?.getString("key_saId", "")
        time = arguments?.getString("KEY_TIME", "")
        // 10 when the key is absent; newInstance also stores 10 for a null interval.
        saInterval = arguments?.getInt("KEY_SAINTERVAL", 10)
        goodsList = arguments?.getParcelableArrayList<SecKillGoodsEntity>("key_list")

        // Without arguments, setup stops here and the adapter stays null, so the observer's
        // adapter calls do nothing.
        if (saId == null || time == null) {
            showError()
            return
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_secKill_session).setLayoutManager(
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        )
        // Open state is computed once when the view is built and fixed in the adapter.
        val isOpen = DateUtils.isWithinTimeRange(time, saInterval)
        adapter = SecKillGoodsAdapter(goodsList, isOpen)

        requireView().findViewById<RecyclerView>(R.id.rv_secKill_session).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_secKill_session).setAdapter(adapter)
        // Opens the detail screen with the goodsId at position in the fragment's adapter; the
        // lambda's own adapter parameter shadows the field, hence the qualified this.
        adapter?.setOnItemClickListener { adapter, view, position ->
            SecKillGoodsDetailActivity.start(
                requireActivity(),
                saId,
                this@SecKillGoodsListFragment.adapter?.data?.get(position)?.goodsId,
                time
            )
        }
        adapter?.setEmptyView(R.layout.item_empty_main_goods)
        // Registers the button so the child-click listener below receives its clicks.
        adapter?.addChildClickViewIds(R.id.btn_go_shopping)
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_go_shopping -> {
                    SecKillGoodsDetailActivity.start(requireActivity(), saId, this@SecKillGoodsListFragment.adapter?.data?.get(position)?.goodsId, time)
                }
            }
        }

        try {
            // Hidden first. It becomes visible only when a remaining time exists and key_header is
            // true, and any exception in this block hides it again.
            requireView().findViewById<View>(R.id.ll_count_down).gone()
            val millisUntil = DateUtils.getMillisUntil(time, saInterval)
            millisUntil?.run {
                if (arguments != null && requireArguments().getBoolean(
                        "key_header",
                        false
                    )
                ) {
                    requireView().findViewById<View>(R.id.ll_count_down).visible()
                }

                // Stops any timer already running on this view before setting a new time and
                // starting.
                requireView().findViewById<CountDownTimerView>(R.id.countdownTimer)?.stopTimer()
                requireView().findViewById<CountDownTimerView>(R.id.countdownTimer).setDownTime(
                    millisUntil
                )
                requireView().findViewById<CountDownTimerView>(R.id.countdownTimer).startTimer()
                DebugLog.infoTagged("heng", time + "开始倒计时")
                requireView().findViewById<CountDownTimerView>(R.id.countdownTimer)
                    .setDownTimerListener {
                        EventBus.getDefault().post(SecKillActRefreshEvent())
                    }
            }


        } catch (e: Exception) {

            e.printStackTrace()
            requireView().findViewById<View>(R.id.ll_count_down).gone()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // view may already be null here; the timer is stopped only if it can still be found.
        view?.findViewById<CountDownTimerView>(R.id.countdownTimer)?.stopTimer()
    }

    companion object {
        /**
         * A null saInterval is stored as 10. A null list means initData fetches page 1; a non-null
         * list is shown as is.
         */
        fun newInstance(
            saId: String?, time: String?, saInterval: Int?, showHead: Boolean,
            list: ArrayList<SecKillGoodsEntity>? = null
        ): SecKillGoodsListFragment {
            val fragment = SecKillGoodsListFragment()
            val bundle = Bundle()
            bundle.putString("key_saId", saId)
            bundle.putString("KEY_TIME", time)
            bundle.putInt("KEY_SAINTERVAL", saInterval ?: 10)
            bundle.putBoolean("key_header", showHead)
            bundle.putParcelableArrayList("key_list", list)
            fragment.arguments = bundle
            return fragment
        }
    }
}
