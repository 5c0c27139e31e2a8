/*
 * Declares typed references to the feedback form's views and four bindable variables: LiveData
 * holders for the selected type, the contact text and the content text, plus the fragment
 * listener. The constructor stores each view once in a final field. The variables are set through
 * abstract setters that a subclass implements, and the static bindView helpers attach the binding
 * to an already inflated fragment_feedback view.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoren.quizgame.common.view.CustomRadioGroup;
import com.alnoren.quizgame.function.feedback.FeedbackFragment;
import com.alnoren.quizgame.function.feedback.view.FeedbackTypeButton;

import quizgame.app.R;

public abstract class FragmentFeedbackBinding extends ViewDataBinding {

    public final EditText etContact;

    public final EditText etContent;

    public final ConstraintLayout clTypeContainer;

    public final ConstraintLayout clContentContainer;

    public final ConstraintLayout clContactContainer;

    public final CustomRadioGroup radioGroup;

    public final RecyclerView recyclerView;

    public final ImageView ivSubmit;

    public final FeedbackTypeButton typeButtonOne;

    public final FeedbackTypeButton typeButtonTwo;

    public final FeedbackTypeButton typeButtonThree;

    public final FeedbackTypeButton typeButtonFour;

    public final TextView tvContactHint;

    public final TextView tvContentHint;

    public final TextView tvCount;

    public final TextView tvSubmitTip;

    public final TextView tvTitle;

    /**
     * Each holder stays null until its setter runs; getType returns whatever is held, null
     * included.
     */
    @Bindable
    protected MutableLiveData<Integer> mType;

    @Bindable
    protected MutableLiveData<String> mContact;

    @Bindable
    protected MutableLiveData<String> mContent;

    /**
     * Receives the form's actions; it stays null until setFragmentListener runs.
     */
    @Bindable
    protected FeedbackFragment.FeedbackListener mFragmentListener;

    /**
     * Views are passed by position; several parameters share a type, so swapping two of them still
     * compiles but stores the wrong view.
     */
    protected FragmentFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EditText etContact, EditText etContent, ConstraintLayout clTypeContainer,
            ConstraintLayout clContentContainer, ConstraintLayout clContactContainer,
            CustomRadioGroup radioGroup, RecyclerView recyclerView, ImageView ivSubmit,
            FeedbackTypeButton typeButtonOne, FeedbackTypeButton typeButtonTwo,
            FeedbackTypeButton typeButtonThree, FeedbackTypeButton typeButtonFour,
            TextView tvContactHint, TextView tvContentHint, TextView tvCount, TextView tvSubmitTip,
            TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etContact = etContact;
        this.etContent = etContent;
        this.clTypeContainer = clTypeContainer;
        this.clContentContainer = clContentContainer;
        this.clContactContainer = clContactContainer;
        this.radioGroup = radioGroup;
        this.recyclerView = recyclerView;
        this.ivSubmit = ivSubmit;
        this.typeButtonOne = typeButtonOne;
        this.typeButtonTwo = typeButtonTwo;
        this.typeButtonThree = typeButtonThree;
        this.typeButtonFour = typeButtonFour;
        this.tvContactHint = tvContactHint;
        this.tvContentHint = tvContentHint;
        this.tvCount = tvCount;
        this.tvSubmitTip = tvSubmitTip;
        this.tvTitle = tvTitle;
    }

    /**
     * Takes the holder itself, so the caller and the binding share one object whose value can
     * change after this call.
     */
    public abstract void setContact(MutableLiveData<String> Contact);

    public abstract void setFragmentListener(FeedbackFragment.FeedbackListener FragmentListener);

    public abstract void setType(MutableLiveData<Integer> Type);

    public abstract void setContent(MutableLiveData<String> Content);

    /**
     * Of the four variables, this class declares a getter for type alone.
     */
    public MutableLiveData<Integer> getType() {
        return mType;
    }

    /**
     * Delegates to the two-argument form with DataBindingUtil's default component.
     */
    public static FragmentFeedbackBinding bindView(View root) {
        return bindView(root, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentFeedbackBinding bindView(View root, Object component) {
        // The cast relies on root having been inflated from fragment_feedback.
        return (FragmentFeedbackBinding) bind(component, root, R.layout.fragment_feedback);
    }
}
