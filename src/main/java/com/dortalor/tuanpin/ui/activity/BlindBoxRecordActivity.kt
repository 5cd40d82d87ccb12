/*
 * Shows a paged list of blind-box records together with a chain address field and one commit
 * button whose label decides what a click does. Pull-to-refresh and load-more both go through
 * loadData, which sets page and isRefresh; the records observer reads isRefresh to either replace
 * or append the list. The chain address observer sets the label to "go now" when the address is
 * blank and to "modify" otherwise, and focusing the field sets it to "save". Saving asks for a
 * payment password before calling submitChainAddress. A RESULT_OK return from
 * ChainAddressEditActivity reloads the address.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dialog.InputDialogBuilder
import android.text.style.ImageSpan
import app.session.ApiUrls
import app.ui.host.StatusHost
import app.util2.AppInstallChecker
import com.hjq.shape.view.ShapeButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.extension.setEditEnable
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.ui.adapter.BlindBoxRecordAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.BlindBoxRecordVM
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import login.LoginRequired
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent

/**
 * 盲盒记录列表页
 */
class BlindBoxRecordActivity : AppActivity(), StatusHost, OnRefreshListener, OnLoadMoreListener {
    companion object {
        @LoginRequired
        fun start(context: Context) {
            context.startActivity(Intent(context, BlindBoxRecordActivity::class.java))
        }
    }

    /**
     * Created lazily through ViewModelProvider, so every observer registered below shares this one
     * activity-scoped instance.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(BlindBoxRecordVM::class.java)
    }
    private var adapter: BlindBoxRecordAdapter? = null
    /**
     * The page counter starts at 1; isRefresh holds the kind of the most recent request.
     */
    private var page: Int = 1
    private var isRefresh: Boolean = true

    /**
     * These labels also act as the button's state: the click handler compares the current button
     * text against them, so changing a string here changes both what is shown and what a click
     * does.
     */
    private val modifyText = "修改"
    private val saveText = "保存"
    private val goNowText = "立即前往"

    override fun getLayoutId(): Int {
        return R.layout.blind_box_record_activity
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    /**
     * A refresh resets page to 1 and clears the no-more-data flag so load-more works again. A
     * load-more increments the page, for example from 1 to 2, before requesting it.
     */
    private fun loadData(refresh:Boolean) {
        isRefresh = refresh
        if(refresh){
            page = 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        }else{
            page++
        }
        viewModel.loadRecords(page=page)
    }

    private fun showTip() {
        // The leading space is the character that the icon span at range 0 to 1 replaces.
        val tipContent = " 若未拥有区块链地址，需前往乐收星球app注册，并实名认证，才能获得专属区块链地址。"
        val tipSpannableString =
            SpannableString(tipContent)
        val tipDrawable =
            resources.getDrawable(R.drawable.icon_tip_gray)
        // ImageSpan draws the drawable at its bounds, so they are set to the drawable's minimum
        // size; without this it would draw with zero size.
        tipDrawable.setBounds(
            0,
            0,
            tipDrawable.minimumWidth,
            tipDrawable.minimumHeight
        )
        val heightSpan = ImageSpan(tipDrawable)
        tipSpannableString.setSpan(
            heightSpan,
            0,
            1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_tip).text =
            tipSpannableString
    }

    override fun initView() {

        adapter = BlindBoxRecordAdapter()

        findViewById<RecyclerView>(R.id.rv_blindBox).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_blindBox).adapter = adapter
        adapter?.setEmptyView(R.layout.empty_layout)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(
            this
        )
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(
            this
        )

        // Gaining focus switches the button to save mode; losing focus does not switch it back.
        findViewById<EditText>(R.id.et_chain).onFocusChangeListener =
            View.OnFocusChangeListener { _, b ->
                if (b) {
                    findViewById<ShapeButton>(R.id.btn_commit).text = saveText
                }
            }

        findViewById<ShapeButton>(R.id.btn_commit).singleClick{
            val btnText = findViewById<ShapeButton>(R.id.btn_commit).text
            // The action is chosen from the button's current label, which the observers and the
            // focus listener set.
            if(btnText == goNowText){
                // 立即前往
                AppInstallChecker.openApp(context,ApiUrls.chainAppUrl)
            }else if(btnText == modifyText){
                // 修改
                ChainAddressEditActivity.start(this)
            }else if(btnText == saveText){
                // 保存
                val address = findViewById<EditText>(R.id.et_chain).text.toString()
                // A blank address is rejected before any password is asked for.
                if(address.isBlank()){
                    showToast("区块链地址不能为空")
                    return@singleClick
                }
                InputDialogBuilder(this)
                    .setTitle("请输入支付密码")
                    .setContent("").setListener { _, password ->
                        // 提交
                        showLoadingDialog()
                        // The address is read from the field again at the moment the password is
                        // entered.
                        viewModel.submitChainAddress(password,findViewById<EditText>(R.id.et_chain).text.toString())
                    }.show()
            }
        }

    }

    override fun onRefresh(refreshLayout: RefreshEvent) {
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshEvent) {
        loadData(false)
    }

    override fun observeViewModel() {
        // Each page ends both refresh and load-more animations. A refresh replaces the list and a
        // load-more appends to it.
        viewModel.records.observe(this) { pager ->
            showComplete()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (isRefresh) {
                adapter?.setList(pager)
            } else {
                adapter?.addData(pager)
            }
            // A null or empty page marks the end of the data; a later refresh clears this through
            // loadData.
            if (pager.isNullOrEmpty()) {
                // 没有更多数据
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }
        // A blank address leaves the field editable and shows the tip. A present address is shown
        // read-only with the modify label.
        viewModel.chainAddress.observe(this){
            if(it.isNullOrBlank()){
                showTip()
                findViewById<EditText>(R.id.et_chain).setEditEnable(true)
                findViewById<ShapeButton>(R.id.btn_commit).text = goNowText
            }else{
                findViewById<EditText>(R.id.et_chain).setText(it)
                findViewById<EditText>(R.id.et_chain).setEditEnable(false)
                findViewById<ShapeButton>(R.id.btn_commit).text = modifyText
            }
        }
        // After a successful save, the field is locked and the button returns to modify mode.
        viewModel.setResult.observe(this){
            dismissLoadingDialog()
            showToast(it)
            findViewById<ShapeButton>(R.id.btn_commit).text = modifyText
            findViewById<EditText>(R.id.et_chain).setEditEnable(false)
        }
        viewModel.confirmError.observe(this){
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }
        // The retry callback returns to the empty state and reloads from page 1.
        viewModel.generalError.observe(this) {
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showToast(it.errorMessage)
            showNetworkError {
                showEmpty()
                loadData(true)
            }
        }
        // The initial loads come after all observers are registered, so their first results reach
        // these observers.
        showEmpty()

        // 获取地址
        viewModel.loadChainAddress()

        // 获取列表
        loadData(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked; ChainAddressEditActivity sets RESULT_OK after a
        // successful save.
        if(resultCode == RESULT_OK){
            // 获取地址
            viewModel.loadChainAddress()
        }
    }
}
