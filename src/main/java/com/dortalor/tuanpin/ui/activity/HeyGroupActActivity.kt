/*
 * Loads three independent pieces for one activity id: the details, a progress message and the
 * lucky-user list. Each has its own observer, registered in initData before the first load. Only
 * the details observer switches the status layout to content, so the page stays in its empty state
 * until the details arrive, even if the other two come first. Any error shows a toast and switches
 * to a network-error state whose retry repeats all three requests.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.host.StatusHost
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.HeyGroupActivityEntity
import com.dortalor.tuanpin.entity.HeyGroupLuckUserEntity
import com.dortalor.tuanpin.ui.adapter.HeyGroupBannerAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.HeyGroupVM
import com.youth.banner.Banner

/**
 * 拼团活动页：活动信息、当前参团进度、幸运儿轮播；可去参团或查看往期记录
 */
class HeyGroupActActivity : AppActivity(), StatusHost {

    companion object {
        fun start(activity: Activity, heyId: String?) {
            val intent = Intent(activity, HeyGroupActActivity::class.java)
            intent.putExtra("id", heyId)
            activity.startActivity(intent)
        }
    }

    /**
     * Empty when the extra is missing. It is still sent to every request and to both follow-on
     * screens.
     */
    private var heyId: String = ""
    private val viewModel: HeyGroupVM by lazy { ViewModelProvider(this)[HeyGroupVM::class.java] }

    override fun getLayoutId() = R.layout.activity_hey_group_act

    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    override fun initView() {
        setOnClickListener(findViewById(R.id.btn_join), findViewById(R.id.tv_title_history))
    }

    override fun initData() {
        heyId = intent.getStringExtra("id") ?: ""

        viewModel.activityData.observe(this) {
            setActivityUI(it)
            showContent()
        }
        // 当前参团进度
        viewModel.messageData.observe(this) {
            findViewById<TextView>(R.id.tv_joinNum).text = it
        }
        viewModel.luckUserList.observe(this) {
            setLuckUsers(it)
        }
        viewModel.generalError.observe(this) { error ->
            showToast(error.errorMessage)
            // Each error installs the retry handler again. The retry calls loadData, which resets
            // the page before requesting.
            showNetworkError {
                loadData()
            }
        }

        loadData()
    }

    private fun loadData() {
        // Resetting to empty first means a retry leaves the error view as soon as it is tapped.
        showEmpty()
        viewModel.requestActivity(heyId)
        viewModel.requestText(heyId)
        viewModel.requestLuckUsers(heyId)
    }

    private fun setActivityUI(act: HeyGroupActivityEntity) {
        ImageUtils.loadImage(this, findViewById<ImageView>(R.id.iv_group), act.iconUrl)
        findViewById<TextView>(R.id.tv_group_name).text = act.heyName ?: ""
        findViewById<TextView>(R.id.tv_group_price).text = TextFormatter.buildYuanSpan(act.heyPrice, 12)
        // Open times are joined with "、". A null list leaves just the prefix.
        findViewById<TextView>(R.id.tv_activity_time).text = "开团时间：" + (act.actTimes?.joinToString("、") ?: "")
        findViewById<TextView>(R.id.tv_desc_time).text = "截止时间：" + (act.heyEnd ?: "")
        // Null refunds show as 0.0. For example, null money and 5.0 points reads "未中奖返还：0.0元 +
        // 5.0积分".
        findViewById<TextView>(R.id.tv_rule).text = "未中奖返还：${act.heyFailMoney ?: 0.0}元 + ${act.heyFailPoint ?: 0.0}积分"
    }

    private fun setLuckUsers(users: List<HeyGroupLuckUserEntity>?) {
        val banner = findViewById<Banner<HeyGroupLuckUserEntity?, HeyGroupBannerAdapter>>(R.id.banner_join)
        banner.addBannerLifecycleObserver(this)
        // Each list update builds a new adapter over the whole list rather than changing the old
        // one.
        banner.setAdapter(HeyGroupBannerAdapter(this, users))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_join -> HeyGroupGoodsDetailActivity.start(this, heyId)
            R.id.tv_title_history -> HeyGroupHistoryActivity.start(this, heyId)
        }
    }
}
