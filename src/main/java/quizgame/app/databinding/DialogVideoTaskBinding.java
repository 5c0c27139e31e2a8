/*
 * Declares typed references to the video task dialog's views plus a click handler variable for the
 * subclass to wire up. The constructor receives each view by position and stores it once in a
 * final field. The handler field can change, and the subclass shown here sets it through
 * setVideoTaskListener.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.dialog.VideoTaskDialog;

public abstract class DialogVideoTaskBinding extends ViewDataBinding {

    public final ConstraintLayout clContent;

    public final ConstraintLayout clTop;

    public final ConstraintLayout clTop2;

    public final ImageView ivButtonOne;

    public final ImageView ivButtonTwo;

    public final ImageView ivCoin;

    public final View loadingView;

    public final ProgressBar progressBar;

    public final TextView tvTipOne;

    public final TextView tvTipTwo;

    public final TextView tvTipThree;

    public final TextView tvTipFour;

    public final TextView tvVideoCount;

    /**
     * The subclass reads this on every click; it may be null, and then both clickable views do
     * nothing.
     */
    @Bindable
    protected VideoTaskDialog.DialogRefClickHandler mVideoTaskListener;

    protected DialogVideoTaskBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout clContent, ConstraintLayout clTop, ConstraintLayout clTop2,
            ImageView ivButtonOne, ImageView ivButtonTwo, ImageView ivCoin, View loadingView,
            ProgressBar progressBar, TextView tvTipOne, TextView tvTipTwo, TextView tvTipThree,
            TextView tvTipFour, TextView tvVideoCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clContent = clContent;
        this.clTop = clTop;
        this.clTop2 = clTop2;
        this.ivButtonOne = ivButtonOne;
        this.ivButtonTwo = ivButtonTwo;
        this.ivCoin = ivCoin;
        this.loadingView = loadingView;
        this.progressBar = progressBar;
        this.tvTipOne = tvTipOne;
        this.tvTipTwo = tvTipTwo;
        this.tvTipThree = tvTipThree;
        this.tvTipFour = tvTipFour;
        this.tvVideoCount = tvVideoCount;
    }

    /**
     * Stores the handler and marks it changed; it does not re-attach click listeners, because each
     * click looks up the handler when it happens.
     */
    public abstract void setVideoTaskListener(
            VideoTaskDialog.DialogRefClickHandler VideoTaskListener);
}
