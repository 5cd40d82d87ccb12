/*
 * Lays out square avatar images from left to right, each one overlapping the one before it by
 * pileWidth. When a row runs out of width, the next image starts a new row, with vertivalSpace
 * between rows. setPics rebuilds the children through fillPics, either at once or, when fewer
 * pictures are given than requested, after a background request for robot avatars that is applied
 * on the main thread. onMeasure and onLayout use similar overlap and wrapping arithmetic, so the
 * measured size follows the placement. The coroutine scope is created on first use and cancelled
 * when the view is detached.
 */
package com.dortalor.tuanpin.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.PilePicEntity
import com.dortalor.tuanpin.entity.ReqResult
import com.dortalor.tuanpin.entity.RobotEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.CoroutineScope
import app.coroutine.DispatcherProvider
import app.coroutine.ScopeFactory
import app.coroutine.launchScope
import app.coroutine.runScoped
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import app.util.DensityUtil
import app.util2.ImageUtils
import kotlin.jvm.JvmOverloads
import kotlin.math.max

/**
 * 头像堆叠布局
 */
class PileLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {


    /**
     * 垂直方向间距
     */
    protected var vertivalSpace = 0f

    /**
     * 堆叠宽度
     */
    protected var pileWidth = 0f


    /**
     * Stays null until the first robot request needs it, and is cancelled in onDetachedFromWindow.
     */
    private var scope: CoroutineScope? = null

    /**
     * Each setPics call increments this value, and a pending robot request compares its captured
     * value against it. That way a late response cannot replace a newer picture list.
     */
    private var picsGeneration = 0


    init {
        // Attribute index 1 is the row gap and index 0 is the overlap, with defaults of 4dp and
        // 10dp.
        context.obtainStyledAttributes(attrs, R.styleable.PileLayout).also {
            vertivalSpace = it.getDimension(1, dpToPx(4f))
            pileWidth = it.getDimension(0, dpToPx(10f))
        }.recycle()
    }

    /**
     * Uses the current display density, so 4dp on a density-2 screen gives 8f.
     */
    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    /**
     * 设置堆叠图片
     * @param count 要显示几张图片,为-1时显示全部
     */
    fun setPics(pics: List<PilePicEntity>?, count: Int, widthDp: Int) {

        val realPics = arrayListOf<PilePicEntity>()
        // This is taken before the count == -1 early return, so even that path makes an older
        // pending robot result stale.
        val generation = ++picsGeneration

        // Every image is laid out as a square of this many pixels.
        val mWidth = DensityUtil.dp2px(context, widthDp.toFloat())

        if (count == -1) {
            fillPics(pics, mWidth)
            return
        }

        // A null list counts as size 0. For example, with 2 pictures and count 5, both pictures
        // are kept and 3 robots are requested.
        if (count > (pics?.size ?: 0)) {
            realPics.addAll(pics ?: emptyList())

            if (scope == null) {
                scope = ScopeFactory.create()
            }

            // 图片不足时请求机器人头像补齐
            scope?.launchScope(DispatcherProvider.io()) {
                val need = count - (pics?.size ?: 0)
                val robotStr = requestRobotPics(need)
                val robotResult = JsonParser.fromReqJsonArray(robotStr, RobotEntity::class.java)
                // Robots are appended only on this response code; otherwise only the given
                // pictures are shown.
                if (robotResult?.code == "00000") {
                    realPics.addAll(robotResult.data ?: emptyList())
                }

                runScoped(DispatcherProvider.main()) {
                    // Skips the result if setPics was called again while the request was running.
                    if (generation == picsGeneration) {
                        fillPics(realPics, mWidth)
                    }
                }
            }

        } else {
            // count is at most the list size here, and count 0 leaves the view empty.
            realPics.addAll(pics?.subList(0, count) ?: emptyList())
            fillPics(realPics, mWidth)
        }
    }

    /**
     * 填充图片
     */
    private fun fillPics(pics: List<PilePicEntity>?, width: Int) {

        //先移除所有的view
        removeAllViews()

        val inflater = LayoutInflater.from(context)
        pics?.forEach {
            // Inflating with this as parent but not attached gives the view layout params from
            // generateLayoutParams; addView below then attaches it.
            val imageView = inflater.inflate(R.layout.layout_pile_img, this, false) as NiceImageView
            val params = imageView.layoutParams
            params.width = width
            params.height = width
            imageView.layoutParams = params

            addView(imageView)
            ImageUtils.loadImageWithPlaceholder(context, imageView, it.getPicUrl(),R.drawable.circle_title_default)

        }
    }

    /**
     * amount is sent as a string query parameter, and the raw response text or null is returned
     * for JsonParser.
     */
    private suspend fun requestRobotPics(amount: Int?): String? {
        val param = mapOf(
            "amount" to amount.toString()
        )
        return ApiRequester.requestString {
            HttpHelper.getQuery(ApiUrls.robotBatchUrl, param)
        }
    }

    /**
     * Children need MarginLayoutParams because onMeasure and onLayout cast every child's params to
     * that type.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope?.let { ScopeFactory.cancel(it) }
    }

    /**
     * x advances by the child's full width minus pileWidth, so a 40px child with a 10px overlap
     * moves the next child's start by 30px. A new row starts when the child would pass
     * containerWidth minus paddingRight, and y then grows by the tallest child in the finished row
     * plus vertivalSpace.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val containerWidth = r - l
        var x = paddingLeft
        var y = paddingTop
        var wrapLineMaxHeight = 0

        val count = childCount
        var childIndex = 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val params = child.layoutParams as MarginLayoutParams
            val width = params.leftMargin + child.measuredWidth + params.rightMargin

            if (x + width + paddingRight > containerWidth) {
                childIndex = 0
                x = paddingLeft
                y += (wrapLineMaxHeight + vertivalSpace).toInt()
                wrapLineMaxHeight = 0
            }

            child.layout(
                x + params.leftMargin, y + params.topMargin,
                x + params.leftMargin + child.measuredWidth, y + params.topMargin + child.measuredHeight
            )

            x += width

            val childHeight = params.topMargin + child.measuredHeight + params.bottomMargin
            // childIndex restarts at 0 on each row but count is the total child count, so the
            // overlap is skipped only when the row position equals count - 1.
            if (childIndex != count - 1) {
                x -= pileWidth.toInt()
            }
            wrapLineMaxHeight = max(wrapLineMaxHeight, childHeight)

            childIndex++
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size set by super is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var maxWidth = 0
        var totalHeight = 0
        val childCount: Int = childCount
        if (childCount > 0) {
            var lineWidth = 0
            var lineHeight = 0
            var childIndex = 0
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)
                if (child.visibility == GONE) {
                    // A GONE last child still closes the final row, so that row's width and height
                    // are counted.
                    if (i == childCount - 1) {
                        totalHeight += lineHeight
                        maxWidth = max(maxWidth, lineWidth)
                    }
                    continue
                }
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val params: MarginLayoutParams = child.layoutParams as MarginLayoutParams
                val childWidth: Int = child.measuredWidth + params.leftMargin + params.rightMargin
                val childHeight: Int = child.measuredHeight + params.topMargin + params.bottomMargin

                // The overlap is deducted for every child after the first in a row. With 40px
                // children, a 10px overlap and 100px available, widths of 40, 70 and 100 fit,
                // while a fourth child would need 130 and wraps.
                if (lineWidth + childWidth - (if (childIndex > 0) pileWidth else 0f) > widthSize - paddingLeft - paddingRight) {
                    //换行了
                    maxWidth = max(maxWidth, lineWidth)
                    totalHeight += (lineHeight + vertivalSpace).toInt()
                    lineWidth = childWidth
                    lineHeight = childHeight
                    childIndex = 0
                } else {
                    lineWidth += childWidth
                    if (childIndex > 0) {
                        // The fit test above subtracts pileWidth as a float, but the running width
                        // subtracts it as a truncated int.
                        lineWidth -= pileWidth.toInt()
                    }
                    lineHeight = max(lineHeight, childHeight)
                }
                if (i == childCount - 1) {
                    maxWidth = max(lineWidth, maxWidth)
                    totalHeight += lineHeight
                }
                childIndex++
            }
        }
        // Unless the mode is EXACTLY, the widest row plus horizontal padding is reported; the same
        // rule applies to height below.
        val width = if (widthMode != MeasureSpec.EXACTLY) {
            maxWidth + paddingLeft + paddingRight
        } else {
            widthSize
        }

        val height = if (heightMode != MeasureSpec.EXACTLY) {
            totalHeight + paddingTop + paddingBottom
        } else {
            heightSize
        }

        setMeasuredDimension(width, height)
    }
}
