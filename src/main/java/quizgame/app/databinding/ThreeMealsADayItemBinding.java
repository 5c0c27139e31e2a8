/*
 * Declares the row binding's button and its two bindable variables, pack and handler. The setters
 * are left to the subclass, which marks them dirty and rebinds. bind attaches to a view inflated
 * from three_meals_a_day_item through the default binding component.
 */
package quizgame.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.dialog.ThreeMealsDialog;
import com.alnoren.quizgame.threemeals.MealPack;

import quizgame.app.R;

/** One meal pack row of the three-meals dialog: its state drives the row and the button. */
public abstract class ThreeMealsADayItemBinding extends ViewDataBinding {

    public final TextView btnAction;

    /**
     * Read by the subclass when binding and when the button is clicked.
     */
    @Bindable
    protected MealPack mPack;

    @Bindable
    protected ThreeMealsDialog.PackClickHandler mHandler;

    protected ThreeMealsADayItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView btnAction) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAction = btnAction;
    }

    /**
     * Setting through this method rather than the field is what schedules a rebind.
     */
    public abstract void setPack(MealPack pack);

    public MealPack getPack() {
        return mPack;
    }

    public abstract void setHandler(ThreeMealsDialog.PackClickHandler handler);

    public ThreeMealsDialog.PackClickHandler getHandler() {
        return mHandler;
    }

    public static ThreeMealsADayItemBinding bind(View view) {
        return (ThreeMealsADayItemBinding) bind(DataBindingUtil.getDefaultComponent(), view,
                R.layout.three_meals_a_day_item);
    }
}
