/*
 * Runs a keyword search. Every keyword, typed or tapped, comes back through SearchVM's
 * pendingKeyword and is handled by search. search records the history, swaps in the result page
 * once and then asks the view model for results. Recent keywords persist through UserSession and
 * are also written into the view model's historyKeywords.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.session.UserSession
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.fragment.SearchFragment
import com.dortalor.tuanpin.ui.fragment.SearchResultFragment
import com.dortalor.tuanpin.viewmodel.SearchVM

/**
 * 搜索: the search box over the keyword page (SearchFragment); a search puts its results
 * (SearchResultFragment) in the keyword page's place, and back returns to it. Typed and tapped
 * keywords both go through SearchVM.postKeyword.
 */
class SearchActivity : AppActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    private val viewModel by lazy { ViewModelProvider(this)[SearchVM::class.java] }

    override fun getLayoutId() = R.layout.activity_search

    override fun initView() {
        // Only the search button is registered, so onClick does not need to check which view was
        // tapped.
        setOnClickListener(findViewById(R.id.tv_search))
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_search_container, SearchFragment())
            .commit()
    }

    override fun observeViewModel() {
        viewModel.pendingKeyword.observe(this) {
            search(it)
        }
        viewModel.generalError.observe(this) {
            toast(it.errorMessage)
        }
    }

    override fun onClick(view: View?) {
        viewModel.postKeyword(findViewById<EditText>(R.id.et_search).text.toString())
    }

    private fun search(keyword: String) {
        if (keyword.isBlank()) {
            toast(R.string.search_input_hint)
            return
        }
        // Writing the keyword back into the box makes tapped keywords show there too.
        findViewById<EditText>(R.id.et_search).setText(keyword)
        // 最近的搜索排在最前, 同一个词只留一次
        val history = listOf(keyword) + (UserSession.getSearchHistory() ?: emptyList()).filter { it != keyword }
        // For example, a history of [a, b, c] and a search for b gives [b, a, c]. The list is not
        // trimmed here.
        UserSession.setSearchHistory(history)
        viewModel.historyKeywords.value = history
        // The result page is only swapped in while the keyword page is showing. Repeated searches
        // therefore add at most one back-stack entry, and one back press returns to the keywords.
        if (supportFragmentManager.findFragmentById(R.id.fl_search_container) !is SearchResultFragment) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_search_container, SearchResultFragment())
                .addToBackStack(null)
                .commit()
        }
        viewModel.search(keyword)
    }
}
