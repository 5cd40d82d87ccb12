/*
 * Runs a caller-supplied suspending HTTP call and turns the outcome into a DataResult. It checks
 * connectivity first and catches any exception; requestString then reduces that result to the body
 * text or null.
 */
package app.data

import com.dortalor.tuanpin.MainApplication
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.DataResult
import app.util2.CommonUtils
import app.util2.DebugLog
import okhttp3.Response
import toast.Logger

object ApiRequester {

    suspend fun requestString(
        function: suspend () -> Response
    ): String? =
        when (val result = requestResult(function)) {
            is DataResult.Success -> result.result
            is DataResult.Error -> {
                // An Error is logged with its code and message and becomes null, so a failure and
                // a successful response with no body both give null.
                Logger.error("错误：${result.errorCode},${result.errorMessage}")
                null
            }
        }

    suspend fun requestResult(
        function: suspend () -> Response
    ): DataResult<String> {
        return try {
            if (!CommonUtils.isNetworkConnected(MainApplication.instance)) {
                Logger.error(MainApplication.instance.getString(R.string.net_error))
                // With no network the function is never invoked and the caller gets code "-1".
                return DataResult.Error("-1", MainApplication.instance.getString(R.string.net_error))
            }
            val response = function.invoke()
            if (response.isSuccessful) {
                // body?.string() reads the whole body as text; a response without a body gives
                // Success(null).
                DataResult.Success(response.body?.string())
            } else if (response.code == 401) {
                //token过期，需登录
                DataResult.Error("401", "")
            } else {
                DataResult.Error(response.code.toString(), MainApplication.instance.getString(R.string.server_error))
            }
        } catch (e: Exception) {
            DebugLog.exception(e)
            // Any exception from the connectivity check or the call maps to code "1001" with the
            // server error text.
            DataResult.Error("1001", MainApplication.instance.getString(R.string.server_error))
        }
    }

}
