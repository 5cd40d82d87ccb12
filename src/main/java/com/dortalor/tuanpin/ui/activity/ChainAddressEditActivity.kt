/*
 * Lets the user enter a new chain address, asks for the payment password and submits both through
 * BlindBoxRecordVM. On success it shows the message, returns RESULT_OK and closes, which makes
 * BlindBoxRecordActivity reload the address. A confirmation error only shows a toast and keeps the
 * screen open for another try.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import dialog.InputDialogBuilder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.viewmodel.BlindBoxRecordVM
import login.LoginRequired

/**
 * 修改区块链地址
 */
class ChainAddressEditActivity : AppActivity() {
    companion object{
        @LoginRequired
        fun start(context: Activity) {
            // Started for a result with request code 712; the caller's onActivityResult looks only
            // at the result code.
            context.startActivityForResult(Intent(context, ChainAddressEditActivity::class.java),712)
        }
    }

    /**
     * Scoped to this activity, so it is a separate instance from the one in
     * BlindBoxRecordActivity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(BlindBoxRecordVM::class.java)
    }


    override fun getLayoutId(): Int {
        return R.layout.chain_address_edit_activity
    }

    override fun observeViewModel() {

        viewModel.setResult.observe(this){
            dismissLoadingDialog()
            showToast(it)
            // The result is set before finish so that the caller receives RESULT_OK and refreshes
            // the address.
            setResult(RESULT_OK)
            finish()
        }
        viewModel.confirmError.observe(this){
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }
    }

    override fun initView() {
        findViewById<Button>(R.id.btn_commit).singleClick{
            val address = findViewById<EditText>(R.id.et_chain).text.toString()
            // A blank address is rejected before the password dialog opens.
            if(address.isBlank()){
                showToast("区块链地址不能为空")
                return@singleClick
            }
            InputDialogBuilder(this)
                .setTitle("请输入支付密码")
                .setContent("").setListener { _, password ->
                    // 提交
                    showLoadingDialog()
                    viewModel.submitChainAddress(password,findViewById<EditText>(R.id.et_chain).text.toString())
                }.show()
        }
    }
}
