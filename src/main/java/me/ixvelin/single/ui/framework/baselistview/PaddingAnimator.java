/*
 * Moves one value from a start to an end over a duration by reposting itself on each animation
 * frame of a view. It eases the value with a decelerate curve and reports each new value to a
 * listener. The first run only records the start time; later runs compute the value. The loop
 * stops and reports onFinished once the target is reached or running has been cleared.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class PaddingAnimator implements Runnable {
    public interface OffsetListener {
        public void onOffsetChanged(int offset);

        public void onFinished();
    }

    private boolean running = true;
    private long startTime = -1;
    private final int fromValue;
    private final int toValue;
    private final Interpolator interpolator;
    private final long duration;
    private OffsetListener listener;
    private View view;
    private int currentValue = -1;

    public PaddingAnimator(View v, int fromValue, int toValue, long duration, OffsetListener l) {
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.interpolator = new DecelerateInterpolator();
        this.duration = duration;
        this.listener = l;
        view = v;
    }

    public void cancel() {
        running = false;
        // Also removes a queued frame from the view, so the loop stops without another run
        // reaching onFinished.
        view.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        } else {
            // Elapsed time in thousandths of the duration, clamped to 0..1000; duration must be
            // non-zero for this division.
            long normalizedTime = 1000 * (System.currentTimeMillis() - startTime) / duration;
            normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
            float diff = fromValue - toValue;
            // Going from 96 to 0, halfway through the curve gives 0.75, so the value is 96 - 72 =
            // 24.
            currentValue = fromValue - Math.round(diff * interpolator.getInterpolation(normalizedTime / 1000f));
            if (listener != null) {
                listener.onOffsetChanged(currentValue);
            }
        }

        if (!running || toValue == currentValue) {
            if (listener != null)
                listener.onFinished();
        } else {
            ViewCompat.postOnAnimation(view, this);
        }
    }
}
