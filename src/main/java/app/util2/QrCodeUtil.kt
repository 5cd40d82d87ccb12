/*
 * Renders a string as a 200×200 pixel QR code bitmap with no margin, using HMS ScanUtil. A
 * WriterException is logged under the "QRCodeUtil" tag and gives null.
 */
package app.util2

import android.graphics.Bitmap

import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.hmsscankit.WriterException
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScanBase

object QrCodeUtil {

    fun createQrCode(content: String?): Bitmap? {
        val type = HmsScanBase.QRCODE_SCAN_TYPE
        val margin = 0
        val option = HmsBuildBitmapOption.Creator().setBitmapMargin(margin).create()
        return try {
            ScanUtil.buildBitmap(content, type, 200, 200, option)
        } catch (e: WriterException) {
            DebugLog.exceptionTagged("QRCodeUtil", e)
            null
        }
    }
}
