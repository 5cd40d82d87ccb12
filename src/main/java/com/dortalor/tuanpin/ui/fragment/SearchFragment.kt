/*
 * Shows the search landing page: a hot-keyword tag cloud, a search-history tag cloud and a list in
 * rv_hot. Tapping any tag sends its text to the activity-scoped SearchVM through postKeyword.
 * History starts from UserSession and is replaced whenever historyKeywords emits. Hot tags start
 * as a fixed list and are replaced whenever hotKeywords emits.
 */
package com.dortalor.tuanpin.ui.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.UserSession
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.activity.SearchActivity
import com.dortalor.tuanpin.ui.adapter.SearchHotAdapter
import com.dortalor.tuanpin.viewmodel.SearchVM
import com.zhy.view.flowlayout.TagFlowLayout
import valrator.LayoutTagAdapter
import valrator.StringTagAdapter

/**
 * 描述: 搜索页面
 */
class SearchFragment : AppFragment<SearchActivity>() {
    /**
     * Scoped to the activity, so this fragment and the results fragment share one SearchVM; lazy
     * so requireActivity() runs only after the fragment is attached.
     */
    private val viewModel: SearchVM by lazy {
        ViewModelProvider(requireActivity())[SearchVM::class.java]
    }

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun initData() {
        viewModel.hotKeywords.observe(this) {
            showHotTags(it)
        }
        // Fills history from the stored session before the LiveData observer delivers anything; a
        // null result hides the whole history group.
        showHistoryTags(UserSession.getSearchHistory())
        viewModel.historyKeywords.observe(this) {
            showHistoryTags(it)
        }
        // Built-in hot tags; a later hotKeywords value passed to showHotTags replaces them.
        showHotTags(
            mutableListOf(
                "多多果园",
                "九块九特卖",
                "多多爱消除",
                "天天领现金",
                "行家帮你选",
                "限时秒杀",
                "断码清仓",
                "跟着好评买",
                "充值中心",
                "医药馆",
                "签到",
                "多多赚大钱",
                "砍价免费拿"
            )
        )

    }

    /**
     * A null list leaves the current tags and click handler unchanged. The click listener captures
     * this list, so position indexes the same list the adapter shows.
     */
    private fun showHotTags(list: List<String>?) {
        if (list == null) {
            return
        }
        requireView().findViewById<TagFlowLayout>(R.id.tag_discover)
            .adapter = LayoutTagAdapter(requireActivity(), list)
        requireView().findViewById<TagFlowLayout>(R.id.tag_discover)
            .setOnTagClickListener { view, position, parent ->
                viewModel.postKeyword(list[position])
                false
            }
    }


    /**
     * A null list hides group_history; any non-null list, even an empty one, shows the group.
     */
    private fun showHistoryTags(list: List<String>?) {
        if (list == null) {
            requireView().findViewById<View>(R.id.group_history).gone()
            return
        }
        requireView().findViewById<View>(R.id.group_history).visible()
        requireView().findViewById<TagFlowLayout>(R.id.tag_history)
            .setAdapter(StringTagAdapter(requireActivity(), list))
        requireView().findViewById<TagFlowLayout>(R.id.tag_history)
            .setOnTagClickListener { view, position, parent ->
                viewModel.postKeyword(list[position])
                false
            }
    }

    /**
     * rv_hot gets an adapter with no data set here.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_hot)
            .layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_hot)
            .adapter = SearchHotAdapter()
    }
}
