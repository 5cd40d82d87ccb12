/*
 * Handles authentication challenges from OkHttp. It clears the stored session, posts
 * LoginEvent(false) and opens the login screen from the top activity, then resends the original
 * request.
 */
package app.data

import android.app.Activity
import app.session.UserSession
import app.util2.DebugLog
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.ui.activity.LoginActivity
import com.dortalor.tuanpin.ui.activity.MainActivity
import form.ActivityStack
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.greenrobot.eventbus.EventBus

class TokenAuthenticator : Authenticator {

    private var retryCount: Int = 0

    override fun authenticate(route: Route?, response: Response): Request? {
        //防止一直重试，最多重试1次
        if (retryCount++ > 0) {
            return null
        }
        //token过期
        DebugLog.infoTagged("TokenAuthenticator", "token过期")
        UserSession.clear()
        EventBus.getDefault().post(LoginEvent(false))
        val topActivity: Activity = ActivityStack.getInstance().topActivity!!
        LoginActivity.start(topActivity)
        if (topActivity !is MainActivity) {
            topActivity.finish()
        }
        return response.request
    }
}
