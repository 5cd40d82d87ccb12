/*
 * Shows a monthly sign-in calendar and lets the user sign in once per day through SignInVM.
 * initData subscribes to four LiveData streams on the view model, shows the empty state and
 * requests history. Each history result redraws the calendar, background image and labels, and
 * records whether today is already signed. A tap on the sign-in image submits only while that flag
 * is false, and opens a loading dialog that each of the success and error handlers dismisses.
 * Success reloads history and shows a dialog; load errors switch to a network-error state whose
 * retry reloads, while submit errors only show a toast.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SignInHistoryEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.widget.SignCalendar
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SignInVM
import app.util.DateUtils
import app.util2.ImageUtils
import app.dialog.SignInSuccessDialog
import java.util.Calendar
import java.util.Date
import login.LoginRequired
import app.ui.host.StatusHost

class SignInActivity : AppActivity(), StatusHost {

    /**
     * Created on first access and scoped to this activity, so the same instance survives
     * configuration changes.
     */
    private val viewModel: SignInVM by lazy { ViewModelProvider(this)[SignInVM::class.java] }

    /**
     * Copied from the latest history result and false until one arrives; it stops a second submit
     * on a day already signed.
     */
    private var isSigned: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_sign_in

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun initData() {
        val activity = this
        viewModel.history.observe(this) { data ->
            dispatchSignInHistoryUi(activity, data)
        }

        viewModel.message.observe(this) { msg ->
            dispatchSuccessAction(activity, msg)
        }

        viewModel.generalError.observe(this) { e ->
            dispatchLoadErrorAction(activity, e)
        }

        viewModel.confirmError.observe(this) { e ->
            dispatchConfirmErrorAction(activity, e)
        }

        // The empty state is set before the request so the status layout has a defined state while
        // history loads.
        showEmpty()
        viewModel.loadSignInHistory()
    }

    override fun initListeners() {
        findViewById<AppCompatImageView>(R.id.iv_signIn).setOnClickListener(this)
    }

    @SingleClick
    override fun onClick(view: View?) {
        performDashboardClickAction(this, view)
    }

    private fun performDashboardClickAction(activity: SignInActivity, view: View?) {
        val point = activity.findViewById<AppCompatImageView>(R.id.iv_signIn)
        // Both conditions must hold: the tap is on the sign-in image and today is not yet signed.
        // Otherwise nothing happens and no loading dialog opens.
        if (view == point && !activity.isSigned) {
            activity.showLoadingDialog()
            activity.viewModel.submitSignIn()
        }
    }

    private fun dispatchSignInHistoryUi(activity: SignInActivity, data: SignInHistoryEntity) {
        activity.showContent()
        // parseDate can yield null here; the header below then falls back to the device's current
        // date.
        val today =
            DateUtils.parseDate(data.today, "yyyy-MM-dd")
        val point = activity.findViewById<SignCalendar>(R.id.signCalendar)
        point.thisday = today
        // Old marks are cleared first because history is reloaded after every successful sign-in,
        // and marks would otherwise pile up.
        activity.findViewById<SignCalendar>(R.id.signCalendar).clearMarks()

        // A null isSignInToday counts as not signed.
        activity.isSigned = data.isSignInToday ?: false
        ImageUtils.loadImageWithPlaceholder(
            activity,
            activity.findViewById<ImageView>(R.id.iv_bg), data.signInImage, R.drawable.bd_kqbj_icon
        )
        val mCurrentDate = Calendar.getInstance()
        mCurrentDate.time = today ?: Date()
        // Calendar.MONTH is zero-based, so one is added: index 0 displays as month 1.
        activity.findViewById<TextView>(R.id.tv_date).text = mCurrentDate[Calendar.YEAR]
            .toString() + "年" + (mCurrentDate[Calendar.MONTH] + 1) + "月"
        val insignInListDateList: MutableList<Date?> = ArrayList()
        for (date in data.signInHistory ?: emptyList()) {
            val localDate =
                DateUtils.parseDate(date, "yyyy-MM-dd")
            insignInListDateList.add(localDate)
        }
        // The history dates go to markDays as the raw strings from the entity.
        activity.findViewById<SignCalendar>(R.id.signCalendar)
            .markDays(data.signInHistory, R.drawable.bg_calendar_signed)


        // The extra-success date gets its own consecutive-sign-in background, separate from the
        // ordinary signed marks.
        activity.findViewById<SignCalendar>(R.id.signCalendar).markDay(
            DateUtils.parseDate(
                data.extraSucDate,
                "yyyy-MM-dd"
            ), R.drawable.bg_calendar_signed_consecutive
        )

        // Signed state shows the registered image, the streak count and the points for tomorrow.
        // Unsigned state hides the streak and offers points for signing now.
        if (activity.isSigned) {
            activity.findViewById<AppCompatImageView>(R.id.iv_signIn)
                .setImageResource(R.drawable.registered)
            activity.findViewById<TextView>(R.id.tv_consecutiveCount).visible()
            activity.findViewById<TextView>(R.id.tv_consecutiveCount).text =
                "已连续签到" + data.consecutiveCount + "天"
            activity.findViewById<TextView>(R.id.tv_sucPoint).text =
                "明天签到获得 " + data.sucPoint + "积分"
        } else {
            activity.findViewById<AppCompatImageView>(R.id.iv_signIn)
                .setImageResource(R.drawable.register)
            activity.findViewById<TextView>(R.id.tv_consecutiveCount).gone()
            activity.findViewById<TextView>(R.id.tv_sucPoint).text =
                "立即签到获得" + data.sucPoint + "积分"
            // Today gets the today highlight only if it differs from extraSucDate, which was
            // already marked above with its own background.
            if (data.extraSucDate != data.today) {
                activity.findViewById<SignCalendar>(R.id.signCalendar)
                    .markDay(data.today, R.drawable.signed_today_bg)
            }
        }
    }

    private fun dispatchSuccessAction(activity: SignInActivity, msg: String) {
        // Reloading history updates the calendar and sets isSigned, which blocks further submits.
        activity.viewModel.loadSignInHistory()
        activity.dismissLoadingDialog()
        SignInSuccessDialog(activity, msg).show()
    }

    private fun dispatchLoadErrorAction(activity: SignInActivity, e: DataResult.Error) {
        activity.showToast(e.errorMessage)
        activity.dismissLoadingDialog()
        // The retry callback goes through reloadData, repeating the initial empty-then-load
        // sequence.
        activity.showNetworkError { layout -> reloadData(activity, layout) }
    }

    /**
     * A failed submit leaves the current content and isSigned unchanged, so the user can tap
     * again.
     */
    private fun dispatchConfirmErrorAction(activity: SignInActivity, e: DataResult.Error) {
        activity.showToast(e.errorMessage)
        activity.dismissLoadingDialog()
    }

    private fun reloadData(activity: SignInActivity, layout: StatusLayout) {
        activity.showEmpty()
        activity.viewModel.loadSignInHistory()
    }

    companion object {

        @LoginRequired
        fun start(context: Context) {
            context.startActivity(Intent(context, SignInActivity::class.java))
        }
    }
}
