/*
 * Runs a Runnable on a main-thread Handler, either once or repeatedly, limited by a number of runs
 * or by elapsed seconds. Every start method funnels into schedule(), which stores the task and its
 * limits in fields and posts tickRunnable. Each tick runs the task, then reposts itself until the
 * limit is reached or stop() is called. A FinishableRunnable gets finish() after its last natural
 * run, but not when stopped. Starting again drops any pending tick, so one schedule replaces the
 * previous one.
 */
package analytics;

import android.os.Handler;
import android.os.Looper;

public class RepeatingTask {
    /**
     * Bound to the main looper, so the task runs on the UI thread whichever thread starts it.
     */
    private Handler handler;
    private boolean cancelled;

    private Runnable task;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            task.run();
            // This check comes after the task, so a stop() made inside the task prevents the
            // repost, since no tick is queued yet for removeCallbacks to find.
            if (cancelled) {
                return;
            }

            if (countMode) {
                // 次数模式
                if (remainingCount == INFINITE) {
                    // 如果是无限次数
                    handler.postDelayed(this, intervalMs);
                } else {
                    // A count of N gives N runs. With 3, the task runs and the count drops to 2,
                    // runs and drops to 1, then runs and finishes. Any other value below 2, such
                    // as the 0 passed by start(), gives exactly one run.
                    if (remainingCount > 1) {
                        remainingCount--;
                        handler.postDelayed(this, intervalMs);
                    } else {
                        // 执行完成
                        if (task instanceof FinishableRunnable) {
                            ((FinishableRunnable) task).finish();
                        }
                    }
                }
            } else {
                // 时长模式
                if (maxSeconds == INFINITE) {
                    // 如果是无限时长
                    handler.postDelayed(this, intervalMs);
                } else {
                    // Elapsed time is truncated to whole seconds, so with maxSeconds 2 ticks keep
                    // being reposted until 2000 ms have passed since schedule(). The run that sees
                    // this is the last one.
                    long elapsed = (System.currentTimeMillis() - startTime) / 1000;
                    if (elapsed < maxSeconds) {
                        handler.postDelayed(this, intervalMs);
                    } else {
                        // 执行完成
                        if (task instanceof FinishableRunnable) {
                            ((FinishableRunnable) task).finish();
                        }
                    }
                }
            }

        }
    };

    // 毫秒数
    private long intervalMs;
    // 执行模式，设置为true表示按照次数，否则按照时长
    private boolean countMode;

    // 次数模式下表示剩余执行的次数，每执行一次减一，减到1后执行完最后一次即停止
    private int remainingCount;

    // 时长模式下的最大执行时长，单位是秒
    private int maxSeconds;
    // 时长模式下开任务的时间
    private long startTime;

    /**
     * Sentinel meaning an unlimited count or an unlimited duration.
     */
    public static final int INFINITE = -1;

    public RepeatingTask() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 立即开始执行这个任务，不会重复执行
     *
     * @param task 要执行的任务
     */
    public void start(Runnable task) {
        startDelayed(task, 0);
    }

    /**
     * 启动工作，delay毫秒数后开始第一次执行
     *
     * @param task  要执行的任务
     * @param delay 延时
     */
    public void startDelayed(Runnable task, long delay) {
        // A count of 0 makes the tick run the task once and then finish, because a repost needs a
        // count above 1.
        startRepeatingWithCount(task, delay, 0, 0);
    }

    /**
     * 执行工作，第一次立即执行，之后每interval毫秒再次执行
     *
     * @param task     要执行的任务
     * @param interval 做两次任务中间的间隔
     */
    public void startRepeating(Runnable task, long interval) {
        startRepeatingWithCount(task, 0, interval, INFINITE);
    }

    /**
     * delay延时后开始第一次执行，之后每interval毫秒执行一次
     *
     * @param task     要执行的任务
     * @param delay    第一次执行的延时
     * @param interval 执行的间隔
     */
    public void startWithInterval(Runnable task, long delay, long interval) {
        startRepeatingWithCount(task, delay, interval, INFINITE);
    }

    /**
     * 重复执行任务
     *
     * @param task          要执行的任务
     * @param delay         第一次执行的延时，必须不小于0，可以设置为0表示立即执行
     * @param interval      2次执行中间的时间间隔
     * @param executorCount 执行的次数，设置为-1表示无限，必须大于0的整数或者为-1
     */
    public void startRepeatingWithCount(Runnable task, long delay, long interval, int executorCount) {
        schedule(task, delay, interval, executorCount, INFINITE, true);
    }

    /**
     * 执行指定次数，如果次数为-1表示执行无限次，而且后续不会自动停止，需要手动调用stop
     *
     * @param task          要执行的任务
     * @param interval      2次执行中间的时间间隔
     * @param executorCount 执行的次数，设置为-1表示无限，必须大于0的整数或者为-1
     */
    public void startCounted(Runnable task, long interval, int executorCount) {
        schedule(task, 0, interval, executorCount, INFINITE, true);
    }

    /**
     * 执行指定时长，如果总时长为－1表示无限循环，后续将不会自动停止，需手动停止
     *
     * @param task      要执行的任务
     * @param interval  事件间隔
     * @param maxSecond 时长
     */
    public void startTimed(Runnable task, long interval, int maxSecond) {
        schedule(task, 0, interval, INFINITE, maxSecond, false);
    }

    private void schedule(Runnable task, long delay, long interval, int count, int maxSeconds, boolean byCount) {
        // Clears an earlier stop() and drops any queued tick, so a restart never leaves two tick
        // chains pending.
        cancelled = false;
        handler.removeCallbacks(tickRunnable);
        this.task = task;
        this.intervalMs = interval;
        this.countMode = byCount;
        // Only the fields of the chosen mode are written. The others keep older values, which that
        // mode never reads.
        if (byCount) {
            this.remainingCount = count;
        } else {
            this.maxSeconds = maxSeconds;
            startTime = System.currentTimeMillis();
        }
        if (delay <= 0) {
            handler.post(tickRunnable);
        } else {
            handler.postDelayed(tickRunnable, delay);
        }
    }

    /**
     * Leaves the mode, remaining count and start time untouched, so the current limits carry on
     * under the new interval.
     */
    public void setInterval(long intervalMs, boolean soon) {
        this.intervalMs = intervalMs;
        handler.removeCallbacks(tickRunnable);
        if (soon) {
            handler.post(tickRunnable);
        } else {
            handler.postDelayed(tickRunnable, intervalMs);
        }
    }

    public void stop() {
        cancelled = true;
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Stays at 1 after the last counted run, because it is decremented only before a repost, and
     * reads -1 when the count is unlimited.
     */
    public int getRemainingCount() {
        return remainingCount;
    }

    public interface FinishableRunnable extends Runnable {
        public void finish();
    }
}
