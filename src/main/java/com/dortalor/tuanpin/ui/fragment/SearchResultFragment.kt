/*
 * Lists search results in rv_result through one SearchAdapter. It reads the activity-scoped
 * SearchVM: pendingKeyword goes to the adapter's setKeyword and searchResults to setList. The two
 * arrive through separate observers, so the keyword and the list are updated independently.
 */
package com.dortalor.tuanpin.ui.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.ui.activity.SearchActivity
import com.dortalor.tuanpin.ui.adapter.SearchAdapter
import com.dortalor.tuanpin.viewmodel.SearchVM

/**
 * 描述: 搜索结果
 */
class SearchResultFragment : AppFragment<SearchActivity>() {

    companion object

    /** The activity's SearchVM, which runs the searches. */
    private val viewModel: SearchVM by lazy {
        ViewModelProvider(requireActivity())[SearchVM::class.java]
    }

    /**
     * Created with the fragment and kept across views; initView attaches this same instance to
     * each new RecyclerView.
     */
    private val searchAdapter = SearchAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_result).layoutManager = LinearLayoutManager(requireContext())
        findViewById<RecyclerView>(R.id.rv_result).adapter = searchAdapter
    }

    /**
     * Lists the results of the last search, its keyword highlighted.
     */
    override fun initData() {
        viewModel.pendingKeyword.observe(this) {
            searchAdapter.setKeyword(it)
        }
        viewModel.searchResults.observe(this) {
            searchAdapter.setList(it)
        }
    }
}
