/*
 * Shows the starfish home feed in a refreshable list backed by StarfishVM. initData shows the
 * empty state and asks the view model to load. The homeData observer then switches to content,
 * ends any pull-to-refresh and passes the list to the adapter. Pull-to-refresh and the error
 * view's retry both call loadHomeData again, so every result arrives through the same two
 * observers.
 */
package com.dortalor.tuanpin.ui.activity.starfish

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.adapter.starfish.StarfishHomeAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.starfish.StarfishVM
import app.ui.host.StatusHost
import kotlinx.android.synthetic.main.activity_starfish_home.*

class StarfishHomeActivity : AppActivity(), StatusHost {

    // Obtained through ViewModelProvider, so the instance outlives configuration changes of this
    // activity.
    private val viewModel: StarfishVM by lazy {
        ViewModelProvider(this).get(StarfishVM::class.java)
    }
    private val adapter: StarfishHomeAdapter by lazy {
        StarfishHomeAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_starfish_home
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun initView() {
        rv_starfish.layoutManager = LinearLayoutManager(getActivity())
        rv_starfish.adapter = adapter
        refresh_layout.setOnRefreshListener {
            viewModel.loadHomeData()
        }
    }

    override fun initData() {
        viewModel.homeData.observe(this) {
            showContent()
            refresh_layout.finishRefresh()
            adapter.setList(it)
        }
        // Ends the refresh on failure as well, then offers a retry that goes back to the empty
        // state before loading again.
        viewModel.generalError.observe(this) {
            refresh_layout.finishRefresh()
            showNetworkError {
                showEmpty()
                viewModel.loadHomeData()
            }
        }
        showEmpty()
        viewModel.loadHomeData()
    }

    companion object {

    }
}
