/*
 * Provides the return-goods screen. Tapping the courier-company row opens `ExpressSelectActivity`
 * with a fixed request code. When that screen finishes with RESULT_OK, the "express" string from
 * the result Intent is written as the row's right-hand text.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.dortalor.base.widget.view.SettingBar
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity

/**
 *    desc   : 退货
 */
class SendBackActivity : AppActivity() {

    /**
     * This binary literal equals 256. The same constant both starts the picker and identifies its
     * result in `onActivityResult`.
     */
    private val requestCode = 0b000100000000

    override fun getLayoutId(): Int {
        return R.layout.activity_send_back
    }

    override fun initView() {
    }

    override fun initData() {
        setOnClickListener(findViewById<SettingBar>(R.id.sb_company_choice), findViewById<SubmitButton>(R.id.btn_commit))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This if has no braces, so it guards the whole `when`. Cancelled results never reach it
        // and leave the row text unchanged.
        if (resultCode == Activity.RESULT_OK)

            when (requestCode) {
                this.requestCode -> {
                    // 获取快递公司
                    val express = data?.getStringExtra("express")
                    findViewById<SettingBar>(R.id.sb_company_choice).setRightText(express)
                }
            }
    }

    @SingleClick
    override fun onClick(view: View?) {
        // This `when` compares the clicked view by equality against the view that `findViewById`
        // returns for the row's id.
        when (view) {
            findViewById<SettingBar>(R.id.sb_company_choice) -> {
                ExpressSelectActivity.start(this@SendBackActivity, requestCode)
            }
        }
    }

    companion object Launcher {

        fun start(context: Context) {
            context.startActivity(Intent(context, SendBackActivity::class.java))
        }
    }
}
