/*
 * Keeps the feedback form's views and three LiveData holders in step in both directions. Setters
 * and holder changes set bits in mDirtyFlags and ask for a rebind. executeBindings takes and
 * clears those bits under the lock, then updates only the views whose inputs changed. Edits in the
 * two EditTexts and checks in the radio group flow back into the holders, which mark the same bits
 * again. A click on the submit image reaches the fragment listener through onIndexedClick, which
 * reads the listener only at click time.
 */
package quizgame.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoren.quizgame.common.view.CustomRadioGroup;
import com.alnoren.quizgame.function.feedback.FeedbackFragment;
import com.alnoren.quizgame.function.feedback.view.FeedbackTypeButton;

import quizgame.app.BR;
import quizgame.app.R;
import quizgame.app.click.IndexedClickListener;

/** Two-way: the texts and the checked type button (1-4) to their holders; submit enabled with a type and text. */
public class FragmentFeedbackBindingImpl extends FragmentFeedbackBinding implements
        IndexedClickListener.Callback {

    /**
     * No included layouts, so mapBindings resolves only this layout's own views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 5 are found through binding tags.
        sViewsWithIds = new SparseIntArray();
        // Maps each plain view id to its slot in the bindings array. These slots 6 to 17, with the
        // root at 0 and the tagged views at 1 to 5, make the 18 slots passed to mapBindings.
        sViewsWithIds.put(R.id.cl_type_container, 6);
        sViewsWithIds.put(R.id.cl_content_container, 7);
        sViewsWithIds.put(R.id.cl_contact_container, 8);
        sViewsWithIds.put(R.id.recycler_view, 9);
        sViewsWithIds.put(R.id.type_button_one, 10);
        sViewsWithIds.put(R.id.type_button_two, 11);
        sViewsWithIds.put(R.id.type_button_three, 12);
        sViewsWithIds.put(R.id.type_button_four, 13);
        sViewsWithIds.put(R.id.tv_contact_hint, 14);
        sViewsWithIds.put(R.id.tv_content_hint, 15);
        sViewsWithIds.put(R.id.tv_submit_tip, 16);
        sViewsWithIds.put(R.id.tv_title, 17);
    }

    private final LinearLayout mboundView0;
    private final View.OnClickListener mCallback1;
    /**
     * Copies the contact field's text into mContact after each edit; with no holder set, the edit
     * stays only in the view. The setValue comes back through onFieldChange as bit 1 and a rebind.
     */
    private final InverseBindingListener etContactChanged = () -> {
        if (mContact != null) mContact.setValue(etContact.getText().toString());
    };
    private final InverseBindingListener etContentChanged = () -> {
        if (mContent != null) mContent.setValue(etContent.getText().toString());
    };
    // bits 0-2: type, contact, content holders; bit 3: listener; bit 4: view listeners not set yet
    private long mDirtyFlags = -1L;

    public FragmentFeedbackBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 18 is the slot count, slots 0 to 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private FragmentFeedbackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 local fields are the three observed holders, ids 0 to 2, matching bits 0x1, 0x2
        // and 0x4. Slots 1 to 5 are the contact and content fields, the radio group, the submit
        // image and the count text.
        super(bindingComponent, root, 3, (EditText) bindings[1], (EditText) bindings[2],
                (ConstraintLayout) bindings[6], (ConstraintLayout) bindings[7], (ConstraintLayout) bindings[8],
                (CustomRadioGroup) bindings[3], (RecyclerView) bindings[9], (ImageView) bindings[4],
                (FeedbackTypeButton) bindings[10], (FeedbackTypeButton) bindings[11],
                (FeedbackTypeButton) bindings[12], (FeedbackTypeButton) bindings[13],
                (TextView) bindings[14], (TextView) bindings[15], (TextView) bindings[5],
                (TextView) bindings[16], (TextView) bindings[17]);
        // Clears the binding tags that mapBindings used to find slots 1 to 5 and the root layout.
        this.etContact.setTag(null);
        this.etContent.setTag(null);
        this.radioGroup.setTag(null);
        this.ivSubmit.setTag(null);
        this.tvCount.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // A single callback with index 1; onIndexedClick ignores the index, so it serves only the
        // submit image.
        mCallback1 = new IndexedClickListener(this, 1);
        // Sets all five bits so the first executeBindings fills every view and installs the view
        // listeners (bit 4).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1f is bits 0 to 4.
            mDirtyFlags = 0x1fL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Returns false for ids this layout doesn't declare, so a caller can tell the variable was not
     * taken.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.type == variableId) {
            setType((MutableLiveData<Integer>) variable);
        } else if (BR.contact == variableId) {
            setContact((MutableLiveData<String>) variable);
        } else if (BR.content == variableId) {
            setContent((MutableLiveData<String>) variable);
        } else if (BR.fragmentListener == variableId) {
            setFragmentListener((FeedbackFragment.FeedbackListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setType(MutableLiveData<Integer> Type) {
        // Observes the holder as local field 0 and drops the observer on the previous holder; its
        // later value changes arrive in onFieldChange and set 0x1.
        updateLiveDataRegistration(0, Type);
        this.mType = Type;
        dirty(0x1L, BR.type);
    }

    @Override
    public void setContact(MutableLiveData<String> Contact) {
        updateLiveDataRegistration(1, Contact);
        this.mContact = Contact;
        dirty(0x2L, BR.contact);
    }

    @Override
    public void setContent(MutableLiveData<String> Content) {
        updateLiveDataRegistration(2, Content);
        this.mContent = Content;
        dirty(0x4L, BR.content);
    }

    @Override
    public void setFragmentListener(FeedbackFragment.FeedbackListener FragmentListener) {
        this.mFragmentListener = FragmentListener;
        // Not observed: the listener is read only when the submit image is clicked.
        dirty(0x8L, BR.fragmentListener);
    }

    /**
     * Shared by the four setters: marks the bit under the lock, tells property observers, then
     * schedules a rebind.
     */
    private void dirty(long flag, int brId) {
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        notifyPropertyChanged(brId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-value changes count. The local field id becomes the bit; for example, content
        // (id 2) gives 1 << 2 = 0x4.
        if (fieldId != BR._all) return false;
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    /**
     * Array order fixes the type numbers: index i is type i + 1, so type 3 is typeButtonThree.
     */
    private FeedbackTypeButton[] typeButtons() {
        return new FeedbackTypeButton[] {typeButtonOne, typeButtonTwo, typeButtonThree, typeButtonFour};
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes and clears the bits in one step under the lock. A change made while binding then
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each value is read once; a missing holder or an unset value gives null.
        Integer type = mType != null ? mType.getValue() : null;
        String contact = mContact != null ? mContact.getValue() : null;
        String content = mContent != null ? mContent.getValue() : null;

        // Runs when the type changed or on a full pass (bit 4). Type 2 selects typeButtonTwo's id,
        // while null, 0 or 5 give View.NO_ID. Comparing with the checked id first keeps a check
        // made by the user from being applied to the group again.
        if ((dirtyFlags & 0x11L) != 0) {
            int id = type != null && type >= 1 && type <= 4 ? typeButtons()[type - 1].getId() : View.NO_ID;
            if (radioGroup.getCheckedRadioButtonId() != id) radioGroup.check(id);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(etContact, contact);
        }
        // The count is the content's char length: "hello" passes 5 to feedback_count, and null
        // passes 0.
        if ((dirtyFlags & 0x14L) != 0) {
            TextViewBindingAdapter.setText(etContent, content);
            tvCount.setText(getRoot().getContext().getString(R.string.feedback_count,
                    content == null ? 0 : content.length()));
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // Enabled only with some type and with content holding a non-space char: "  " trims to
            // empty and disables it.
            ivSubmit.setEnabled(type != null && content != null && !content.trim().isEmpty());
        }
        // Bit 4 is set only by invalidateAll, so the watchers and listeners are attached on the
        // first pass, not on every change.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(etContact, null, null, null, etContactChanged);
            TextViewBindingAdapter.setTextWatcher(etContent, null, null, null, etContentChanged);
            // Turns the checked id back into a type. An id matching no button, such as a cleared
            // group, leaves mType unchanged.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (mType == null) return;
                FeedbackTypeButton[] buttons = typeButtons();
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].getId() == checkedId) mType.setValue(i + 1);
                }
            });
            ivSubmit.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onIndexedClick(int index, View viewClicked) {
        // Read into a local once; with no listener the click is dropped.
        FeedbackFragment.FeedbackListener fragmentListener = mFragmentListener;
        if (fragmentListener != null) {
            fragmentListener.onSubmitClick();
        }
    }
}
