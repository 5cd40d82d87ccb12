/*
 * Drives the personal profile screen. It shows the signed-in user's avatar, name, invite code and
 * three money totals, or a logged-out state, and sends taps on its entries to other screens or
 * dialogs. updateUserInfo is the central refresh path. It runs on every visibility change, on
 * pull-to-refresh and on each LoginEvent from EventBus, and for a signed-in user it asks MineVM to
 * load the account. The ViewModel's LiveData then feeds showAccountInfo or showError, and both of
 * these stop the refresh spinner. initTopLine separately ties the body's scroll position to the
 * look of the top bar.
 */
package com.dortalor.tuanpin.ui.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.entity.MineAccountEntity
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.activity.AddressListActivity
import com.dortalor.tuanpin.ui.activity.BlindBoxRecordActivity
import com.dortalor.tuanpin.ui.activity.ComplainActivity
import com.dortalor.tuanpin.ui.activity.DispenseActivity
import com.dortalor.tuanpin.ui.activity.HeyGroupOrderListActivity
import com.dortalor.tuanpin.ui.activity.LoginActivity
import com.dortalor.tuanpin.ui.activity.MessageActivity
import com.dortalor.tuanpin.ui.activity.NormalGoodsActivity
import com.dortalor.tuanpin.ui.activity.NormalOrderListActivity
import com.dortalor.tuanpin.ui.activity.PersonalActivity
import com.dortalor.tuanpin.ui.activity.ScoreActivity
import com.dortalor.tuanpin.ui.activity.ScoreOrderListActivity
import com.dortalor.tuanpin.ui.activity.SecKillOrderListActivity
import com.dortalor.tuanpin.ui.activity.SettingActivity
import com.dortalor.tuanpin.ui.activity.WalletActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.viewmodel.MineVM
import app.session.ApiUrls
import app.session.UserSession
import app.dialog.ServiceDialog
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import login.LoginRequired
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import app.util2.AppInstallChecker
import app.util2.CommonUtils
import app.util2.ImageUtils
import app.util2.TextFormatter

/**
 * 我的页面
 */
class MineFragment : AppFragment<AppActivity>() {

    /**
     * Created lazily on first access with this fragment as owner, so observeViewModel and
     * updateUserInfo work on the same MineVM instance.
     */
    private val viewModel by lazy { ViewModelProvider(this)[MineVM::class.java] }

    companion object {

        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    /**
     * Runs for both true and false, so updateUserInfo is called whether the fragment is being
     * shown or hidden.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        updateUserInfo()
    }

    /**
     * Observers use the fragment itself as lifecycle owner. Each emission either fills the money
     * totals or shows a toast.
     */
    override fun observeViewModel() {
        viewModel.accountData2.observe(this) { data ->
            showAccountInfo(data)
        }
        viewModel.generalError.observe(this) { error ->
            showError(error)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment
    }

    /**
     * The EventBus registration here pairs with the unregister call in onDestroy, which ends
     * delivery of LoginEvent to this fragment.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        // Both top views are handed to ImmersionBar so they are adjusted for the status bar drawn
        // over the screen.
        ImmersionBar.setTitleBar(this, view?.findViewById<View>(R.id.cl_top))
        ImmersionBar.setTitleBar(this, view?.findViewById<View>(R.id.ll_top_container))
        // Looks views up through view, so it has to run once the fragment's view exists, as it
        // does here in initView.
        initTopLine()
        // Every view listed here is dispatched to onClick below. A view added here needs a
        // matching branch there, or its tap does nothing.
        setOnClickListener(
            view?.findViewById<View>(R.id.iv_setting), view?.findViewById<View>(R.id.iv_msg),
            view?.findViewById<View>(R.id.iv_head),
            view?.findViewById<View>(R.id.tv_copy), view?.findViewById<View>(R.id.tv_goLogin),
            view?.findViewById<View>(R.id.dtv_order_all),  // 全部订单
            view?.findViewById<View>(R.id.dtv_order_waitPay),  // 待付款
            view?.findViewById<View>(R.id.dtv_order_waitSend),  // 待发货
            view?.findViewById<View>(R.id.dtv_order_waitReceive),  // 待收货
            view?.findViewById<View>(R.id.ll_earnings),
            view?.findViewById<View>(R.id.ll_drawMoney),
            view?.findViewById<View>(R.id.ll_balance),
            view?.findViewById<View>(R.id.dtv_wallet),
            view?.findViewById<View>(R.id.dtv_address),  // 地址管理
            view?.findViewById<View>(R.id.dtv_secKill),
            view?.findViewById<View>(R.id.dtv_score),
            view?.findViewById<View>(R.id.dtv_distribution),
            view?.findViewById<View>(R.id.dtv_service),
            view?.findViewById<View>(R.id.dtv_invite),  // 邀请好友
            view?.findViewById<View>(R.id.dtv_complain),
            view?.findViewById<View>(R.id.dtv_score_record),
            view?.findViewById<View>(R.id.dtv_group),
            view?.findViewById<View>(R.id.dtv_blindBox_record),
            view?.findViewById<View>(R.id.ll_activity),
            view?.findViewById<View>(R.id.iv_lesstar)
        )

        // Pull-to-refresh only reruns updateUserInfo. The spinner is stopped by showAccountInfo,
        // by showError, or directly in the logged-out branch of updateUserInfo.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshEvent) {
                updateUserInfo()
            }
        })
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Each branch looks its view up again by id and compares it by equality with the tapped
        // view. The first match wins, and a view with no branch is ignored.
        when (view) {
            this.view?.findViewById<View>(R.id.iv_setting) -> {
                SettingActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.iv_msg) -> {
                MessageActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.iv_head) -> {
                PersonalActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.tv_copy) -> {
                // tv_copy is made visible only when updateUserInfo found a signed-in user with a
                // non-blank userCode.
                CommonUtils.copyToClipboard(requireContext(), UserSession.user?.userCode)
                toast("复制成功")
            }

            this.view?.findViewById<View>(R.id.tv_goLogin) -> {
                LoginActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.dtv_order_all) -> {
                // The int passed to NormalOrderListActivity follows the tapped entry: 0 for all
                // orders, 1 awaiting payment, 2 awaiting shipment, 3 awaiting receipt, as labelled
                // in initView.
                NormalOrderListActivity.start(requireActivity(), 0)
            }

            this.view?.findViewById<View>(R.id.dtv_order_waitPay) -> {
                NormalOrderListActivity.start(requireActivity(), 1)
            }

            this.view?.findViewById<View>(R.id.dtv_order_waitSend) -> {
                NormalOrderListActivity.start(requireActivity(), 2)
            }

            this.view?.findViewById<View>(R.id.dtv_order_waitReceive) -> {
                NormalOrderListActivity.start(requireActivity(), 3)
            }

            this.view?.findViewById<View>(R.id.dtv_secKill) -> {
                SecKillOrderListActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.dtv_address) -> {
                AddressListActivity.start(requireActivity(), "show")
            }

            // The earnings block and the distribution entry share one branch and open the same
            // screen.
            this.view?.findViewById<View>(R.id.ll_earnings), this.view?.findViewById<View>(R.id.dtv_distribution) -> {
                DispenseActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.dtv_score) -> {
                ScoreActivity.start(requireActivity())
            }

            // Balance, withdrawal and wallet entries all open WalletActivity.
            this.view?.findViewById<View>(R.id.ll_balance), this.view?.findViewById<View>(R.id.ll_drawMoney),
            this.view?.findViewById<View>(R.id.dtv_wallet) -> {
                WalletActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.dtv_group) -> {
                HeyGroupOrderListActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.dtv_complain) -> {
                ComplainActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.dtv_service) -> {
                ServiceDialog(requireContext()).show()
            }

            this.view?.findViewById<View>(R.id.dtv_invite) -> {
                // Goes through toInvite rather than starting the page inline, so the LoginRequired
                // annotation on that method lies on this path.
                toInvite()
            }

            this.view?.findViewById<View>(R.id.dtv_score_record) -> {
                ScoreOrderListActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.dtv_blindBox_record) -> {
                BlindBoxRecordActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.ll_activity) -> {
                NormalGoodsActivity.start(requireActivity())
            }

            this.view?.findViewById<View>(R.id.iv_lesstar) -> {
                AppInstallChecker.openApp(requireActivity(), ApiUrls.shopHostUrl)
            }
        }
    }

    /**
     * 更新用户信息
     */
    private fun updateUserInfo() {
        // Reads the session user once. Null selects the logged-out branch below.
        val userMine = UserSession.user
        // Runs in both branches. With no user the icon argument is null, and default_head is
        // passed as the placeholder.
        ImageUtils.loadImageWithPlaceholder(
            requireContext(),
            view?.findViewById<ImageView>(R.id.iv_head),
            userMine?.userIcon,
            R.drawable.default_head
        )
        if (userMine != null) {
            // The load returns through the accountData2 or generalError observers, which fill the
            // totals and stop the spinner. Name and code are set straight away from the session.
            viewModel.loadAccount()
            gone(view?.findViewById<View>(R.id.tv_goLogin)!!)
            visible(view?.findViewById<View>(R.id.tv_userName)!!)
            visible(view?.findViewById<View>(R.id.tv_inviteCode)!!)
            view?.findViewById<TextView>(R.id.tv_userName)!!.text = UserSession.userName
            // A null or blank code hides the copy button. tv_inviteCode text is written only in
            // the non-blank case.
            if (userMine.userCode.isNullOrBlank()) {
                gone(view?.findViewById<View>(R.id.tv_copy)!!)
            } else {
                visible(view?.findViewById<View>(R.id.tv_copy)!!)
                view?.findViewById<TextView>(R.id.tv_inviteCode)!!.text = "邀请码：${userMine.userCode}"
            }
        } else {
            // No request is made when logged out, so the spinner is stopped here. The three totals
            // are set to 0.00 so earlier amounts are not left on screen.
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh()
            visible(view?.findViewById<View>(R.id.tv_goLogin)!!)
            gone(view?.findViewById<View>(R.id.tv_userName)!!)
            gone(view?.findViewById<View>(R.id.tv_inviteCode)!!)
            gone(view?.findViewById<View>(R.id.tv_copy)!!)
            view?.findViewById<AppCompatTextView>(R.id.tv_cumulativeDrawings)!!.text =
                TextFormatter.buildYuanSpan("0.00", 10)
            view?.findViewById<AppCompatTextView>(R.id.tv_cumulativeEarnings)!!.text =
                TextFormatter.buildYuanSpan("0.00", 10)
            view?.findViewById<AppCompatTextView>(R.id.tv_userMoney)!!.text =
                TextFormatter.buildYuanSpan("0.00", 10)
        }
    }

    /**
     * Each amount goes through format, then buildYuanSpan with the same second argument 10 used
     * for the logged-out zeros, so both states are built the same way.
     */
    private fun showAccountInfo(data: MineAccountEntity) {
        view?.findViewById<AppCompatTextView>(R.id.tv_cumulativeDrawings)!!.text =
            TextFormatter.buildYuanSpan(format(data.cumulativeDrawings), 10)
        view?.findViewById<AppCompatTextView>(R.id.tv_cumulativeEarnings)!!.text =
            TextFormatter.buildYuanSpan(format(data.cumulativeEarnings), 10)
        view?.findViewById<AppCompatTextView>(R.id.tv_userMoney)!!.text =
            TextFormatter.buildYuanSpan(format(data.userMoney), 10)

        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh()
    }

    /**
     * Shows the message and stops the spinner. The money totals keep whatever they showed before.
     */
    private fun showError(error: DataResult.Error) {
        toast(error.errorMessage)
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so updateUserInfo can touch views
     * whatever thread posted the LoginEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        updateUserInfo()
    }

    @LoginRequired
    private fun toInvite() {
        // The link is built by plain concatenation. For example, a userCode of AB12 gives
        // inviteFriendsPageUrl + "?code=AB12". Under Kotlin string templates a null user adds the
        // text "null".
        WebViewActivity.start(
            requireContext(),
            ApiUrls.inviteFriendsPageUrl + "?code=" + UserSession.user?.userCode,
            "邀请好友"
        )
    }

    // Shows the title and a white top bar once the body is scrolled past the top container
    private fun initTopLine() {
        // The container's height is only known after layout, so setup waits for the first global
        // layout pass.
        view?.findViewById<ConstraintLayout>(R.id.ll_top_container)!!.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so the scroll listener below
                    // is installed only once.
                    view?.findViewById<ConstraintLayout>(R.id.ll_top_container)!!.viewTreeObserver
                        .removeOnGlobalLayoutListener(this)
                    // The height is captured once here. Later size changes of the container do not
                    // move the threshold.
                    val height = view?.findViewById<ConstraintLayout>(R.id.ll_top_container)!!.height
                    val scrollView = view?.findViewById<NestedScrollView>(R.id.sv_body)
                    // With a 200 px container, scrollY of 200 or more shows the title on a white
                    // bar, and anything below 200 hides it and makes the bar transparent.
                    scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
                        if (scrollY >= height) {
                            // This runs on every scroll step, so it returns early when the title
                            // is already visible, skipping repeated visibility and colour changes.
                            if (view?.findViewById<TextView>(R.id.tv_title)!!.visibility == View.VISIBLE) return@OnScrollChangeListener
                            visible(view?.findViewById<View>(R.id.tv_title)!!)
                            view?.findViewById<ConstraintLayout>(R.id.ll_top_container)!!.setBackgroundColor(Color.WHITE)
                        } else {
                            // It also returns early when the title is already GONE, so the
                            // transparent background is set once per crossing back above the
                            // threshold.
                            if (View.GONE == view?.findViewById<TextView>(R.id.tv_title)!!.visibility) return@OnScrollChangeListener
                            gone(view?.findViewById<View>(R.id.tv_title)!!)
                            view?.findViewById<ConstraintLayout>(R.id.ll_top_container)!!.setBackgroundColor(Color.TRANSPARENT)
                        }
                    })
                }
            })
    }
}
