// Stand-in for the kotlin-android-extensions synthetic views of fragment_idiom (IdiomFragment).
package kotlinx.android.synthetic.main.fragment_idiom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alnoren.quizgame.function.idiom.view.IdiomGridLayout
import com.alnoren.quizgame.function.idiom.view.IdiomProgressLayout
import com.alnoren.quizgame.function.idiom.view.WordOptionsLayout
import quizgame.app.R

/**
 * requireView throws IllegalStateException before the fragment has a view and after that view is
 * destroyed, so read these only while the view exists; each read repeats the lookup.
 */
inline val Fragment.tv_fetch_stamina: TextView get() = requireView().findViewById(R.id.tv_fetch_stamina)
inline val Fragment.tv_stamina_left: TextView get() = requireView().findViewById(R.id.tv_stamina_left)
inline val Fragment.tv_stamina_reward_count: TextView get() = requireView().findViewById(R.id.tv_stamina_reward_count)
inline val Fragment.tv_no_stamina: TextView get() = requireView().findViewById(R.id.tv_no_stamina)
inline val Fragment.iv_no_stamina_head: ImageView get() = requireView().findViewById(R.id.iv_no_stamina_head)
/**
 * grid_layout, word_options_layout and game_progress return the idiom views' own types, so their
 * methods are reachable without casts.
 */
inline val Fragment.grid_layout: IdiomGridLayout get() = requireView().findViewById(R.id.grid_layout)
inline val Fragment.word_options_layout: WordOptionsLayout get() = requireView().findViewById(R.id.word_options_layout)
/**
 * Typed as a plain View; a missing id makes the read throw because the type is non-null.
 */
inline val Fragment.loading_view: View get() = requireView().findViewById(R.id.loading_view)
inline val Fragment.game_progress: IdiomProgressLayout get() = requireView().findViewById(R.id.game_progress)
