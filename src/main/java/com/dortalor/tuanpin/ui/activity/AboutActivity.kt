/*
 * Opens the about screen through start(). initView puts a fixed version string into the version
 * text view, and initData loads nothing.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import com.dortalor.base.widget.view.SmartTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity

class AboutActivity : AppActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.about_activity

    override fun initView() {
        // The version is a literal string, so it must be edited by hand to match the build.
        findViewById<SmartTextView>(R.id.tv_version).text = "当前版本 2.1.4"
    }

    override fun initData() {
    }
}
