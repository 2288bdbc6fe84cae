// Stand-in, in this project's stubs/, for NineOldAndroids' value animator as the app calls it
// under the name com.a.a.n (n.b: its update listener).
package com.a.a;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/** Value animator wrapping one {@link ValueAnimator}; callbacks receive this wrapper. */
public class n extends a_2 {
    private final ValueAnimator animator;

    private n(ValueAnimator animator) {
        this.animator = animator;
    }

    /** An animator running between the given float values (ofFloat). */
    public static n b(float... values) {
        return new n(ValueAnimator.ofFloat(values));
    }

    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** Sets the duration in milliseconds. */
    public void b(long duration) {
        animator.setDuration(duration);
    }

    /** Adds a listener called on every animation frame. */
    public void a(final b updateListener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateListener.a(n.this);
            }
        });
    }

    @Override
    public void a(final a_3 listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(n.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(n.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(n.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(n.this);
            }
        });
    }

    /** Sets the repeat count; -1 repeats forever. */
    public void a(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    /** Sets the repeat mode: 1 restart, 2 reverse. */
    public void b(int repeatMode) {
        animator.setRepeatMode(repeatMode);
    }

    /** The current animated fraction. */
    public float m() {
        return animator.getAnimatedFraction();
    }

    /** The duration in milliseconds. */
    public long k() {
        return animator.getDuration();
    }

    /** The current play time in milliseconds. */
    public long l() {
        return animator.getCurrentPlayTime();
    }

    /** Starts the animation. */
    public void a() {
        animator.start();
    }

    /** Cancels the animation. */
    public void b() {
        animator.cancel();
    }

    /** Listener called on every animation frame. */
    public interface b {
        void a(n animation);
    }
}
