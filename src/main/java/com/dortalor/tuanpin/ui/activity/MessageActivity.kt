/*
 * Shows the message list in a vertical RecyclerView backed by MessageAdapter, set up in initView;
 * initData does nothing.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.adapter.MessageAdapter
import login.LoginRequired

/**
 * 消息界面
 */
class MessageActivity : AppActivity() {

    override fun getLayoutId() = R.layout.activity_message

    override fun initData() {
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_message).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_message).adapter = MessageAdapter()
    }

    companion object {

        @LoginRequired
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageActivity::class.java))
        }
    }

}
