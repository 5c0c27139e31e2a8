/*
 * Holds typed references to the turntable layout's views, resolved once in bind. bind looks up
 * each required id under the given root in a fixed order and stops at the first one that is
 * absent, naming that id in a NullPointerException. Only when all twenty are found does it call
 * the private constructor, which just stores them. The fields are final, so a binding always
 * refers to the views of the root it was made from.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnoren.quizgame.function.turntable.TurntableView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import quizgame.app.R;

/** View binding of layout fragment_turntable (the views TurntableFragment uses). */
public final class FragmentTurntableBinding implements ViewBinding {
  /**
   * Kept private and exposed as the FrameLayout returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A plain View found under click_view; bind checks its class no further than View.
   */
  @NonNull
  public final View clickView;

  @NonNull
  public final TextView btnPower;

  @NonNull
  public final TextView btnStart;

  /**
   * ivTreasure1 to 4, ivTreasureOpened1 to 4 and tvTreasure1 to 4 are three sets of four numbered
   * by the same suffix, each checked in suffix order.
   */
  @NonNull
  public final ImageView ivTreasure1;

  @NonNull
  public final ImageView ivTreasure2;

  @NonNull
  public final ImageView ivTreasure3;

  @NonNull
  public final ImageView ivTreasure4;

  @NonNull
  public final ImageView ivTreasureOpened1;

  @NonNull
  public final ImageView ivTreasureOpened2;

  @NonNull
  public final ImageView ivTreasureOpened3;

  @NonNull
  public final ImageView ivTreasureOpened4;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TurntableView turntableView;

  @NonNull
  public final TextView tvAddNum;

  @NonNull
  public final TextView tvRemainingNum;

  @NonNull
  public final TextView tvRewardNum;

  @NonNull
  public final TextView tvTreasure1;

  @NonNull
  public final TextView tvTreasure2;

  @NonNull
  public final TextView tvTreasure3;

  @NonNull
  public final TextView tvTreasure4;

  /**
   * Private: the only way in is bind, which has already checked that none of the views is null.
   */
  private FragmentTurntableBinding(@NonNull FrameLayout rootView,
      @NonNull View clickView,
      @NonNull TextView btnPower,
      @NonNull TextView btnStart,
      @NonNull ImageView ivTreasure1,
      @NonNull ImageView ivTreasure2,
      @NonNull ImageView ivTreasure3,
      @NonNull ImageView ivTreasure4,
      @NonNull ImageView ivTreasureOpened1,
      @NonNull ImageView ivTreasureOpened2,
      @NonNull ImageView ivTreasureOpened3,
      @NonNull ImageView ivTreasureOpened4,
      @NonNull ProgressBar progressBar,
      @NonNull TurntableView turntableView,
      @NonNull TextView tvAddNum,
      @NonNull TextView tvRemainingNum,
      @NonNull TextView tvRewardNum,
      @NonNull TextView tvTreasure1,
      @NonNull TextView tvTreasure2,
      @NonNull TextView tvTreasure3,
      @NonNull TextView tvTreasure4) {
    this.rootView = rootView;
    this.clickView = clickView;
    this.btnPower = btnPower;
    this.btnStart = btnStart;
    this.ivTreasure1 = ivTreasure1;
    this.ivTreasure2 = ivTreasure2;
    this.ivTreasure3 = ivTreasure3;
    this.ivTreasure4 = ivTreasure4;
    this.ivTreasureOpened1 = ivTreasureOpened1;
    this.ivTreasureOpened2 = ivTreasureOpened2;
    this.ivTreasureOpened3 = ivTreasureOpened3;
    this.ivTreasureOpened4 = ivTreasureOpened4;
    this.progressBar = progressBar;
    this.turntableView = turntableView;
    this.tvAddNum = tvAddNum;
    this.tvRemainingNum = tvRemainingNum;
    this.tvRewardNum = tvRewardNum;
    this.tvTreasure1 = tvTreasure1;
    this.tvTreasure2 = tvTreasure2;
    this.tvTreasure3 = tvTreasure3;
    this.tvTreasure4 = tvTreasure4;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Use on a root already inflated from fragment_turntable; nothing is inflated here.
   */
  @NonNull
  public static FragmentTurntableBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was missing.
    int id;
    // Each lookup breaks out of this block on null and skips the return, so control falls to the
    // throw below with id set.
    missingId: {
      id = R.id.click_view;
      // findChildViewById searches the root's descendants, not the root itself. A view of some
      // other class under an id throws ClassCastException when it is assigned to the typed local.
      View clickView = ViewBindings.findChildViewById(rootView, id);
      if (clickView == null) {
        break missingId;
      }

      id = R.id.btn_power;
      TextView btnPower = ViewBindings.findChildViewById(rootView, id);
      if (btnPower == null) {
        break missingId;
      }

      // Order matters only for the error: with btn_start and progress_bar both absent, the message
      // names btn_start, the earlier one.
      id = R.id.btn_start;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.iv_treasure_1;
      ImageView ivTreasure1 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasure1 == null) {
        break missingId;
      }

      id = R.id.iv_treasure_2;
      ImageView ivTreasure2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasure2 == null) {
        break missingId;
      }

      id = R.id.iv_treasure_3;
      ImageView ivTreasure3 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasure3 == null) {
        break missingId;
      }

      id = R.id.iv_treasure_4;
      ImageView ivTreasure4 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasure4 == null) {
        break missingId;
      }

      // The opened images are checked after all four closed ones, in suffix order 1 to 4.
      id = R.id.iv_treasure_opened_1;
      ImageView ivTreasureOpened1 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasureOpened1 == null) {
        break missingId;
      }

      id = R.id.iv_treasure_opened_2;
      ImageView ivTreasureOpened2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasureOpened2 == null) {
        break missingId;
      }

      id = R.id.iv_treasure_opened_3;
      ImageView ivTreasureOpened3 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasureOpened3 == null) {
        break missingId;
      }

      id = R.id.iv_treasure_opened_4;
      ImageView ivTreasureOpened4 = ViewBindings.findChildViewById(rootView, id);
      if (ivTreasureOpened4 == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Declared as TurntableView, so the view under this id must be of that class.
      id = R.id.turntable_view;
      TurntableView turntableView = ViewBindings.findChildViewById(rootView, id);
      if (turntableView == null) {
        break missingId;
      }

      id = R.id.tv_add_num;
      TextView tvAddNum = ViewBindings.findChildViewById(rootView, id);
      if (tvAddNum == null) {
        break missingId;
      }

      id = R.id.tv_remaining_num;
      TextView tvRemainingNum = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingNum == null) {
        break missingId;
      }

      id = R.id.tv_reward_num;
      TextView tvRewardNum = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardNum == null) {
        break missingId;
      }

      // The four labels come last; tv_treasure_4 is the final check before construction.
      id = R.id.tv_treasure_1;
      TextView tvTreasure1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTreasure1 == null) {
        break missingId;
      }

      id = R.id.tv_treasure_2;
      TextView tvTreasure2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTreasure2 == null) {
        break missingId;
      }

      id = R.id.tv_treasure_3;
      TextView tvTreasure3 = ViewBindings.findChildViewById(rootView, id);
      if (tvTreasure3 == null) {
        break missingId;
      }

      id = R.id.tv_treasure_4;
      TextView tvTreasure4 = ViewBindings.findChildViewById(rootView, id);
      if (tvTreasure4 == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout, or this cast throws ClassCastException after every
      // child was found.
      return new FragmentTurntableBinding((FrameLayout) rootView, clickView, btnPower, btnStart, ivTreasure1, ivTreasure2, ivTreasure3, ivTreasure4, ivTreasureOpened1, ivTreasureOpened2, ivTreasureOpened3, ivTreasureOpened4, progressBar, turntableView, tvAddNum, tvRemainingNum, tvRewardNum, tvTreasure1, tvTreasure2, tvTreasure3, tvTreasure4);
    }
    // getResourceName gives the package, type and entry name of the id, so the message shows the
    // id's full resource name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
