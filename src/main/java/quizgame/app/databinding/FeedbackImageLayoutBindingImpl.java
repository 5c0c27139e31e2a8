/*
 * Binds one feedback image row: clicks on the next and previous buttons call onNextClick or
 * onPreviousClick on the fragment listener and pass the current image item. Both variables are
 * read when the click happens, so setting them only flips a dirty bit. executeBindings attaches
 * the click listeners each time invalidateAll has set the wiring bit. Dirty bits are taken and
 * cleared under the object's lock.
 */
package quizgame.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.function.feedback.FeedbackFragment;
import com.alnoren.quizgame.function.feedback.model.FeedbackImageItem;

import quizgame.app.BR;
import quizgame.app.click.IndexedClickListener;

public class FeedbackImageLayoutBindingImpl extends FeedbackImageLayoutBinding implements
        IndexedClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // No view is found by id; the three slots are the root and the two buttons, located
        // without ids.
        sViewsWithIds = null;
    }

    // views
    private final ConstraintLayout mboundView0;
    /**
     * mCallback12 has index 2 (previous) and mCallback11 has index 1 (next); the index, not the
     * field name, chooses the listener method.
     */
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback11;
    // bit 0: image item changed, bit 1: listener changed, bit 2: click listeners not bound yet
    private long mDirtyFlags = -1L;

    public FeedbackImageLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FeedbackImageLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Positional: bindings[2] becomes ivPrevious and bindings[1] becomes ivNext, matching the
        // superclass constructor order.
        super(bindingComponent, root, 0, (ImageView) bindings[2],
                (ImageView) bindings[1]);
        this.ivPrevious.setTag(null);
        this.ivNext.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new IndexedClickListener(this, 1);
        mCallback12 = new IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 2 remains after an invalidate, so the next pass rewires both buttons and
            // drops any pending item or listener bits.
            mDirtyFlags = 0x4L;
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
        // Unrecognised ids return false without touching either variable.
        if (BR.imageItem == variableId) {
            setImageItem((FeedbackImageItem) variable);
        } else if (BR.fragmentListener == variableId) {
            setFragmentListener((FeedbackFragment.FeedbackListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setImageItem(FeedbackImageItem ImageItem) {
        this.mImageItem = ImageItem;
        synchronized (this) {
            // Bit 0 keeps hasPendingBindings true until the next pass, which changes no views for
            // it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.imageItem);
        super.requestRebind();
    }

    @Override
    public void setFragmentListener(FeedbackFragment.FeedbackListener FragmentListener) {
        this.mFragmentListener = FragmentListener;
        synchronized (this) {
            // Bit 1 plays the same role for the listener.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.fragmentListener);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FeedbackImageItem imageItem = mImageItem;
        FeedbackFragment.FeedbackListener fragmentListener = mFragmentListener;

        // Trace: the constructor leaves 0x4, so the first pass sets both click listeners; later
        // passes caused by setImageItem (0x1) or setFragmentListener (0x2) skip this branch.
        if ((dirtyFlags & 0x4L) != 0) {
            this.ivPrevious.setOnClickListener(mCallback12);
            this.ivNext.setOnClickListener(mCallback11);
        }
    }

    @Override
    public final void onIndexedClick(int index, View viewClicked) {
        // Example: tapping ivNext runs mCallback11 with index 1 and calls onNextClick(imageItem).
        // imageItem is passed even when it is null; only a null listener stops the call.
        switch (index) {
            case 1: {
                // localize variables for thread safety
                final FeedbackImageItem imageItem = mImageItem;
                final FeedbackFragment.FeedbackListener fragmentListener = mFragmentListener;
                boolean fragmentListenerNonNull = (fragmentListener != null);

                if (fragmentListenerNonNull) {
                    fragmentListener.onNextClick(imageItem);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                final FeedbackImageItem imageItem = mImageItem;
                final FeedbackFragment.FeedbackListener fragmentListener = mFragmentListener;
                boolean fragmentListenerNonNull = (fragmentListener != null);

                if (fragmentListenerNonNull) {
                    fragmentListener.onPreviousClick(imageItem);
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never causes a rebind.
        return false;
    }
}
