/*
 * Binds one meal pack row. The pack's stateData drives the row background and the action button
 * through two binding adapters, and a click on the button hands the pack to the handler.
 * executeBindings re-observes stateData whenever the pack changes, so a state change posted by the
 * pack sets bit 0 through onFieldChange and rebinds just the state. The handler is never bound to
 * a view; it and the pack are read at click time.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.alnoren.quizgame.dialog.ThreeMealsDialog;
import com.alnoren.quizgame.livedata.BindingAdaptersKt;
import com.alnoren.quizgame.threemeals.MealPack;

import quizgame.app.BR;
import quizgame.app.click.IndexedClickListener;

public class ThreeMealsADayItemBindingImpl extends ThreeMealsADayItemBinding implements
        IndexedClickListener.Callback {

    private final LinearLayout mboundView0;
    private final View.OnClickListener mCallback1;
    // bit 0: pack.stateData changed, 1: pack, 2: handler, 3: everything
    private long mDirtyFlags = -1L;

    public ThreeMealsADayItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots: the root layout at 0 and the button at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private ThreeMealsADayItemBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 1, (TextView) bindings[1]);
        this.btnAction.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        mCallback1 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 3 alone is enough for a full pass, since both masks in executeBindings include
            // it.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.pack == variableId) {
            setPack((MealPack) variable);
        } else if (BR.handler == variableId) {
            setHandler((ThreeMealsDialog.PackClickHandler) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setPack(MealPack pack) {
        this.mPack = pack;
        synchronized (this) {
            // Only marks the bit; the observer moves to the new pack's stateData in
            // executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.pack);
        super.requestRebind();
    }

    @Override
    public void setHandler(ThreeMealsDialog.PackClickHandler handler) {
        this.mHandler = handler;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is stateData, the only observed field.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MealPack pack = mPack;
        // 0xb is bits 0, 1 and 3; a handler change (bit 2) alone leaves the views as they are.
        if ((dirtyFlags & 0xbL) != 0) {
            LiveData<Integer> stateData = pack != null ? pack.getStateData() : null;
            // Registering again switches observation to this pack's stateData; null stops
            // observing.
            updateLiveDataRegistration(0, stateData);
            // safeUnbox turns null into 0, so no pack, no stateData or an unset value all show
            // state 0.
            int state = safeUnbox(stateData != null ? stateData.getValue() : null);
            BindingAdaptersKt.bindBgState(this.mboundView0, state);
            BindingAdaptersKt.bindPackState(this.btnAction, state);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.btnAction.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onIndexedClick(int index, View viewClicked) {
        ThreeMealsDialog.PackClickHandler handler = mHandler;
        MealPack pack = mPack;
        // Both must be set; otherwise the click does nothing.
        if (handler != null && pack != null) {
            handler.onPackClicked(pack);
        }
    }
}
