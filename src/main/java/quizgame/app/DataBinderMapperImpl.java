/*
 * Maps a layout to its binding class for seven layouts. A binding is made only when both the
 * layout id and the root view's tag match; getLayoutId goes the other way, from tag to id.
 * Anything unknown yields null or 0, so a layout that has no entries here gets no binding.
 */
package quizgame.app;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import java.util.Collections;
import java.util.List;
import quizgame.app.databinding.ActivitySplashBindingImpl;

/** Normally generated: layout id and root tag -> binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The root tag has the form layout/name_0; the trailing index tells layout variants apart,
        // and only index 0 is handled here.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_splash && "layout/activity_splash_0".equals(tag)) return new ActivitySplashBindingImpl(component, view);
        if (layoutId == R.layout.dialog_video_task && "layout/dialog_video_task_0".equals(tag)) return new quizgame.app.databinding.DialogVideoTaskBindingImpl(component, view);
        if (layoutId == R.layout.dialog_withdraw && "layout/dialog_withdraw_0".equals(tag)) return new quizgame.app.databinding.DialogWithdrawBindingImpl(component, view);
        if (layoutId == R.layout.three_meals_a_day_item && "layout/three_meals_a_day_item_0".equals(tag)) return new quizgame.app.databinding.ThreeMealsADayItemBindingImpl(component, view);
        if (layoutId == R.layout.fragment_login_phone && "layout/fragment_login_phone_0".equals(tag)) return new quizgame.app.databinding.FragmentLoginPhoneBinding(component, view);
        if (layoutId == R.layout.fragment_feedback && "layout/fragment_feedback_0".equals(tag)) return new quizgame.app.databinding.FragmentFeedbackBindingImpl(component, view);
        if (layoutId == R.layout.feedback_image_layout && "layout/feedback_image_layout_0".equals(tag)) return new quizgame.app.databinding.FeedbackImageLayoutBindingImpl(component, view);
        // An id and a tag that disagree also give null, not an exception.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Binding from a set of root views is not supported here; this always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_splash_0".equals(tag)) return R.layout.activity_splash;
        if ("layout/dialog_video_task_0".equals(tag)) return R.layout.dialog_video_task;
        if ("layout/dialog_withdraw_0".equals(tag)) return R.layout.dialog_withdraw;
        if ("layout/three_meals_a_day_item_0".equals(tag)) return R.layout.three_meals_a_day_item;
        if ("layout/fragment_login_phone_0".equals(tag)) return R.layout.fragment_login_phone;
        if ("layout/fragment_feedback_0".equals(tag)) return R.layout.fragment_feedback;
        if ("layout/feedback_image_layout_0".equals(tag)) return R.layout.feedback_image_layout;
        // 0 is never a valid resource id, so callers can tell that a tag is unknown.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only _all has a name; every other id maps to null.
        return id == BR._all ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // No other module's mapper is chained in, so only the layouts above resolve.
        return Collections.emptyList();
    }
}
