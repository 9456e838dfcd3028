/*
 * Layout listener that queues ActivityTask(activity, 1) on the activity's main handler, but only
 * when the view's width or height actually changes.
 */
package app.bridge;

import android.view.View;

import com.pelronex.app.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;

    public LayoutChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Compares the old and new width and height rather than the edges, so a view that only
        // moves with the same size does not trigger the task.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            MainActivity activity = this.activity;
            activity.mainHandler.post(new ActivityTask(activity, 1));
        }
    }
}
