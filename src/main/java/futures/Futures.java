/*
 * Attaches callbacks to listenable futures. Each callback is wrapped in a Runnable that is
 * registered as a listener, so it runs on the given executor once the future completes. The
 * Runnable reads the finished value and passes it to onSuccess, or passes the failure to
 * onFailure.
 */
package futures;

import base.Objects;
import base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures extends AbstractFuture {
    /**
     * Only the callback is null-checked here; the executor decides which thread runs the callback.
     */
    public static void addCallback(ListenableFuture<?> future, FutureCallback<?> callback, Executor executor) {
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunner(future, callback), executor);
    }

    /**
     * Listener body; it runs only after the future reports completion, so getDone's state check
     * holds.
     */
    private static final class CallbackRunner implements Runnable {
        final FutureCallback callback;
        final Future future;

        CallbackRunner(Future future, FutureCallback callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Object obj;
            Future future = this.future;
            // An ExecutionException is unwrapped to its cause before reaching onFailure; a
            // RuntimeException or Error is passed through as is.
            try {
                obj = Futures.getDone(future);
            } catch (ExecutionException e) {
                this.callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException e) {
                this.callback.onFailure(e);
                return;
            } catch (Error e) {
                this.callback.onFailure(e);
                return;
            }
            // onSuccess is called outside the try, so an exception thrown by the callback itself
            // is not routed to onFailure.
            this.callback.onSuccess(obj);
        }

        @Override
        public String toString() {
            // The string shows only the callback, not the future.
            return Objects.toStringHelper(this).addValue(this.callback).toString();
        }
    }

    /**
     * Fails the precondition with a message naming the future if it is not done, so it cannot be
     * used to wait.
     */
    public static Object getDone(Future future) throws ExecutionException {
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return ColorSet.getUninterruptibly(future);
    }
}
