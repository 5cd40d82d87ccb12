/*
 * Debug screen that lists environment choices and, on a tap, stores the chosen environment key in
 * EnvConfig, clears the user session and exits the process one second later. initData fills a
 * four-row list in which the row index decides the key, and switchEnvironment then runs the
 * logout-and-exit sequence.
 */
package com.dortalor.tuanpin.ui.activity

import com.chad.library.adapter.base.listener.OnItemClickListener
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.UserSession
import app.util2.EnvConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.DebugSettingBean
import com.dortalor.tuanpin.ui.adapter.DebugSettingAdapter

/**
  *    @描述：调试设置 - 切换接口环境
 */
class DebugActivity : AppActivity() {

    private var adapter: DebugSettingAdapter? = DebugSettingAdapter(null)
    /**
     * Row order matters: index 0 only shows the current environment, and indices 1 to 3 are
     * matched by position in the click handler, so adding or reordering rows shifts which key each
     * row sets.
     */
    private val settingList = ArrayList<DebugSettingBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_debug
    }

    override fun initData() {
        settingList.add(DebugSettingBean("当前环境", EnvConfig.getEnvironment()))
        settingList.add(DebugSettingBean("切换至开发环境", "http://192.168.0.202:8091"))
        settingList.add(DebugSettingBean("切换至正式环境", "https://api.example"))
        settingList.add(DebugSettingBean("切换至预发布环境", "http://203.0.113.10:8091"))
        findViewById<RecyclerView>(R.id.rv_debug).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_debug).adapter = adapter
        adapter?.setList(settingList)

        // Only the index i picks the key; the address text shown in each row is never passed to
        // EnvConfig, and tapping row 0 matches no branch, so it does nothing.
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                val bean = adapter.data?.get(i)
                bean?.let {
                    when (i) {
                        1 -> {
                            EnvConfig.setEnvironment("uat")
                            switchEnvironment()

                        }
                        2 -> {
                            EnvConfig.setEnvironment("release")
                            switchEnvironment()
                        }
                        3 -> {
                            EnvConfig.setEnvironment("pre_prod")
                            switchEnvironment()
                        }
                    }
                } ?: run {
                    showToast("未知错误")
                }
            }
        })
    }

    override fun initEvent() {

    }

    /**
     * The session is cleared before the delayed exit, and the one-second delay gives the toast
     * time to show before System.exit ends the process.
     */
    fun switchEnvironment() {
        UserSession.clear()
        showToast("切换成功，系统将自动退出")
        //一秒后强杀应用进程
        Handler().postDelayed({
            haltJvm()
        }, 1000)
    }

    private fun haltJvm() {
        System.exit(0)
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }
}
