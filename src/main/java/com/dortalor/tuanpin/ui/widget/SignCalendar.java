/*
 * Shows one month as a Sunday-first grid inside a ViewFlipper and lets callers mark days with an
 * image. setThisday must run first. It calls rebuildViews, which picks the month holding that
 * date, counts the week rows it needs, builds two pages of header plus grid, and fills the first
 * page through refreshDays. refreshDays writes day numbers, records each cell's yyyy-mm-dd key in
 * dayKeys, and has updateCellMark add or remove marks from markedDayColors. Mark setters change
 * that map and refresh, and taps report row, column and key.
 */
package com.dortalor.tuanpin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dortalor.tuanpin.R;

import app.util.DensityUtil;

import com.bumptech.glide.Glide;

public class SignCalendar extends ViewFlipper implements GestureDetector.OnGestureListener {
	
	
	/**
	 * 背景颜色
	 */
	public static final int BACKGROUND_COLOR=Color.parseColor("#FFFFFF");
	/**
	 * 表头（周日至周六）背景颜色
	 */
	public static final int HEADER_BG_COLOR=Color.parseColor("#FFF4F4F4");

	
	/**
	 * 其他月份日期文本颜色
	 */
	public static final int OTHER_DAY_TEXT_COLOR= Color.parseColor("#ff999999");
	/**
	 * 本月日期文本颜色
	 */
	public static final int TODAY_TEXT_COLOR=Color.parseColor("#333333");
	/**
	 * 周日至周六文本颜色
	 */
	public static final int WEEKDAY_TEXT_COLOR=Color.parseColor("#FF666666");

	static {
		// 未使用的颜色值
		Color.parseColor("#FFE4E4E4");
		Color.parseColor("#00ff00");
		Color.parseColor("#ffcccccc");
	}

	/**
	 * The constructors size dayKeys 6 by 7. That fits because rebuildViews later computes rows as
	 * at most 6, and every grid loop is bounded by rows.
	 */
	private int rows = 6;
	private int columns = 7;
	
	/**
	 * 表示表格每个日期是何日期
	 */
    private String[][] dayKeys;
	/**
	 * 周日至周六
	 */
    private String[] weekdayLabels;

	/**
	 * 今天的日期，日历按其所在月份显示
	 */
    private Date thisday;
    
    /**
	 * 当前显示月份的1号
	 */
    private Date monQuery;

    /**
     * Pixel size of the day_cell_size dimension, read in buildGrid; marks are drawn at twice this
     * size.
     */
    private float CELL_SIZE;


	/**
	 * 日期变更监听器
	 */
    public interface OnCalendarDateChangedListener{

    }

	/**
	 * 单元格点击监听器
	 */
    public interface OnCalendarClickListener{
        /**
         * @param row 月视图中的第几行
         * @param col 月视图中的第几列
         * @param curDate 被点击的单元格日期，格式为：yyyy-mm-dd
         */
        void onDayClick(int row, int col, String curDate);
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑
		if (e1.getX() - e2.getX() > 20F) {
		}
		// 向右滑
		else if (e1.getX() - e2.getX() < -20F) {
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The null check covers touches before the first rebuildViews, which is where the detector
		// is created.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			// 如果捕捉了事件则屏蔽子控件的事件
			return true;
		} else {
			// 否则将事件分发
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * 滑动监听器
	 */
    private GestureDetector gestureDetector;

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = 6;
        columns = 7;
        dayKeys = new String[rows][columns];
        weekdayLabels = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        thisday = new Date();
    }

    public SignCalendar( Context context) {
        super(context);
        rows = 6;
        columns = 7;
        dayKeys = new String[rows][columns];
        weekdayLabels = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        thisday = new Date();
    }
    
    /** 因为java.util.Date是相对于1900年的,所以这里都需要转化.
     * @param year_full 相对于1900年的年份（即Date.getYear()的值）
     * @param month 月份，从0开始
     * @return 该月的天数
     */
    private int daysInMonth(int year_full, int month) {
        // clear() drops the current time so only year and month are set. The year argument counts
        // from 1900, as Date.getYear does, and is converted before getActualMaximum gives the
        // month's length, for example 29 for a leap-year February.
        Calendar mycal = Calendar.getInstance();
        mycal.clear();
        mycal.set(Calendar.YEAR, year_full + 1900);
        mycal.set(Calendar.MONTH, month);
        int max = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return max;
    }
  

    /**
     * Integer转成字符串，并补位
     * @param num
     * @param numbytes 设置目标字符串宽度,可选值为2 或者 4. 别的值按照str+""处理;;
     * @return
     */
    private static String padNumber(int num, int numbytes) {
        // Pads with zeros to the requested width: 7 at width 2 gives 07, and 45 at width 4 gives
        // 0045. Any other width returns the plain number.
        String str = "";
        if (numbytes == 2) {
            if (num < 10)
                str = "0" + num;
            else
                str += num;
        } else if (numbytes == 4) {
            if (num < 10)
                str = "000" + num;
            else if (num < 100 && num > 10)
                str = "00" + num;
            else if (num < 1000 && num > 100)
                str = "0" + num;
            else
                str += num;
        } else
            str += num;
        return str;
    }

    /**
     * 建立日历页面的网格
     * @param cur 日历容器：用于包含表头Group和网格Group
     * */
	private void buildGrid(LinearLayout cur) {
		// 建立表头
		LinearLayout weekdayBar = new LinearLayout(getContext());
		weekdayBar.setBackgroundColor(HEADER_BG_COLOR);
		weekdayBar.setOrientation(LinearLayout.HORIZONTAL);
		// The header wraps its text and takes a 0.5 share of the spare height against the grid's
		// 7, so the grid gets most of the page.
		LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.5);
		CELL_SIZE = getResources().getDimension(R.dimen.day_cell_size);
		weekdayBar.setLayoutParams(lyParams);
		cur.addView(weekdayBar);
		for (int weekday = 0; weekday < 7; weekday++) {
			TextView d = new TextView(getContext());
			d.setGravity(Gravity.CENTER);
			d.setPadding(0, 10, 0, 10);
			d.setText(weekdayLabels[weekday]);
			d.setTextSize(10);


			d.setTextColor(WEEKDAY_TEXT_COLOR);
			d.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
			weekdayBar.addView(d);
		}

		// 建立网格，每行是一个横向的LinearLayout，每个单元格是一个RelativeLayout
		LinearLayout gridField = new LinearLayout(getContext());
		gridField.setOrientation(LinearLayout.VERTICAL);
		gridField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 7));
		// The header must stay child 0 and the grid child 1 of each page, because getCell finds
		// the grid by index.
		cur.addView(gridField);

		for (int row = 0; row < rows; row++) {
			LinearLayout rowLayout = new LinearLayout(getContext());
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
			gridField.addView(rowLayout);

			for (int column = 0; column < columns; column++) {
				RelativeLayout day = new RelativeLayout(getContext());
				day.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				day.setClickable(false);
				rowLayout.addView(day);

				// Setting a click listener makes the cell clickable again, so the
				// setClickable(false) above does not block taps.
				day.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 计算单元格在Calendar中的行和列
						ViewGroup viewGroup = (ViewGroup) view.getParent();
						// Row and column come from the view tree: the cell's index in its row and
						// the row's index in the grid. The key passed is whatever dayKeys holds
						// for that cell, null for a cell refreshDays has never filled.
						int col = 0;
						for (int i = 0; i < viewGroup.getChildCount(); i++) {
							if (view.equals(viewGroup.getChildAt(i))) {
								col = i;
								break;
							}
						}
						ViewGroup gridGroup = (ViewGroup) viewGroup.getParent();
						int row = 0;
						for (int i = 0; i < gridGroup.getChildCount(); i++) {
							if (viewGroup.equals(gridGroup.getChildAt(i))) {
								row = i;
								break;
							}
						}

						if (null != onCalendarClickListener) {
							onCalendarClickListener.onDayClick(row, col, dayKeys[row][col]);
						}
					}
				});
			}
		}
	}

	/**
	 * 月份和年变化的回调函数
	 */
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

	/**
	 * 单元格点击的回调函数
	 */
	private OnCalendarClickListener onCalendarClickListener;

	/**
	 * 接收一个时间对象，返回对应日期字串
	 *
	 * @param date 时间对象
	 * @return the String
	 */
	private String formatDate(Date date) {
		// Builds the key used by dayKeys and markedDayColors, converting Date's 1900-based year
		// and 0-based month, so month 0 and day 5 end in 01-05.
		return padNumber(date.getYear() + 1900, 4) + "-"
				+ padNumber(date.getMonth() + 1, 2) + "-"
				+ padNumber(date.getDate(), 2);
	}

	/**
	 * 获取当前页网格中指定行列的单元格
	 *
	 * @return the day cell
	 */
	private RelativeLayout getCell(int row, int column) {
		// Reads only currentPage, which rebuildViews sets to the first page.
		LinearLayout gridLayout = (LinearLayout) this.currentPage.getChildAt(1);

		LinearLayout weekLine = (LinearLayout) gridLayout.getChildAt(row);
		return (RelativeLayout) weekLine.getChildAt(column);
	}

	private void rebuildViews() {
		// Everything is rebuilt from scratch, so each setThisday replaces the pages and the
		// gesture detector.
		this.removeAllViews();
		this.setBackgroundColor(BACKGROUND_COLOR);

		gestureDetector = new GestureDetector(getContext(), this);

		AnimationUtils.loadAnimation(this.getContext(), R.anim.push_left_in);
		AnimationUtils.loadAnimation(this.getContext(), R.anim.push_left_out);

		AnimationUtils
				.loadAnimation(this.getContext(), R.anim.push_right_in);
		AnimationUtils.loadAnimation(this.getContext(), R.anim.push_right_out);

		LinearLayout l1 = new LinearLayout(getContext());
		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout l2 = new LinearLayout(getContext());
		l2.setOrientation(LinearLayout.VERTICAL);
		l2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		this.currentPage = l1;
		this.displayYear = this.thisday.getYear() + 1900;
		this.displayMonth = this.thisday.getMonth();
		this.monQuery = new Date(displayYear - 1900, displayMonth, 1);
		// getDay gives the weekday of the 1st, 0 for Sunday up to 6 for Saturday. That is also the
		// 1st's column, because the header starts on Sunday.
		int startOffset = monQuery.getDay();
		// One row for the partial first week plus the remaining days in weeks, rounded up. A
		// 31-day month starting Saturday gives ceil((31 - 1) / 7) + 1 = 6. A 28-day month starting
		// Sunday gives 3 + 1 = 4.
		this.rows = (int) (Math.ceil(((double) (daysInMonth(monQuery.getYear(), monQuery
				.getMonth())
				- (7 - startOffset)) / 7) + 1));

		this.addView(l1);
		this.addView(l2);

		// rows must be set before buildGrid so both pages get that many week lines; refreshDays
		// then fills only the first.
		this.buildGrid(l1);
		this.buildGrid(l2);

		this.refreshDays();
	}

	private void updateCellMark(RelativeLayout cell, int row, int column) {
		// Child 0 of a cell is its day TextView, and child 1, when present, is the mark image. The
		// child count is how the current mark state is read.
		int childCount = cell.getChildCount();

		if (markedDayColors.get(dayKeys[row][column]) != null) {
			// A mark is added only when none exists, so an existing mark is not reloaded if its
			// stored value changes.
			if (childCount < 2) {
				RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams((int) (CELL_SIZE*2), (int) (CELL_SIZE * 2));
				int margin = DensityUtil.dp2px(getContext(),10.0f);
				markParams.setMargins(margin, margin, margin, margin);
				markParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				ImageView markView = new ImageView(getContext());
				// The stored int goes to Glide's load(Integer), which treats it as a resource id.
				// The image is twice CELL_SIZE, centred with 10dp margins, and it hides the day
				// number.
				Glide.with(getContext()).load(markedDayColors.get(dayKeys[row][column])).into(markView);
				markView.setLayoutParams(markParams);
				if (childCount>0){
					cell.getChildAt(0).setVisibility(GONE);
				}
				cell.addView(markView);
			}
		} else {
			// Unmarking removes the image and shows the day number again.
			if (childCount > 1) {
				cell.removeView(cell.getChildAt(1));
				cell.getChildAt(0).setVisibility(VISIBLE);
			}
		}
	}

	/** 刷新日历界面 */
	private void refreshDays() {
		int startOffset = monQuery.getDay();
		int daysInMonth = daysInMonth(monQuery.getYear(), monQuery.getMonth());
		// drawCount is the next day number to write. It advances only for filled cells, so days
		// run left to right and top to bottom from the 1st's column.
		int drawCount = 1;

		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {

				// When the 1st is not a Sunday, setting column to startOffset - 1 lets the loop's
				// increment land on the 1st's column and leaves the earlier cells of row 0
				// untouched. A month starting Wednesday (3) sets column 2, so the 1st is drawn in
				// column 3.
				if (row == 0 && column == 0 && startOffset != 0) {
					// 1号之前的单元格留空，直接跳到1号所在的列
					int prevYear;
					int prevMonth;
					if (monQuery.getMonth() == 0) {
						prevYear = monQuery.getYear() - 1;
						prevMonth = 11;
					} else {
						prevYear = monQuery.getYear();
						prevMonth = monQuery.getMonth() - 1;
					}
					daysInMonth(prevYear, prevMonth);
					column = startOffset - 1;
				} else {
					RelativeLayout cell = getCell(row, column);
					cell.setGravity(Gravity.TOP);

					TextView tv = null;
					// 单元格已有文本则复用，否则新建
					if (cell.getChildCount() > 0) {
						tv = (TextView) cell.getChildAt(0);
					} else {
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						tv = new TextView(getContext());
						tv.setLayoutParams(param);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						tv.setGravity(Gravity.CENTER);
						cell.addView(tv);
					}

					// 如果属于本月之内显示，执行渲染
					if (drawCount <= daysInMonth) {
						dayKeys[row][column] = formatDate(new Date(monQuery
								.getYear(), monQuery.getMonth(), drawCount));

						// 计算当前日 的数字
						tv.setText(Integer.toString(drawCount));

						// 设置文本颜色，今天保持默认颜色
						if (thisday.getDate() != drawCount
								|| thisday.getMonth() != monQuery.getMonth()
								|| thisday.getYear() != monQuery.getYear()) {
							if (thisday.getMonth() == monQuery.getMonth()
									&& thisday.getYear() == monQuery.getYear()) {
								tv.setTextColor(TODAY_TEXT_COLOR);
							} else {
								tv.setTextColor(OTHER_DAY_TEXT_COLOR);
							}
						}

						dayBgColorMap.get(dayKeys[row][column]);

						updateCellMark(cell, row, column);

						drawCount++;
					}
				}
			}
		}
	}

    /**
     * Maps yyyy-mm-dd keys to the int shown as that day's mark. A key must match formatDate's
     * output to be found.
     */
    private Map<String, Integer> markedDayColors = new HashMap<String, Integer>();

	/**
	 * 功能描述:标记一天，需要传递一个年月日的字符串，格式为yyyy-mm-dd，若想同时标记多个日期，请使用markDays方法
	 *
	 * @param date
	 *            the date
	 * @param color
	 *            the color
	 */
	public void markDay(String date, int color) {

		// Null or empty strings are ignored, and marking a day twice keeps the latest value. The
		// refresh reads monQuery and currentPage, so setThisday must have run first.
		if (TextUtils.isEmpty(date))
			return;
		markedDayColors.put(date, color);
		refreshDays();
	}

	/**
	 * 标记一天，需要传递一个Date对象，若想同时标记多个日期，请使用markDays方法
	 */
	public void markDay(Date date, int color) {
		if (date == null)
			return;
		markDay(formatDate(date), color);
	}

	/**
	 * 同时标记多个日期，需要传递一个字符串列表，格式为yyyy-mm-dd，若想标记单个日期，请使用markDay方法
	 */
	public void markDays(List<String> dates, int color) {
		// Every date gets the same value, and the grid is refreshed once after the loop rather
		// than once per date.
		if (dates == null || dates.size() <= 0)
			return;
		for (int i = 0; i < dates.size(); i++)
			markedDayColors.put(dates.get(i), color);
		refreshDays();
	}

	/**
     * 清除所有Marked的天
     */
    public void clearMarks() {
        this.markedDayColors.clear();
        refreshDays();
    }
    

	/** The current page. */
	private LinearLayout currentPage;

    private int displayYear;
    private int displayMonth;

	/**
	 * 按日期保存的背景颜色
	 */
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();

	public int getCalendarMonth() {
		// Converts Date's 0-based month to 1 through 12.
		return this.monQuery.getMonth() + 1;
	}

	public int getCalendarYear() {
		return this.monQuery.getYear() + 1900;
	}

	public Map<String, Integer> getDayBgColorMap() {
		return dayBgColorMap;
	}

	public OnCalendarClickListener getOnCalendarClickListener() {
		return onCalendarClickListener;
	}

	public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return onCalendarDateChangedListener;
	}

	public Date getThisday() {
		return this.thisday;
	}

	public void setDayBgColorMap(Map<String, Integer> dayBgColorMap) {
		this.dayBgColorMap = dayBgColorMap;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

    public void setThisday(Date thisday) {
        // Rebuilding is what creates the grid, so this must be called before any day is marked.
        this.thisday = thisday;
        this.rebuildViews();
    }
}
