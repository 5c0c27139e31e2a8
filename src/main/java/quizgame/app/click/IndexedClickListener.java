/*
 * Forwards a view click to a shared Callback along with a fixed integer index, so one callback
 * object can route clicks from several views by number.
 */
package quizgame.app.click;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {

    final int index;
    final Callback callback;

    public IndexedClickListener(Callback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        callback.onIndexedClick(index, view);
    }

    public interface Callback {

        void onIndexedClick(int index, View view);
    }
}
