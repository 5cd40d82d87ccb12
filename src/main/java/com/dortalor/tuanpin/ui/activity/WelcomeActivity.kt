/*
 * Runs a guide made of image pages in a ViewPager, with a row of page dots and an enter button
 * that opens MainActivity and finishes this screen. onCreate clears the "is_first_time" flag in
 * KvStore as soon as the screen is created. initViews looks up the views and wires the button, and
 * initData builds one ImageView per entry in pageImages plus the matching dots. initData also
 * attaches a page listener that shows the enter button only on the last page and hands the
 * position to selectDot. selectDot keeps the highlighted dot in step with currentPage.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.WelcomeAdapter
import app.util2.KvStore

class WelcomeActivity : AppActivity() {

    private var viewPager: ViewPager? = null
    private var dotsContainer: LinearLayout? = null
    private var dots: Array<ImageView?>? = null
    private var enterButton: Button? = null

    private var adapter: WelcomeAdapter? = null

    /**
     * The page count comes from this array: pages, dots and the last-page check all use its size.
     */
    private val pageImages = intArrayOf(
            R.drawable.guide1_bg,
            R.drawable.guide1_bg,
            R.drawable.guide1_bg)

    private var currentPage: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initViews() {
        viewPager = findViewById(R.id.viewpager)
        dotsContainer = findViewById(R.id.dotsContainer)
        // The button's visibility is changed only in onPageSelected; until a page is selected it
        // keeps whatever the layout gives it.
        enterButton = findViewById(R.id.btn_enter) as Button?
        enterButton?.singleClick {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is written on creation, before the enter button is reached, so leaving the
        // guide any other way still clears it.
        KvStore.putBoolean("is_first_time", false)
    }

    override fun initData() {
        val views = ArrayList<ImageView>(pageImages.size)
        for (i in 0 until pageImages.size) {
            val view = ImageView(this)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setImageResource(pageImages[i])
            views.add(view)
        }

        createDots()

        adapter = WelcomeAdapter(views)
        viewPager?.adapter = adapter

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // With three images, only position 2 shows the button, and swiping back to 0 or 1
                // hides it again.
                if (position == pageImages.size - 1) {
                    enterButton?.visible()
                } else {
                    enterButton?.gone()
                }
                selectDot(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun createDots() {
        dots = arrayOfNulls(pageImages.size)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // setMargins takes raw pixels, so the gap is 20 px regardless of screen density.
        layoutParams.setMargins(0, 0, 20, 0)

        for (i in pageImages.indices) {
            val dot = ImageView(this)
            dot.setImageResource(R.drawable.selected_off)
            dots!![i] = dot
            dotsContainer?.addView(dot, layoutParams)
        }

        // Dot 0 starts highlighted to match the ViewPager's initial page.
        currentPage = 0
        dots!![currentPage]!!.setImageResource(R.drawable.selected_on)
    }

    private fun selectDot(position: Int) {
        // Positions outside 0..size-1 are ignored, so the dots array is never indexed out of
        // range.
        if (position < 0 || position > pageImages.size - 1) {
            return
        }

        // Reselecting the current page does nothing. Otherwise, moving from 0 to 1 lights dot 1,
        // dims dot 0 and sets currentPage to 1.
        if (currentPage != position) {
            dots!![position]!!.setImageResource(R.drawable.selected_on)
            dots!![currentPage]!!.setImageResource(R.drawable.selected_off)
            currentPage = position
        }
    }
}
