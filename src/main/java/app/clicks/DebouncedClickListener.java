package app.clicks;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Ignores further clicks until the main looper has handled the current one. */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Static, so one guard covers every instance: a click on any view blocks all others until the
     * reset runs.
     */
    public static boolean clickEnabled = true;
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final static Runnable resetClickGuard = () -> clickEnabled = true;

    @Override
    final public void onClick(View view) {
        if (clickEnabled) {
            clickEnabled = false;
            // Posted before handleClick, so an exception there still leaves the reset queued.
            mainHandler.post(resetClickGuard);
            handleClick(view);
        }
    }

    /** don't handle click directly, onClick is final */
    public abstract void handleClick(View view);

}
