/*
 * Shows a vertical list backed by an ExpressMessageAdapter created with no arguments; initData
 * loads nothing, so any items come from the adapter alone.
 */
package com.dortalor.tuanpin.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.adapter.ExpressMessageAdapter
import kotlinx.android.synthetic.main.activity_express_message.*

class ExpressMessageActivity : AppActivity() {

    companion object {}

    override fun getLayoutId(): Int  = R.layout.activity_express_message

    override fun initView() {
        rv_express.layoutManager = LinearLayoutManager(this)
        rv_express.adapter = ExpressMessageAdapter()
    }

    override fun initData() {
    }

}
