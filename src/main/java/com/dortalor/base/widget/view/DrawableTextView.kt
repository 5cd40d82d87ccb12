/*
 * Extends AppCompatTextView so that its four compound drawables take sizes from XML attributes, a
 * tap on each drawable reaches a listener for that side, and, when addTail is set, each text line
 * is cut with "..." to fit between the side drawables. The init block reads the sizes into fields.
 * applyDrawableBounds turns those sizes into drawable bounds and records the left and right
 * widths, which onSizeChanged later subtracts from the text area. onTouchEvent reads the bounds
 * back to find which edge region a finger lifted in.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.dortalor.base.R
import listener.BottomDrawableListener
import listener.LeftDrawableListener
import listener.RightDrawableListener
import listener.TopDrawableListener

class DrawableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Positions in the array returned by getCompoundDrawables, which Android orders left, top,
     * right, bottom; applyDrawableBounds uses them to pick the size pair that applies.
     */
    private val leftIndex = 0
    private val topIndex = 1
    private val rightIndex = 2
    private val bottomIndex = 3

    /**
     * Requested drawable sizes in pixels; a negative value means not set and makes
     * applyDrawableBounds use the drawable's intrinsic size instead.
     */
    private var leftDrawableHeight: Int = 0
    private var leftDrawableWidth: Int = 0
    /**
     * Width actually given to the left drawable's bounds; it stays 0 while there is no left
     * drawable, and onSizeChanged skips the deduction when it is 0. rightDrawableBoundsWidth works
     * the same way.
     */
    private var leftDrawableBoundsWidth: Int = 0
    private var rightDrawableHeight: Int = 0
    private var rightDrawableWidth: Int = 0
    private var rightDrawableBoundsWidth: Int = 0
    private var topDrawableHeight: Int = 0
    private var topDrawableWidth: Int = 0
    private var bottomDrawableHeight: Int = 0
    private var bottomDrawableWidth: Int = 0
    private var addTail: Boolean = false

    private var rightListener: RightDrawableListener? = null
    private var leftListener: LeftDrawableListener? = null
    private var topListener: TopDrawableListener? = null
    private var bottomListener: BottomDrawableListener? = null

    init {
        val typeArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.DrawableTextView,
                defStyleAttr,
                0
            )
        // The default is -1dp converted to pixels, e.g. -3 at density 3, so an absent attribute
        // gives a negative size and the intrinsic size is used; all eight size attributes share
        // this default.
        leftDrawableHeight = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_leftDrawableHeight,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )
        leftDrawableWidth = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_leftDrawableWidth,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )
        rightDrawableHeight = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_rightDrawableHeight,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )
        rightDrawableWidth = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_rightDrawableWidth,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )


        topDrawableHeight = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_topDrawableHeight,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )
        topDrawableWidth = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_topDrawableWidth,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )

        bottomDrawableHeight = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_bottomDrawableHeight,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )
        bottomDrawableWidth = typeArray.getDimensionPixelSize(
            R.styleable.DrawableTextView_bottomDrawableWidth,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1f,
                getResources().getDisplayMetrics()
            ).toInt()
        )
        addTail = typeArray.getBoolean(R.styleable.DrawableTextView_addTail, false)
        typeArray.recycle()

        // The superclass constructor has already attached any XML compound drawables, so this
        // array holds them in left, top, right, bottom order, with null for empty sides.
        val drawables = getCompoundDrawables()

        for (i in drawables.indices) {
            applyDrawableBounds(drawables[i], i)
        }

        // setCompoundDrawables keeps each drawable's bounds as they are, so re-attaching the
        // drawables after applyDrawableBounds makes the custom sizes take effect in layout.
        setCompoundDrawables(
            drawables[leftIndex],
            drawables[topIndex],
            drawables[rightIndex],
            drawables[bottomIndex]
        )

    }

    // Splits on the literal "\n" sequence and ellipsizes each line that is wider than the given width
    private fun ellipsizeToWidth(text: String, width: Float): String {
        // The pieces are later joined with real newline characters, so each escaped sequence in
        // the text becomes a line break in the result.
        val texts = text.split("\\n").toTypedArray()
        for (i in texts.indices) {
            val text1 = texts[i]
            if (paint.measureText(text1) > width) {
                val len = text1.length
                // Tries the longest prefix first and stops at the first prefix plus "..." that
                // fits; e.g. with width 100 and a line measuring 130, characters are dropped from
                // the end until prefix plus "..." measures at most 100. If even "..." alone is
                // wider, the line stays unchanged.
                for (j in len downTo 0) {
                    val _text = text1.substring(0, j)
                    val l = paint.measureText(_text + "...")
                    if (l <= width) {
                        texts[i] = _text + "..."
                        break
                    }
                }
            }
        }

        // A newline follows every piece except the last, so one-line input comes back with no
        // trailing newline.
        val builder = StringBuilder()
        for (i in texts.indices) {
            if (i < texts.size - 1) {
                builder.append(texts[i] + "\n")
            } else {
                builder.append(texts[i])
            }
        }
        return builder.toString()
    }

    /**
     * Bounds are set at origin (0,0) from the size pair chosen by index, with any negative
     * dimension replaced by the intrinsic one; a null drawable leaves everything untouched,
     * including the recorded widths.
     */
    private fun applyDrawableBounds(drawable: Drawable?, index: Int) {
        if (drawable == null) return
        var drawableHeight = 0
        var drawableWidth = 0
        if (index == leftIndex) {
            drawableWidth = leftDrawableWidth
            drawableHeight = leftDrawableHeight
        } else if (index == topIndex) {
            drawableWidth = topDrawableWidth
            drawableHeight = topDrawableHeight
        } else if (index == rightIndex) {
            drawableWidth = rightDrawableWidth
            drawableHeight = rightDrawableHeight
        } else if (index == bottomIndex) {
            drawableWidth = bottomDrawableWidth
            drawableHeight = bottomDrawableHeight
        }
        if (drawableWidth < 0) {
            drawableWidth = drawable.intrinsicWidth
        }
        if (drawableHeight < 0) {
            drawableHeight = drawable.intrinsicHeight
        }
        // Only the left and right widths are recorded because only those narrow the horizontal
        // space that onSizeChanged computes for the text.
        when (index) {
            leftIndex -> {
                leftDrawableBoundsWidth = drawableWidth
            }
            rightIndex -> {
                rightDrawableBoundsWidth = drawableWidth
            }
        }
        drawable.setBounds(0, 0, drawableWidth, drawableHeight)
    }

    /**
     * Sizes the new drawable with the right-side attributes and swaps only the right slot, keeping
     * the other three current drawables; the updated width is used at the next size change.
     */
    fun setRightDrawable(context: Context, resid: Int) {
        val rightDrawable = context.resources.getDrawable(resid)
        applyDrawableBounds(rightDrawable, rightIndex)
        val drawables = getCompoundDrawables()
        setCompoundDrawables(drawables[0], drawables[1], rightDrawable, drawables[3])
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (addTail) {
            val text = getText().toString()
            // Available width is the view width minus both paddings and, for each side drawable,
            // its bounds width plus compoundDrawablePadding; e.g. width 600, paddings 20 each,
            // left drawable 40 and padding 10 give 560 - 50 = 510.
            var textWidth = (width - paddingRight).toFloat() - paddingLeft
            if (leftDrawableBoundsWidth != 0) textWidth =
                textWidth - leftDrawableBoundsWidth - compoundDrawablePadding
            if (rightDrawableBoundsWidth != 0) textWidth =
                textWidth - rightDrawableBoundsWidth - compoundDrawablePadding
            val ellipsizeText = ellipsizeToWidth(text, textWidth)
            setText(ellipsizeText)
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_UP is tested, in the order right, left, top, bottom; the first side whose
        // listener is set and whose region contains the point gets the click, and the event is
        // consumed. Any other event or miss goes to the superclass.
        if (event.action == MotionEvent.ACTION_UP) {
            if (rightListener != null) {
                val rightDrawable = getCompoundDrawables()[2]
                // A hit is an x within the drawable's bounds width of the view's right edge.
                if (rightDrawable != null && event.x >= width - rightDrawable.bounds.width() && event.x < width) {
                    rightListener?.let {
                        it.onDrawableClick(this)
                    }
                    return true
                }
            }
            if (leftListener != null) {
                val leftDrawable = this.getCompoundDrawables()[0]
                // The left region runs from just past 0 up to the bounds width, measured from the
                // view's left edge with padding ignored; the top check applies the same rule to y
                // with the bounds height.
                if (leftDrawable != null && event.x <= leftDrawable.bounds.width() && event.x > 0) {
                    leftListener?.let {
                        it.onDrawableClick(this)
                    }
                    return true
                }
            }

            if (topListener != null) {
                val topDrawable = this.getCompoundDrawables()[1]
                if (topDrawable != null && event.y <= topDrawable.bounds.height() && event.y > 0) {
                    topListener?.let {
                        it.onDrawableClick(this)
                    }
                    return true
                }
            }

            if (bottomListener != null) {
                val bottomDrawable = this.getCompoundDrawables()[3]
                if (bottomDrawable != null && event.y >= height - bottomDrawable.bounds.height() && event.y < height) {
                    bottomListener?.let {
                        it.onDrawableClick(this)
                    }
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Passing null turns off hit testing for that side, so touches there go on to the superclass;
     * the other three setters behave the same way.
     */
    fun setDrawableBottomListener(drawableBottomListener: BottomDrawableListener?) {
        bottomListener = drawableBottomListener
    }

    fun setDrawableLeftListener(drawableLeftListener: LeftDrawableListener?) {
        leftListener = drawableLeftListener
    }

    fun setDrawableRightListener(drawableRightListener: RightDrawableListener?) {
        rightListener = drawableRightListener
    }

    fun setDrawableTopListener(drawableTopListener: TopDrawableListener?) {
        topListener = drawableTopListener
    }
}
