/*
 * Lists the hot goods taken from the same home data that StarfishVM loads for the starfish home
 * page. The initial load, pull-to-refresh and the two observers follow the home page's pattern.
 * Only one section of the result reaches the adapter, and a failure shows the network error view
 * with an empty retry action.
 */
package com.dortalor.tuanpin.ui.activity.starfish

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.adapter.starfish.StarfishGoodsAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.starfish.StarfishVM
import app.ui.host.StatusHost
import kotlinx.android.synthetic.main.activity_starfish_hot_goods.*

class StarfishHotGoodsActivity : AppActivity(), StatusHost {

    private val viewModel: StarfishVM by lazy {
        ViewModelProvider(this).get(StarfishVM::class.java)
    }

    private val adapter: StarfishGoodsAdapter by lazy {
        // Created with no initial list; rows come only from setList in the homeData observer.
        StarfishGoodsAdapter(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_starfish_hot_goods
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
        // The hot goods are the seckill section's goods.
        viewModel.homeData.observe(this) {
            showContent()
            refresh_layout.finishRefresh()
            // Takes the first entity whose itemType is 4 and walks secKillData, data and timeGoods
            // with safe calls, so a missing section or any null link in that chain passes null to
            // setList.
            adapter.setList(it.firstOrNull { entity -> entity.itemType == 4 }?.secKillData?.data?.timeGoods)
        }
        // A failed load switches to the network error view.
        viewModel.generalError.observe(this) {
            refresh_layout.finishRefresh()
            showNetworkError { }
        }
        showEmpty()
        viewModel.loadHomeData()
    }

    companion object {

    }
}
