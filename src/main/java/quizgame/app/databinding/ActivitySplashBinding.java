/*
 * Declares typed view references and the splash listener variable for the splash screen layout,
 * and leaves the listener setter to a subclass. The constructor passes the binding component, root
 * view and local field count to ViewDataBinding. It then stores each view once in a final field,
 * so these references never change after construction.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.common.ad.view.NativeAdContainer;
import com.alnoren.quizgame.function.splash.SplashActivity;
import com.alnoren.quizgame.function.splash.SplashAnimationView;
import com.alnoren.quizgame.view.SplashSkipTextView;

public abstract class ActivitySplashBinding extends ViewDataBinding {

    /**
     * Kept here so the subclass can read it when a click arrives; it is null until
     * setSplashListener runs.
     */
    @Bindable
    protected SplashActivity.WeakActivityHelper mSplashListener;

    public final SplashAnimationView animationView;

    public final ProgressBar progressBar;

    public final NativeAdContainer secondSplashContainer;

    public final NativeAdContainer splashContainer;

    public final SplashSkipTextView skipView;

    public final TextView tvTip;

    public final ImageView ivBg;

    protected ActivitySplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SplashAnimationView animationView, ProgressBar progressBar,
            NativeAdContainer secondSplashContainer, NativeAdContainer splashContainer,
            SplashSkipTextView skipView, TextView tvTip, ImageView ivBg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.animationView = animationView;
        this.progressBar = progressBar;
        this.secondSplashContainer = secondSplashContainer;
        this.splashContainer = splashContainer;
        this.skipView = skipView;
        this.tvTip = tvTip;
        this.ivBg = ivBg;
    }

    /**
     * The implementation in this package stores the listener and schedules a rebind; with a null
     * listener, clicks on the skip view do nothing.
     */
    public abstract void setSplashListener(SplashActivity.WeakActivityHelper SplashListener);
}
