/*
 * Keeps fragments and titles in two parallel lists that addFragment fills in step. setFragments
 * replaces the list and shifts the item ids, so the parent adapter builds the new fragments
 * instead of reusing old ones, while getItemPosition and destroyItem decide which pages the pager
 * drops.
 */
package com.dortalor.base

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter as AndroidxFragmentPagerAdapter

/**
 * Pager adapter over a list of fragments added in page order, with an optional title each. A page
 * keeps its view when the pager moves away from it, so its hooks run once per fragment.
 */
open class FragmentPagerAdapter<F : Fragment>(manager: FragmentManager) :
    AndroidxFragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    constructor(activity: FragmentActivity) : this(activity.supportFragmentManager)

    constructor(fragment: Fragment) : this(fragment.childFragmentManager)

    private val fragments = mutableListOf<F>()
    private val titles = mutableListOf<CharSequence?>()
    /**
     * Offset added to every item id; each setFragments raises it by the number of pages being
     * replaced.
     */
    private var idBase = 0L

    fun addFragment(fragment: F, title: CharSequence? = null) {
        fragments.add(fragment)
        titles.add(title)
    }

    /** Replaces every page with these fragments, untitled. */
    fun setFragments(list: List<F>) {
        // The parent finds existing fragments by item id, so fresh ids stop a new page from
        // picking up an old fragment: 3 pages replaced by 2 get ids 3 and 4, not 0 and 1.
        idBase += fragments.size
        fragments.clear()
        titles.clear()
        list.forEach { addFragment(it) }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): F = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getItemId(position: Int): Long = idBase + position

    override fun getItemPosition(`object`: Any): Int =
        fragments.indexOfFirst { it === `object` }.takeIf { it >= 0 } ?: POSITION_NONE

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only fragments dropped from the list reach the parent's destroyItem and get detached;
        // pages still listed stay attached.
        if (fragments.none { it === `object` }) super.destroyItem(container, position, `object`)
    }

    /** A page kept from an adapter the pager had before lost its view to the pager: it is put back. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { page ->
            (page as Fragment).view?.takeIf { it.parent == null }?.let { container.addView(it) }
        }

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    /** Index of the first fragment of that class, or -1 (also for null). */
    fun getFragmentIndex(clazz: Class<*>?): Int {
        if (clazz == null) return -1
        // Exact class match, so a subclass of clazz does not count; no match gives -1.
        return fragments.indexOfFirst { it.javaClass == clazz }
    }
}
