/*
 * Wires six views of the phone login layout straight to a click handler. The constructor looks up
 * each id under the root and gives that view a listener carrying the id's position. onClick turns
 * that position into one handler call. Nothing is observed, so the handler is read only when a
 * view is clicked and can be swapped at any time.
 */
package quizgame.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.function.user.LoginPhoneFragment;

import quizgame.app.R;

/** fragment_login_phone: its clickable views call the fragment's click handler. */
public class FragmentLoginPhoneBinding extends ViewDataBinding {

    private LoginPhoneFragment.ClickHandler mClickHandler;

    public FragmentLoginPhoneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        root.setTag(null);
        // Array order is the dispatch index: 0 is iv_back, 2 is tv_login, and 5,
        // tv_login_tourists, takes the default branch.
        int[] ids = {R.id.iv_back, R.id.tv_clean, R.id.tv_login, R.id.tv_login_wechat,
                R.id.tv_login_alipay, R.id.tv_login_tourists};
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            // Every id must be under the root: a missing one gives null here, and setTag throws.
            View v = root.findViewById(ids[i]);
            v.setTag(null);
            v.setOnClickListener(view -> onClick(index));
        }
        setRootTag(root);
    }

    public static FragmentLoginPhoneBinding bind(View view) {
        return DataBindingUtil.bind(view);
    }

    private void onClick(int index) {
        LoginPhoneFragment.ClickHandler handler = mClickHandler;
        // Clicks made before a handler is set are ignored.
        if (handler == null) return;
        switch (index) {
            case 0: handler.closeFragment(); break;
            case 1: handler.clearPhoneInput(); break;
            case 2: handler.requestCaptcha(); break;
            case 3: handler.loginWithWechat(); break;
            case 4: handler.loginWithAlipay(); break;
            default: handler.loginByDefault(); break;
        }
    }

    public LoginPhoneFragment.ClickHandler getClickHandler() {
        return mClickHandler;
    }

    public void setClickHandler(LoginPhoneFragment.ClickHandler clickHandler) {
        mClickHandler = clickHandler;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
