/*
 * Shows a pull-to-refresh list of group entries topped by a banner image, fed by the LiveData of a
 * fragment-scoped HeyGroupVM. initView wires the title bar, the RecyclerView adapter, item clicks
 * and the refresh gesture. observeData subscribes to textData, groupList and generalError before
 * it starts the first load, so the earliest responses already have observers. Each load sends two
 * independent requests: one for the banner URL and one for the group list. A list response ends
 * the refresh spinner and fills the adapter, while an error shows a toast and offers a retry that
 * repeats both requests.
 */
package com.dortalor.tuanpin.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.base.widget.view.RatioFrameLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.ui.activity.HeyGroupActActivity
import com.dortalor.tuanpin.ui.adapter.HeyGroupAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.HeyGroupVM
import app.ui.host.StatusHost
import app.util2.ImageUtils
import app.util.DensityUtil

class HeyGroupFragment: AppFragment<AppActivity>(), StatusHost {

    companion object {

        fun newInstance(): HeyGroupFragment {
            return HeyGroupFragment()
        }

    }

    /**
     * ViewModelProvider(this) makes the fragment the owner, so the view model is created on first
     * access and is kept for the fragment's lifetime.
     */
    private val viewModel: HeyGroupVM by lazy { ViewModelProvider(this)[HeyGroupVM::class.java] }

    override fun getStatusLayout(): StatusLayout {
        // The view!! call throws if it runs before the view exists or after the view is destroyed.
        return view!!.findViewById(R.id.layout_status)
    }

    /**
     * Stays null until initView runs, and every use goes through ?., so anything that arrives
     * earlier is dropped.
     */
    private var adapter: HeyGroupAdapter? = null

    override fun observeData() {
        viewModel.textData.observe(this) {
            addBanner(it)
        }
        viewModel.groupList.observe(this) {
            showContent()
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            adapter?.setList(it)
        }

        viewModel.generalError.observe(this) { error ->
            showToast(error.errorMessage)
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // The retry goes through the same showEmpty-then-load sequence as the first load.
            showNetworkError {
                showEmpty()
                loadData()
            }
        }

        showEmpty()
        loadData()

    }

    override fun initView() {
        val titleBar = view?.findViewById<View>(R.id.titleBar)
        ImmersionBar.setTitleBar(this, titleBar)
        val leftView = view!!.findViewById<TitleBar>(R.id.titleBar).leftView
        leftView.gone()

        adapter = HeyGroupAdapter(null)
        view!!.findViewById<RecyclerView>(R.id.rv_group).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(R.id.rv_group).adapter = adapter

        adapter?.setEmptyView(R.layout.layout_empty)
        // The position indexes the adapter's current data, and a null heyId is passed on to start
        // unchanged.
        adapter?.setOnItemClickListener { _, _, position ->
            HeyGroupActActivity.start(requireActivity(), adapter?.data?.get(position)?.heyId)
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            loadData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hey_group
    }

    private fun addBanner(url: String) {
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val imageParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Converts the 20dp gap under the banner to pixels, so the spacing is the same on screens
        // of different density.
        layoutParams.bottomMargin =  DensityUtil.dp2px(requireContext(), 20.0f)

        val ratioFrameLayout = RatioFrameLayout(requireContext())
        ratioFrameLayout.setSizeRatio(320.0f, 171.0f)
        ratioFrameLayout.setBackgroundColor(resources.getColor(R.color.color_F5F5F5))
        ratioFrameLayout.layoutParams = layoutParams

        val imageView = AppCompatImageView(requireContext())
        // FIT_CENTER scales the whole image to fit inside the frame without cropping, so the
        // F5F5F5 background fills any space the image leaves.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.layoutParams = imageParams
        ImageUtils.loadImageWithPlaceholder(requireContext(), imageView, url, R.drawable.ic_banner_placeholder)
        ratioFrameLayout.addView(imageView)
        // Each textData emission replaces the banner above the list items.
        adapter?.setHeaderView(ratioFrameLayout)
    }

    /**
     * The two requests run independently, and nothing orders which response arrives first.
     */
    private fun loadData() {
        viewModel.requestMessage()
        viewModel.requestGroupList()
    }
}
