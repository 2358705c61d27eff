/*
 * Keeps only the first value passed to complete and wakes every waiting thread. Later calls are
 * ignored.
 */
package wd;

/** The one result of a task, handed over between threads. */
public class TaskCallback<T> {
    private boolean done;
    private T result;

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized void complete(T value) {
        if (!done) {
            done = true;
            result = value;
            notifyAll();
        }
    }

    synchronized T await(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Waits again after early wakeups, each time only for the time left. Returns null when
        // time runs out first.
        for (long left = timeoutMs; !done && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return result;
    }
}
