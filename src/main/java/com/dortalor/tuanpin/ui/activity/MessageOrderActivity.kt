/*
 * Shows order notifications as a vertical list through MessageOrderAdapter, set up entirely in
 * initView. initData does nothing, and the empty companion offers no start helper.
 */
package com.dortalor.tuanpin.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.adapter.MessageOrderAdapter

/**
 * 订单通知界面
 */
class MessageOrderActivity : AppActivity() {

    companion object {}

    override fun getLayoutId() = R.layout.activity_message_order

    override fun initData() {
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_message_order).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_message_order).adapter = MessageOrderAdapter()
    }

}
