/*
 * Starts coroutines by intercepting a continuation and resuming it with a successful Unit through
 * cancellable dispatch. If anything thrown while starting reaches these methods, it is reported to
 * the completion continuation as a failed Result and then rethrown to the caller. The completion
 * is touched only on that failure path.
 */
package coroutines;

import continuations.Continuation;

import dispatch.DispatchedContinuations;

import functions.Function1;
import functions.Function2;

import intrinsics.Intrinsics;

import runtime.Result;
import runtime.ResultKt;
import runtime.Unit;

public abstract class CoroutineStarter {
    /**
     * The continuation is already built; it is intercepted and resumed with Unit through the
     * $default dispatch variant, using mask 2 and a null third argument.
     */
    public static final <T> void startCoroutine(Continuation<? super T> continuation, Continuation<? super Unit> completion) {
        try {
            Continuation intercepted = Intrinsics.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuations.resumeCancellableWith$default(intercepted, Result.constructorImpl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            failCoroutine(completion, e);
        }
    }

    /**
     * The failure is delivered to completion first, and only then rethrown, so the caller and the
     * completion both see the same throwable.
     */
    private static final void failCoroutine(Continuation<?> completion, Throwable th) {
        Result.Companion companion = Result.Companion;
        completion.resumeWith(Result.constructorImpl(ResultKt.createFailure(th)));
        // sneakyThrow throws by itself and never returns; the throw keyword only satisfies the
        // compiler.
        throw sneakyThrow(th);
    }

    // Default-argument bridge: bit 4 of mask means onCancellation was omitted.
    public static void startCoroutineWith$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        // With mask 4 the onCancellation argument is replaced by null; with mask 0 it is passed
        // through. The last parameter is ignored.
        startCoroutineWith(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    /**
     * Builds an unintercepted coroutine from block, receiver and completion, intercepts it, and
     * resumes it with Unit, passing onCancellation on to the dispatcher.
     */
    public static final <R, T> void startCoroutineWith(Function2 block, R receiver, Continuation<? super T> completion,
                                                       Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation intercepted = Intrinsics.intercepted(Intrinsics.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuations.resumeCancellableWith(intercepted, Result.constructorImpl(Unit.INSTANCE), onCancellation);
        } catch (Throwable e) {
            failCoroutine(completion, e);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is not checked at runtime, so checked exceptions pass
        // through unchanged. The RuntimeException return type lets callers write throw
        // sneakyThrow(...), but no value is ever returned.
        throw (T) thrown;
    }
}
