/*
 * Produces a sequence of ints from a start to an end value in one of two modes, chosen by the
 * constructor: a platform ValueAnimator, or a manual stepper ticked every 5 ms on the main thread
 * by RepeatingTask. Callers set the listeners, call start(), and read getValue() inside the update
 * callback, while the end listener reports arrival at the end value. In manual mode the progress
 * lives in startValue, currentValue and endValue. In animator mode those fields stay unused and
 * the repeater is null.
 */
package analytics;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class IntAnimator {
    /**
     * True when a ValueAnimator drives the values; each public method branches on it.
     */
    private boolean usesAnimator;
    private ValueAnimator animator;
    private RepeatingTask repeater;
    private int startValue;
    private int currentValue;
    private int endValue;
    private OnUpdateListener updateListener;
    private OnEndListener endListener;

    public interface OnEndListener {
        public void onEnd();
    }

    public interface OnUpdateListener {
        public void onUpdate(IntAnimator anim);
    }

    public IntAnimator(int startValue, int endValue) {
        this.startValue = startValue;
        this.endValue = endValue;

        currentValue = startValue;
        repeater = new RepeatingTask();
    }

    public IntAnimator(ValueAnimator animator) {
        this.animator = animator;
        usesAnimator = true;
    }

    public static IntAnimator createIntAnimator(int startValue, int endValue) {
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        return new IntAnimator(animator);
    }

    public void setOnUpdateListener(final OnUpdateListener listener) {
        updateListener = listener;
        if (usesAnimator) {
            // In animator mode each call adds another wrapper rather than replacing one, and every
            // wrapper calls whatever listener the field holds at that moment.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateListener.onUpdate(IntAnimator.this);
                }
            });
        }
    }

    public void setOnEndListener(final OnEndListener listener) {
        endListener = listener;
        if (usesAnimator) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    endListener.onEnd();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    public int getValue() {
        if (usesAnimator) {
            return (int) animator.getAnimatedValue();
        } else {
            return currentValue;
        }
    }

    public void start() {
        if (usesAnimator) {
            animator.start();
        } else {
            repeater.startRepeating(new Runnable() {
                @Override
                public void run() {
                    // The step is one fifteenth of the distance. From 0 to 100 it moves 6 per
                    // tick, reaching 96 after 16 ticks, and the 17th tick overshoots to 102 and is
                    // clamped to 100.
                    int deltaDistance = Math.abs(endValue - startValue);
                    // 每次至少移动1，避免差值小于15时永远到不了终点
                    int step = Math.max(1, deltaDistance / 15);
                    boolean increasing = endValue > startValue;
                    currentValue = increasing ? currentValue + step : currentValue - step;
                    // When start equals end, the step of 1 makes the first tick count as finished,
                    // so the value stays put and both listeners still fire once.
                    boolean endReached = increasing ? currentValue >= endValue : currentValue <= endValue;
                    if (endReached) {
                        currentValue = endValue;
                        // Stopping from inside the task works because RepeatingTask checks its
                        // cancelled flag after the task returns and skips the repost.
                        repeater.stop();
                        // onEnd runs before the final onUpdate and already sees the value clamped
                        // to endValue.
                        if (endListener != null) {
                            endListener.onEnd();
                        }
                    }
                    if (updateListener != null) {
                        updateListener.onUpdate(IntAnimator.this);
                    }
                }
            }, 5L);
        }
    }
}
