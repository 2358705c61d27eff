package wd;

import java.util.concurrent.TimeUnit;

/** Starts a task that completes a callback later, and blocks until it does or the time is up. */
public class TaskChain<T> {
    public interface Task<T> {
        void start(TaskCallback<T> callback);
    }

    private final Task<T> task;
    private long timeoutMs = Long.MAX_VALUE;
    private Runnable onCancel;

    private TaskChain(Task<T> task) {
        this.task = task;
    }

    public static <T> TaskChain<T> create(Task<T> task) {
        return new TaskChain<>(task);
    }

    public TaskChain<T> withTimeout(long timeout, TimeUnit unit) {
        timeoutMs = unit.toMillis(timeout);
        return this;
    }

    /** Runs when the time is up (or the wait is interrupted) before the task completed. */
    public TaskChain<T> onCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    /** The task's result, or null when it did not complete in time. */
    public T execute() {
        TaskCallback<T> callback = new TaskCallback<>();
        task.start(callback);
        T result = null;
        try {
            result = callback.await(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!callback.isDone() && onCancel != null) {
            onCancel.run();
        }
        return result;
    }
}
