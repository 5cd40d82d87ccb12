/*
 * Wraps the actions for OrderTypeEnum.POINT_MALL orders around a ScoreVM. Cancel and
 * confirm-receipt first ask through a dialog, then show a loading dialog and call the ViewModel.
 * Logistics opens a web page, and payment opens PayActivity. Both constructors set both fields, so
 * activity is non-null afterwards.
 */
package app.order

import androidx.lifecycle.ViewModelProvider
import app.dialog.MessageDialog
import app.session.ApiUrls
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.ui.activity.PayActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.viewmodel.ScoreVM

class ScoreOrderActions {
    private var scoreVm: ScoreVM? = null
    private var activity: AppActivity? = null

    constructor(activity: AppActivity) {
        scoreVm = ViewModelProvider(activity)[ScoreVM::class.java]
        this.activity = activity
    }

    constructor(fragment: AppFragment<AppActivity>) {
        // Scoped to the fragment, not its activity; requireActivity throws if the fragment is not
        // attached.
        scoreVm = ViewModelProvider(fragment)[ScoreVM::class.java]
        this.activity = fragment.requireActivity() as AppActivity
    }

    fun askCancelOrder(strOrderId: String?) {
        MessageDialog(activity)
                .setMessage("\u60a8\u662f\u5426\u8981\u53d6\u6d88\u8ba2\u5355\uff1f")
                .onConfirm { dialog ->
                    activity?.showLoadingDialog()
                    // Cancelling goes through submitRequest; this class never dismisses the
                    // loading dialog.
                    scoreVm?.submitRequest(strOrderId)
                }
                .show()
    }

    fun askConfirmReceipt(strOrderId: String?) {
        MessageDialog(activity)
                .setMessage("\u60a8\u662f\u5426\u8981\u786e\u8ba4\u6536\u8d27\uff1f")
                .onConfirm { dialog ->
                    activity?.showLoadingDialog()
                    scoreVm?.confirmGoods(strOrderId)
                }
                .show()
    }

    fun trackLogistics(expressCode: String?) {
        // A null code is appended as the text "null".
        val url = ApiUrls.expressQueryUrl + expressCode
        val title = "\u67e5\u770b\u7269\u6d41"
        WebViewActivity.start(activity, url, title)
    }

    fun startPayment(strOrderId: String?, needPayAmount: String?,
                     creditsDeduction: Float?, bizTag: String?) {
        // The credits deduction is passed through unchanged.
        PayActivity.start(activity!!, needPayAmount, creditsDeduction,
                strOrderId, bizTag, OrderTypeEnum.POINT_MALL)
    }
}
