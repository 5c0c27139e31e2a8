/*
 * Binds the video task dialog layout and routes clicks on two views to a
 * VideoTaskDialog.DialogRefClickHandler. The constructor fills a 14-slot bindings array, stores
 * the views and creates two IndexedClickListener objects. executeBindings attaches them when the
 * click-wiring dirty bit is set. onIndexedClick then maps each index to onRewardClick or
 * onCloseClick on the handler that is current at click time.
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

import com.cxhd.charging.doublefish.R;
import com.alnoren.quizgame.dialog.VideoTaskDialog;

import quizgame.app.BR;
import quizgame.app.click.IndexedClickListener;

public class DialogVideoTaskBindingImpl extends DialogVideoTaskBinding implements
        IndexedClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 3 to 13 are found by id. Slot 0 is the root, and slots 1 and 2 are the two
        // clickable views; none of these three appear in this map, and their tags are cleared in
        // the constructor.
        sViewsWithIds.put(R.id.loading_view, 3);
        sViewsWithIds.put(R.id.cl_content, 4);
        sViewsWithIds.put(quizgame.app.R.id.cl_top, 5);
        sViewsWithIds.put(quizgame.app.R.id.tv_tip1, 6);
        sViewsWithIds.put(quizgame.app.R.id.tv_tip2, 7);
        sViewsWithIds.put(quizgame.app.R.id.cl_top2, 8);
        sViewsWithIds.put(quizgame.app.R.id.tv_tip3, 9);
        sViewsWithIds.put(quizgame.app.R.id.iv_progress_bg, 10);
        sViewsWithIds.put(quizgame.app.R.id.progress_bar, 11);
        sViewsWithIds.put(quizgame.app.R.id.iv_red_packet, 12);
        sViewsWithIds.put(quizgame.app.R.id.tv_video_count, 13);
    }

    // views
    private final ConstraintLayout mboundView0;
    /**
     * Has index 1, which routes to onRewardClick, and is attached to tvTipOne.
     */
    private final View.OnClickListener mCallback3;
    /**
     * Has index 2, which routes to onCloseClick, and is attached to ivButtonOne; the number in a
     * field name does not match its index, and only the index decides the route.
     */
    private final View.OnClickListener mCallback2;
    // bit 0: listener changed, bit 1: click listeners not bound yet
    private long mDirtyFlags = -1L;

    /**
     * Fourteen slots: the root, the two clickable views without ids, and the eleven id-mapped
     * views.
     */
    public DialogVideoTaskBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private DialogVideoTaskBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Positional arguments must match DialogVideoTaskBinding's constructor order; for example,
        // bindings[2] becomes ivButtonOne and bindings[1] becomes tvTipOne.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[4],
                (ConstraintLayout) bindings[5],
                (ConstraintLayout) bindings[8],
                (ImageView) bindings[2],
                (ImageView) bindings[10], (ImageView) bindings[12],
                (View) bindings[3], (ProgressBar) bindings[11],
                (TextView) bindings[1],
                (TextView) bindings[6],
                (TextView) bindings[7],
                (TextView) bindings[9],
                (TextView) bindings[13]);
        this.ivButtonOne.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvTipOne.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback3 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 1 is set, so the next executeBindings attaches both click listeners; any
            // pending listener bit is discarded.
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
        // Returns false for any other id, so the caller can tell that the variable is not part of
        // this layout.
        if (BR.videoTaskListener == variableId) {
            setVideoTaskListener((VideoTaskDialog.DialogRefClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVideoTaskListener(
            VideoTaskDialog.DialogRefClickHandler VideoTaskListener) {
        this.mVideoTaskListener = VideoTaskListener;
        synchronized (this) {
            // Bit 0 keeps hasPendingBindings true until the next pass, though that pass changes no
            // views for it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.videoTaskListener);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing under the lock keeps a bit set during this pass for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VideoTaskDialog.DialogRefClickHandler videoTaskListener = mVideoTaskListener;

        // Both listeners are attached together and stay attached until invalidateAll sets bit 1
        // again.
        if ((dirtyFlags & 0x2L) != 0) {
            this.ivButtonOne.setOnClickListener(mCallback2);
            this.tvTipOne.setOnClickListener(mCallback3);
        }
    }

    @Override
    public final void onIndexedClick(int index, View viewClicked) {
        // Example: tapping ivButtonOne fires mCallback2 with index 2, which calls onCloseClick;
        // tapping tvTipOne fires mCallback3 with index 1, which calls onRewardClick. Any other
        // index matches no case and is ignored.
        switch (index) {
            case 1: {
                // localize variables for thread safety
                final VideoTaskDialog.DialogRefClickHandler listener = mVideoTaskListener;
                boolean listenerNonNull = (listener != null);

                if (listenerNonNull) {
                    listener.onRewardClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                final VideoTaskDialog.DialogRefClickHandler listener = mVideoTaskListener;
                boolean listenerNonNull = (listener != null);

                if (listenerNonNull) {
                    listener.onCloseClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }
}
