/*
 * Shows linked category lists: first-level categories on the left and all their subcategories
 * flattened into one list on the right. Data comes from ClassifyVM.loadClassifyData, and each
 * emission rebuilds the flat list, both adapters and their listeners. Tapping a category scrolls
 * the right list to that category's first subcategory. Scrolling the right list highlights the
 * category that owns the first visible subcategory. Both directions rely on the flat list keeping
 * the category order, with each category's subcategories contiguous.
 */
package com.dortalor.tuanpin.ui.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.ClassifyModel
import com.dortalor.tuanpin.entity.SubclassModel
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.adapter.ClassifyAdapter
import com.dortalor.tuanpin.ui.adapter.SubclassAdapter
import com.dortalor.tuanpin.viewmodel.ClassifyVM
import kotlinx.android.synthetic.main.fragment_classify.*

class ClassifyFragment : AppFragment<MainActivity>() {

    private var subclassAdapter: SubclassAdapter? = null
    private var classifyAdapter: ClassifyAdapter? = null

    /**
     * 子分类数据
     */
    private var subclassList: MutableList<SubclassModel>? = null

    /**
     * 一级分类数据
     */
    private var classifyList: List<ClassifyModel>? = null

    companion object {}

    override fun getLayoutId() = R.layout.fragment_classify

    override fun initView() {}

    private val viewModel: ClassifyVM by lazy {
        ViewModelProvider(this).get(ClassifyVM::class.java)
    }
    override fun initObservers() {

        viewModel.loadClassifyData().observe(this) {

            subclassList = arrayListOf()
            classifyList = it

            subclassList?.clear()
            // Flattens in category order, which the jump-offset sum below depends on.
            classifyList?.forEach { subclassList?.addAll(it.list) }
            initClassifyView()
        }
    }

    /**
     * 初始化分类和子分类列表
     */
    private fun initClassifyView() {


        // Starts with the first category highlighted.
        classifyAdapter = ClassifyAdapter(classifyList?.toMutableList())
        rv_class.layoutManager = LinearLayoutManager(activity)
        rv_class.adapter = classifyAdapter
        classifyAdapter?.setSelectedPosition(0)

        subclassAdapter = SubclassAdapter(subclassList)
        rv_student.layoutManager = LinearLayoutManager(activity)
        rv_student.adapter = subclassAdapter
        //分类点击事件
        classifyAdapter?.setOnItemClickListener { adapter, view, position ->
            classifyAdapter?.setSelectedPosition(position)


            //一级分类的第一个position位置，即该分类需要滑动到的子分类标题的position位置
            var jumpPosition = 0 //RecyclerView可以滑动到的指定的position位置
            if (position > 0) {
                for (index in 0 until position) {
                    // Example: with subcategory counts 3, 5 and 2, tapping position 2 gives
                    // jumpPosition 3 + 5 = 8.
                    jumpPosition += classifyList!![index].list.size
                }
            }
            val mStudentLayoutManager = rv_student.layoutManager as LinearLayoutManager
            // Offset 0 places the target subcategory at the top of the list.
            mStudentLayoutManager.scrollToPositionWithOffset(jumpPosition, 0)

        }

        rv_student.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val studentLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                //可见范围的第一个position
                val position =
                    studentLayoutManager.findFirstVisibleItemPosition()
                // The third destructured property of SubclassModel is compared against category
                // ids to find the owning category.
                var groupId: Int = subclassList!![position].component3()
                var toPosition = 0
                // Keeps the last matching index; if nothing matches, the first category is
                // highlighted.
                for (index in classifyList!!.indices) {
                    if (groupId == classifyList!![index].id) {
                        toPosition = index
                    }
                }
                classifyAdapter?.setSelectedPosition(toPosition)
            }
        })
    }

}
