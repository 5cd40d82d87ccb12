/*
 * Hosts a single SecKillFragment, created with the argument "ACTIVITY", inside the
 * fragment_container view of its layout. start launches it with no extras, and initData has
 * nothing to load because the fragment is the whole screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.fragment.SecKillFragment

class SecKillActivity : AppActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_seckill
    }

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, SecKillFragment.newInstance("ACTIVITY"))
            .commit()
    }

    override fun initData() {
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SecKillActivity::class.java)
            context.startActivity(intent)
        }
    }
}
