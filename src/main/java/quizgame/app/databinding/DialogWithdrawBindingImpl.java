/*
 * Binds the withdraw dialog layout and routes clicks on four views to a
 * WithdrawDialog.WithdrawListener. The constructor maps 27 slots, stores the views through the
 * superclass constructor and builds four IndexedClickListener objects. invalidateAll sets the bit
 * that makes executeBindings attach them, while setWithdrawListener only records the new listener.
 * onIndexedClick reads the listener at click time and maps each index to one listener method, so a
 * null listener makes every click do nothing.
 */
package quizgame.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cxhd.charging.doublefish.R;
import com.alnoren.quizgame.common.view.NumberTextView;
import com.alnoren.quizgame.dialog.WithdrawDialog;

import quizgame.app.BR;
import quizgame.app.click.IndexedClickListener;

public class DialogWithdrawBindingImpl extends DialogWithdrawBinding implements
        IndexedClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 5 to 26 are found by id. Slot 0 holds the root and slots 1 to 4 hold the four
        // clickable views; none of these appear here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loading_view, 5);
        sViewsWithIds.put(quizgame.app.R.id.iv_my_wallet_container, 6);
        sViewsWithIds.put(quizgame.app.R.id.iv_my_coin_bg, 7);
        sViewsWithIds.put(R.id.iv_withdraw_coin, 8);
        sViewsWithIds.put(R.id.tv_gold, 9);
        sViewsWithIds.put(R.id.tv_gold_convert, 10);
        sViewsWithIds.put(quizgame.app.R.id.iv_withdraw_list_bg, 11);
        sViewsWithIds.put(quizgame.app.R.id.iv_withdraw_money, 12);
        sViewsWithIds.put(R.id.recycler_view, 13);
        sViewsWithIds.put(R.id.tv_today_remain_watch_times, 14);
        sViewsWithIds.put(quizgame.app.R.id.iv_my_wallet_top, 15);
        sViewsWithIds.put(R.id.v_withdraw_guide_bg, 16);
        sViewsWithIds.put(quizgame.app.R.id.lottie_guide_get_envelope_btn, 17);
        sViewsWithIds.put(quizgame.app.R.id.iv_withdraw_guide_envelope_gesture, 18);
        sViewsWithIds.put(quizgame.app.R.id.iv_withdraw_guide_get_coin_tips, 19);
        sViewsWithIds.put(R.id.iv_withdraw_guide_envelope_known, 20);
        sViewsWithIds.put(R.id.iv_guide_withdraw_btn, 21);
        sViewsWithIds.put(quizgame.app.R.id.iv_withdraw_guide_withdraw_gesture, 22);
        sViewsWithIds.put(quizgame.app.R.id.iv_withdraw_guide_withdraw_tips, 23);
        sViewsWithIds.put(R.id.iv_withdraw_guide_withdraw_known, 24);
        sViewsWithIds.put(R.id.group_get_envelope_guide, 25);
        sViewsWithIds.put(R.id.group_withdraw_guide, 26);
    }

    // views
    private final ConstraintLayout mboundView0;
    /**
     * The number in each mCallback name differs from its index; onIndexedClick switches on the
     * index passed to IndexedClickListener.
     */
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback4;
    // bit 0: listener changed, bit 1: click listeners not bound yet
    private long mDirtyFlags = -1L;

    /**
     * 27 slots: the root, four clickable views located without ids, and 22 id-mapped views.
     */
    public DialogWithdrawBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }

    private DialogWithdrawBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Positional; the order must match DialogWithdrawBinding's constructor. A slot holding a
        // view of another type throws ClassCastException at its cast.
        super(bindingComponent, root, 0, (Group) bindings[25],
                (Group) bindings[26],
                (ImageView) bindings[4],
                (ImageView) bindings[21],
                (ImageView) bindings[7],
                (ImageView) bindings[6], (ImageView) bindings[15],
                (ImageView) bindings[8], (ImageView) bindings[18],
                (ImageView) bindings[20],
                (ImageView) bindings[19],
                (ImageView) bindings[22],
                (ImageView) bindings[24],
                (ImageView) bindings[23],
                (ImageView) bindings[11],
                (ImageView) bindings[12],
                (TextView) bindings[1],
                (View) bindings[5], (LottieAnimationView) bindings[17],
                (LottieAnimationView) bindings[3],
                (RecyclerView) bindings[13],
                (NumberTextView) bindings[9],
                (TextView) bindings[10],
                (TextView) bindings[2],
                (TextView) bindings[14],
                (View) bindings[16]);
        // These are the four click-wired views; their tags are cleared once their references are
        // held.
        this.ivActionButton.setTag(null);
        this.tvFirstAction.setTag(null);
        this.lottieActionButton.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvSecondAction.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new IndexedClickListener(this, 4);
        mCallback5 = new IndexedClickListener(this, 1);
        mCallback6 = new IndexedClickListener(this, 3);
        mCallback7 = new IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 1 and discards any pending listener bit, so the next pass re-attaches
            // all four click listeners.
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
        // Any other variable id returns false and leaves the binding unchanged.
        if (BR.withdrawListener == variableId) {
            setWithdrawListener((WithdrawDialog.WithdrawListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setWithdrawListener(WithdrawDialog.WithdrawListener WithdrawListener) {
        // mWithdrawListener is declared in DialogWithdrawBinding; storing it is enough for clicks,
        // because onIndexedClick reads it on every click.
        this.mWithdrawListener = WithdrawListener;
        synchronized (this) {
            // Bit 0 only keeps hasPendingBindings true until the next pass clears it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.withdrawListener);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a setter that runs during this
            // pass leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WithdrawDialog.WithdrawListener withdrawListener = mWithdrawListener;

        // Trace: after construction mDirtyFlags is 0x2, so this branch attaches all four listeners
        // and the flags become 0. A later setWithdrawListener sets 0x1, and that pass skips the
        // branch.
        if ((dirtyFlags & 0x2L) != 0) {
            this.ivActionButton.setOnClickListener(mCallback4);
            this.tvFirstAction.setOnClickListener(mCallback5);
            this.lottieActionButton.setOnClickListener(mCallback6);
            this.tvSecondAction.setOnClickListener(mCallback7);
        }
    }

    @Override
    public final void onIndexedClick(int index, View viewClicked) {
        // Example: a tap on lottieActionButton runs mCallback6, whose index 3 selects
        // onLottieButtonClick. An index outside 1 to 4 matches no case and is ignored.
        switch (index) {
            case 1: {
                // localize variables for thread safety
                final WithdrawDialog.WithdrawListener listener = mWithdrawListener;
                boolean listenerNonNull = (listener != null);

                if (listenerNonNull) {
                    listener.onFirstActionClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                final WithdrawDialog.WithdrawListener listener = mWithdrawListener;
                boolean listenerNonNull = (listener != null);

                if (listenerNonNull) {
                    listener.onSecondActionClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                final WithdrawDialog.WithdrawListener listener = mWithdrawListener;
                boolean listenerNonNull = (listener != null);

                if (listenerNonNull) {
                    listener.onLottieButtonClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                final WithdrawDialog.WithdrawListener listener = mWithdrawListener;
                boolean listenerNonNull = (listener != null);

                if (listenerNonNull) {
                    listener.onActionButtonClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never mark this binding dirty.
        return false;
    }
}
