// Shared by the ad network stand-ins (com.bytedance.msdk, com.bytedance.sdk.openadsdk, com.qq.e): the plain view a
// stand-in ad shows instead of a creative, and the run of a shown ad.
package adstandin

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object AdPlaceholder {

    /** How long a full-screen or splash stand-in ad stays up before it closes itself. */
    const val SHOW_MILLIS = 2000L

    private val main = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        main.post(action)
    }

    fun view(context: Context, adUnitId: String) = TextView(context).apply {
        text = "Ad placeholder ($adUnitId)"
        gravity = Gravity.CENTER
        minHeight = 120
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * Shows a placeholder filling [container] and reports [onShow]; a tap reports [onClick]. After SHOW_MILLIS the
     * placeholder is removed and [onEnd] runs.
     */
    fun show(container: ViewGroup, adUnitId: String, onShow: () -> Unit, onClick: () -> Unit, onEnd: () -> Unit) {
        val view = view(container.context, adUnitId)
        view.setOnClickListener { onClick() }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        onShow()
        main.postDelayed({
            container.removeView(view)
            onEnd()
        }, SHOW_MILLIS)
    }

    /** A full-screen ad: the placeholder covers the activity's content. */
    fun showFullScreen(activity: Activity, adUnitId: String, onShow: () -> Unit, onClick: () -> Unit, onEnd: () -> Unit) =
        show(activity.findViewById(android.R.id.content), adUnitId, onShow, onClick, onEnd)
}
