/*
 * Keeps the tab titles, the selected index and the RecyclerView the adapter is attached to. That
 * view reference is held only while attached, and it lets the adapter size tabs from the strip's
 * width and scroll to a newly selected tab. Every change to the titles or the selection rebinds
 * all rows, because the width and the highlight can change for every tab at once. The seckill
 * status text is computed from the clock at bind time, so it only updates when rows are bound
 * again.
 */
package com.dortalor.tuanpin.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import app.util.DateUtils

/**
 * A tab strip on a RecyclerView (a horizontal LinearLayoutManager is set when the RecyclerView has
 * none). A tap asks the [OnTabClickListener], which usually moves a ViewPager, and selects the tab
 * when it answers true (or when there is no listener); the pager's page changes come back through
 * [setSelectedPosition].
 *
 * Widths: with an item width every tab is that wide; with visibleCount above 1 each tab takes
 * 1/visibleCount of the strip and more tabs scroll; otherwise the tabs share the strip equally
 * when fixed, or wrap their titles when not.
 *
 * A seckill strip (built with an interval) holds session start times "HH:mm" and shows under each
 * whether it is running, to come or over today, each session lasting interval minutes.
 */
class TabAdapter private constructor(
    private val context: Context,
    private val visibleCount: Int,
    private val fixed: Boolean,
    private val itemWidth: Int,
    private val interval: Int,
) : RecyclerView.Adapter<TabAdapter.ViewHolder>() {

    /**
     * A plain strip, where visibleCount and fixed decide how the tabs split the width. It shows no
     * status line.
     */
    constructor(context: Context, visibleCount: Int = 1, fixed: Boolean = true) :
            this(context, visibleCount, fixed, 0, 0)

    /** Seckill sessions: tabs [itemWidth] px wide, sessions [interval] minutes long. */
    constructor(context: Context, itemWidth: Int, interval: Int) : this(context, 0, true, itemWidth, interval)

    fun interface OnTabClickListener {
        /** Returns true to have the tapped tab selected. */
        fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_tab_design_title)
        val status: TextView = itemView.findViewById(R.id.tv_tab_status)
        val line: View = itemView.findViewById(R.id.v_tab_design_line)
    }

    private val titles = mutableListOf<String>()
    /**
     * This index is not adjusted when tabs are removed, and an index outside the tabs highlights
     * none.
     */
    private var selected = 0
    private var listener: OnTabClickListener? = null
    private var recyclerView: RecyclerView? = null

    fun addTab(title: String) {
        titles.add(title)
        // Shared widths depend on the count, so every tab is bound again.
        notifyDataSetChanged()
    }

    // The callers' other names for addTab.
    fun addItem(title: String) = addTab(title)
    fun addTitle(title: String) = addTab(title)
    fun add(title: String) = addTab(title)

    /** Replaces all tabs; null leaves none. */
    fun setData(list: List<String>?) {
        titles.clear()
        list?.let { titles.addAll(it) }
        notifyDataSetChanged()
    }

    fun clear() {
        titles.clear()
        notifyDataSetChanged()
    }

    /**
     * Every row is rebound because both the old tab and the new tab change their look. The strip
     * only scrolls for a position inside the tabs, and only while the adapter is attached.
     */
    fun setSelectedPosition(position: Int) {
        selected = position
        notifyDataSetChanged()
        if (position in titles.indices) recyclerView?.smoothScrollToPosition(position)
    }

    fun selectTab(position: Int) = setSelectedPosition(position)

    var selectedTab: Int
        get() = selected
        set(value) = setSelectedPosition(value)

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        this.listener = listener
    }

    fun setOnItemClickListener(listener: OnTabClickListener?) = setOnTabClickListener(listener)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun getItemCount(): Int = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false))
        holder.itemView.setOnClickListener {
            // The position is read at the moment of the tap, so taps still map correctly after
            // tabs are added. A tap during a pending update, which gives NO_POSITION, is ignored.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val l = listener
            // With no listener, a tap always selects. When the listener answers false, the
            // selection is left to arrive later, for example through setSelectedPosition from the
            // pager.
            if (l == null || l.onTabClick(recyclerView, position)) setSelectedPosition(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val params = holder.itemView.layoutParams
        // The width is set on every bind because it depends on the tab count and the strip width
        // at that moment.
        params.width = tabWidth()
        holder.itemView.layoutParams = params

        val isSelected = position == selected
        holder.title.text = titles[position]
        holder.title.setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.colorPrimary else R.color.text))
        holder.line.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        // Only seckill strips, which are built with a positive interval, show the status line.
        // Other strips remove it from the layout.
        if (interval > 0) {
            holder.status.visibility = View.VISIBLE
            holder.status.setText(sessionStatus(titles[position]))
        } else {
            holder.status.visibility = View.GONE
        }
    }

    private fun tabWidth(): Int {
        if (itemWidth > 0) return itemWidth
        // The layout manager knows the strip's width already while measuring.
        val manager = recyclerView?.layoutManager ?: return ViewGroup.LayoutParams.WRAP_CONTENT
        val stripWidth = manager.width - manager.paddingLeft - manager.paddingRight
        val width = when {
            // A 1080 px strip with no padding gives 270 px tabs for visibleCount 4, or 360 px tabs
            // for three fixed tabs. Any remainder from the integer division is dropped.
            visibleCount > 1 -> stripWidth / visibleCount
            fixed && titles.isNotEmpty() -> stripWidth / titles.size
            else -> 0
        }
        // A result of zero or less, as before the strip is laid out or when tabs wrap, falls back
        // to WRAP_CONTENT.
        return if (width > 0) width else ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * The checks run in order: running according to DateUtils, then later than now as text, and
     * otherwise over. At 09:40, a "10:00" session that is not running counts as coming, and
     * "09:00" counts as over.
     */
    private fun sessionStatus(startTime: String): Int = when {
        DateUtils.isWithinTimeRange(startTime, interval) -> R.string.seckill_session_running
        // "HH:mm" strings order like the times they name.
        startTime > DateUtils.formatNow("HH:mm") -> R.string.seckill_session_coming
        else -> R.string.seckill_session_over
    }
}
