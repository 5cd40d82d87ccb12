package com.dortalor.tuanpin.ui.fragment

import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.ui.activity.SearchActivity

/**
 * 描述: 搜索结果
 */
class SearchResultFragment : AppFragment<SearchActivity>() {

    companion object

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    /**
     * The layout is static. No views are bound and nothing is loaded.
     */
    override fun initView() {

    }

    override fun initData() {

    }
}
