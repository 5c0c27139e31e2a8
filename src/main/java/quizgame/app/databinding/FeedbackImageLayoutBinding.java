/*
 * Declares the feedback image row's previous and next buttons and two bindable variables, the
 * image item and the fragment listener. Its static bindView helpers attach a binding to an already
 * inflated view of the feedback_image_layout layout.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.function.feedback.FeedbackFragment;
import com.alnoren.quizgame.function.feedback.model.FeedbackImageItem;

import quizgame.app.R;

public abstract class FeedbackImageLayoutBinding extends ViewDataBinding {

    public final ImageView ivNext;

    public final ImageView ivPrevious;

    @Bindable
    protected FeedbackImageItem mImageItem;

    @Bindable
    protected FeedbackFragment.FeedbackListener mFragmentListener;

    protected FeedbackImageLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivPrevious, ImageView ivNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivPrevious = ivPrevious;
        this.ivNext = ivNext;
    }

    /**
     * Delegates to the two-argument form with DataBindingUtil's default component.
     */
    public static FeedbackImageLayoutBinding bindView(View root) {
        return bindView(root, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FeedbackImageLayoutBinding bindView(View root, Object component) {
        // The cast relies on root having been inflated from feedback_image_layout.
        return (FeedbackImageLayoutBinding) bind(component, root, R.layout.feedback_image_layout);
    }

    /**
     * Only records the item; a click later passes the item to the listener as an argument.
     */
    public abstract void setImageItem(FeedbackImageItem ImageItem);

    public abstract void setFragmentListener(FeedbackFragment.FeedbackListener FragmentListener);
}
