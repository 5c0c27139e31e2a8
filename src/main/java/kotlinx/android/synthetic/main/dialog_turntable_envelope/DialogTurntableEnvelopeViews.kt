// Stand-in for the kotlin-android-extensions synthetic views of dialog_turntable_envelope
// (TurntableEnvelopeDialog).
package kotlinx.android.synthetic.main.dialog_turntable_envelope

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import quizgame.app.R

/**
 * Every read looks the view up again on the dialog; if the id is absent, the non-null type makes
 * the read throw.
 */
inline val Dialog.iv_btn_open: ImageView get() = findViewById(R.id.iv_btn_open)
inline val Dialog.iv_close: ImageView get() = findViewById(R.id.iv_close)
inline val Dialog.ad_container: NativeAdContainer get() = findViewById(R.id.ad_container)
inline val Dialog.ad_container_wrapper: FrameLayout get() = findViewById(R.id.ad_container_wrapper)
/**
 * A plain View, so only View members are reachable.
 */
inline val Dialog.loading_view: View get() = findViewById(R.id.loading_view)
