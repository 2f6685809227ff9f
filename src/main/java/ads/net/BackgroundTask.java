/*
 * Abstract base for background work: submit hands the shared runnable to ss.a.g and returns its
 * ListenableFuture, and setThread records a thread in a volatile field.
 */
package ads.net;

import com.google.android.gms.internal.ads.ss;

import futures.ListenableFuture;

public abstract class BackgroundTask {
    private final Runnable runnable = new TaskRunnable(this);
    private volatile Thread thread;

    static void setThread(BackgroundTask task, Thread thread) {
        task.thread = thread;
    }

    abstract public void doWork();

    public ListenableFuture submit() {
        return ss.a.g(runnable);
    }
}
