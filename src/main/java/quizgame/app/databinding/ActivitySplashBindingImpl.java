/*
 * Binds the splash layout: it looks the views up once, attaches one click listener to the skip
 * view, and turns skip clicks into onExitRequested calls on the current splash listener. A long of
 * dirty bits records what changed. invalidateAll and setSplashListener set bits and request a
 * rebind, and executeBindings later takes and clears those bits under the object's lock. The
 * listener is read at click time, not at bind time, so replacing it needs no new click wiring.
 */
package quizgame.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.common.ad.view.NativeAdContainer;
import com.alnoren.quizgame.function.splash.SplashActivity;
import com.alnoren.quizgame.function.splash.SplashAnimationView;
import com.alnoren.quizgame.view.SplashSkipTextView;

import quizgame.app.R;
import quizgame.app.BR;
import quizgame.app.click.IndexedClickListener;

public class ActivitySplashBindingImpl extends ActivitySplashBinding implements
        IndexedClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots in the array that mapBindings fills. Slot 0 (the root) and slot 1
        // (the skip view) are not listed, so they are located without an id, and the constructor
        // clears their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_bg, 2);
        sViewsWithIds.put(R.id.animation_view, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
        sViewsWithIds.put(com.cxhd.charging.doublefish.R.id.tv_tip, 5);
        sViewsWithIds.put(R.id.splash_container, 6);
        sViewsWithIds.put(R.id.second_splash_container, 7);
    }

    // views
    private final ConstraintLayout mboundView0;
    /**
     * Created once in the constructor; onIndexedClick ignores its index 1 because this binding has
     * one clickable view.
     */
    private final View.OnClickListener mCallback1;
    // bit 0: listener changed, bit 1: click listeners not bound yet
    private long mDirtyFlags = -1L;

    /**
     * Eight slots cover the root, the skip view and the six id-mapped views listed in
     * sViewsWithIds.
     */
    public ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The arguments are positional and must follow the superclass constructor's parameter
        // order; a view of the wrong type in a slot fails at its cast.
        super(bindingComponent, root, 0, (SplashAnimationView) bindings[3],
                (ProgressBar) bindings[4], (NativeAdContainer) bindings[7],
                (NativeAdContainer) bindings[6], (SplashSkipTextView) bindings[1],
                (TextView) bindings[5], (ImageView) bindings[2]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.skipView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        // Queues the first binding pass, which attaches mCallback1 to the skip view; mCallback1 is
        // assigned on the line above so it exists when that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This overwrites the bits instead of ORing them, so a pending bit 0 is dropped and
            // only bit 1 remains, which re-attaches the click listener.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.splashListener == variableId) {
            setSplashListener((SplashActivity.WeakActivityHelper) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSplashListener(SplashActivity.WeakActivityHelper SplashListener) {
        this.mSplashListener = SplashListener;
        synchronized (this) {
            // Bit 0 alone makes hasPendingBindings true, but executeBindings does no view work for
            // it, because the new listener is picked up at click time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.splashListener);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a bit set by a setter after this point is
            // kept for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SplashActivity.WeakActivityHelper splashListener = mSplashListener;

        if ((dirtyFlags & 0x2L) != 0) {
            this.skipView.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onIndexedClick(int index, View viewClicked) {
        // The field is read once, so the null check and the call see the same listener; with a
        // null listener the click does nothing.
        final SplashActivity.WeakActivityHelper listener = mSplashListener;
        boolean listenerNonNull = (listener != null);

        if (listenerNonNull) {
            listener.onExitRequested();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never marks this binding dirty.
        return false;
    }
}
