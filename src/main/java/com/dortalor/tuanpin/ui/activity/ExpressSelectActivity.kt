/*
 * Lets the user pick one entry from a divider-separated list and hands it back to the caller.
 * start launches the screen for a result using the caller's request code. A tap marks that
 * position as selected, puts the entry into the result Intent under "express", sets RESULT_OK and
 * finishes.
 */
package com.dortalor.tuanpin.ui.activity

import com.chad.library.adapter.base.listener.OnItemClickListener
import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.adapter.ExpressSelectAdapter
import kotlinx.android.synthetic.main.activity_express_select.*

class ExpressSelectActivity : AppActivity() {

    private var adapter: ExpressSelectAdapter? = null

    companion object  {
        fun start(activity : AppActivity, requestCode : Int) {
            activity.startActivityForResult(Intent(activity, ExpressSelectActivity::class.java), requestCode)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_express_select

    override fun initView() {
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.shape_list_divider)!!)
        rv_express.layoutManager = LinearLayoutManager(this)
        rv_express.addItemDecoration(itemDecoration)
        adapter = ExpressSelectAdapter(0)
        rv_express.adapter = adapter
        // The lambda's adapter parameter shadows the field, so the field is reached through
        // this@ExpressSelectActivity.
        adapter?.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            this@ExpressSelectActivity.adapter?.setSelectedPosition(position)
            // Rebinds every row after the selection change, not just the tapped one.
            this@ExpressSelectActivity.adapter?.notifyDataSetChanged()

            val intent = Intent()
            // Returns the entry at the tapped position from the adapter's data list.
            intent.putExtra("express", this@ExpressSelectActivity.adapter?.data?.get(position))

            setResult(Activity.RESULT_OK, intent)

            // Finishing right after setResult delivers RESULT_OK and the Intent to the caller's
            // onActivityResult under its request code.
            finish()
        })
    }

    override fun initData() {
    }
}
