/*
 * Pages through a fixed list of ImageViews, adding each one to the ViewPager when its page is
 * created and removing it when the page is destroyed.
 */
package com.dortalor.tuanpin.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class WelcomeAdapter(private val views: List<ImageView>) : PagerAdapter() {
    override fun destroyItem(container: View, position: Int, obj: Any) {
        (container as ViewPager).removeView(views[position])
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: View, position: Int): Any {
        (container as ViewPager).addView(views[position])
        // The view itself is the page key, which isViewFromObject matches by identity.
        return views[position]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

}
