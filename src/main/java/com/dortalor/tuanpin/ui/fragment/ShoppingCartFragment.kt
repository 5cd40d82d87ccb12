/*
 * Hosts the shopping cart layout. initView fits the title bar under the status bar with
 * ImmersionBar and attaches TitleBarClickListener to it. initData loads nothing.
 */
package com.dortalor.tuanpin.ui.fragment

import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import kotlinx.android.synthetic.main.shopping_cart_fragment.*
import com.hjq.bar.OnTitleBarListener

class ShoppingCartFragment : AppFragment<AppActivity>() {

    companion object {

    }

    override fun getLayoutId(): Int {
        return R.layout.shopping_cart_fragment
    }

    override fun initData() {

    }

    override fun initView() {
        // Adjusts titleBar for the status bar height, so the bar's content sits below the status
        // bar.
        ImmersionBar.setTitleBar(this,titleBar)
        (titleBar as TitleBar).setOnTitleBarListener(TitleBarClickListener())
    }

    // TitleBar 的点击监听器
    class TitleBarClickListener :OnTitleBarListener {
        override fun onLeftClick(titleBar: View?) {

        }

        override fun onTitleClick(titleBar: View?) {

        }

        override fun onRightClick(titleBar: View?) {

        }
    }


}
