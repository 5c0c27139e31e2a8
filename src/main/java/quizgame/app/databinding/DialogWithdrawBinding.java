/*
 * Base binding for the withdraw dialog. It holds final references to the dialog's views, set once
 * in the constructor, and the bindable listener that the click handlers call. The concrete
 * subclass supplies setWithdrawListener and the binding logic.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alnoren.quizgame.common.view.NumberTextView;
import com.alnoren.quizgame.dialog.WithdrawDialog;

/** The withdraw dialog's views and its click listener (four clickable views, see the Impl). */
public abstract class DialogWithdrawBinding extends ViewDataBinding {

    /**
     * ConstraintLayout Groups, which show or hide all of their member views together when the
     * group's visibility is set.
     */
    public final Group groupGetEnvelopeGuide;
    public final Group groupWithdrawGuide;
    /**
     * Image views of the action button, wallet, coin, list background and the two guide flows;
     * they are public and final, so callers read them but cannot replace them.
     */
    public final ImageView ivActionButton;
    public final ImageView ivGuideWithdrawBtn;
    public final ImageView ivMyCoinBg;
    public final ImageView ivMyWalletContainer;
    public final ImageView ivMyWalletTop;
    public final ImageView ivWithdrawCoin;
    public final ImageView ivWithdrawGuideEnvelopeGesture;
    public final ImageView ivWithdrawGuideEnvelopeKnown;
    public final ImageView ivWithdrawGuideGetCoinTips;
    public final ImageView ivWithdrawGuideWithdrawGesture;
    public final ImageView ivWithdrawGuideWithdrawKnown;
    public final ImageView ivWithdrawGuideWithdrawTips;
    public final ImageView ivWithdrawListBg;
    public final ImageView ivWithdrawMoney;
    public final TextView tvFirstAction;
    /**
     * Declared as a plain View, so only View members reach it.
     */
    public final View loadingView;
    /**
     * Lottie views for the guide's envelope button and the main action button; their animations
     * are started and stopped through the Lottie API.
     */
    public final LottieAnimationView lottieGuideGetEnvelopeBtn;
    public final LottieAnimationView lottieActionButton;
    /**
     * This class sets neither an adapter nor a layout manager, and a RecyclerView shows nothing
     * until both exist.
     */
    public final RecyclerView recyclerView;
    public final NumberTextView tvGold;
    public final TextView tvGoldConvert;
    public final TextView tvSecondAction;
    public final TextView tvTodayRemainWatchTimes;
    public final View vWithdrawGuideBg;

    @Bindable
    protected WithdrawDialog.WithdrawListener mWithdrawListener;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields this binding watches; the
     * view arguments come in the same order as the fields are declared.
     */
    protected DialogWithdrawBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Group groupGetEnvelopeGuide, Group groupWithdrawGuide, ImageView ivActionButton,
            ImageView ivGuideWithdrawBtn, ImageView ivMyCoinBg, ImageView ivMyWalletContainer,
            ImageView ivMyWalletTop, ImageView ivWithdrawCoin,
            ImageView ivWithdrawGuideEnvelopeGesture, ImageView ivWithdrawGuideEnvelopeKnown,
            ImageView ivWithdrawGuideGetCoinTips, ImageView ivWithdrawGuideWithdrawGesture,
            ImageView ivWithdrawGuideWithdrawKnown, ImageView ivWithdrawGuideWithdrawTips,
            ImageView ivWithdrawListBg, ImageView ivWithdrawMoney, TextView tvFirstAction,
            View loadingView, LottieAnimationView lottieGuideGetEnvelopeBtn,
            LottieAnimationView lottieActionButton, RecyclerView recyclerView, NumberTextView tvGold,
            TextView tvGoldConvert, TextView tvSecondAction, TextView tvTodayRemainWatchTimes,
            View vWithdrawGuideBg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.groupGetEnvelopeGuide = groupGetEnvelopeGuide;
        this.groupWithdrawGuide = groupWithdrawGuide;
        this.ivActionButton = ivActionButton;
        this.ivGuideWithdrawBtn = ivGuideWithdrawBtn;
        this.ivMyCoinBg = ivMyCoinBg;
        this.ivMyWalletContainer = ivMyWalletContainer;
        this.ivMyWalletTop = ivMyWalletTop;
        this.ivWithdrawCoin = ivWithdrawCoin;
        this.ivWithdrawGuideEnvelopeGesture = ivWithdrawGuideEnvelopeGesture;
        this.ivWithdrawGuideEnvelopeKnown = ivWithdrawGuideEnvelopeKnown;
        this.ivWithdrawGuideGetCoinTips = ivWithdrawGuideGetCoinTips;
        this.ivWithdrawGuideWithdrawGesture = ivWithdrawGuideWithdrawGesture;
        this.ivWithdrawGuideWithdrawKnown = ivWithdrawGuideWithdrawKnown;
        this.ivWithdrawGuideWithdrawTips = ivWithdrawGuideWithdrawTips;
        this.ivWithdrawListBg = ivWithdrawListBg;
        this.ivWithdrawMoney = ivWithdrawMoney;
        this.tvFirstAction = tvFirstAction;
        this.loadingView = loadingView;
        this.lottieGuideGetEnvelopeBtn = lottieGuideGetEnvelopeBtn;
        this.lottieActionButton = lottieActionButton;
        this.recyclerView = recyclerView;
        this.tvGold = tvGold;
        this.tvGoldConvert = tvGoldConvert;
        this.tvSecondAction = tvSecondAction;
        this.tvTodayRemainWatchTimes = tvTodayRemainWatchTimes;
        this.vWithdrawGuideBg = vWithdrawGuideBg;
    }

    /**
     * Implemented by the concrete binding; this class never writes mWithdrawListener itself, so
     * the getter reflects only what the subclass stores.
     */
    public abstract void setWithdrawListener(WithdrawDialog.WithdrawListener withdrawListener);

    /**
     * Returns null until setWithdrawListener has stored a listener.
     */
    public WithdrawDialog.WithdrawListener getWithdrawListener() {
        return mWithdrawListener;
    }
}
