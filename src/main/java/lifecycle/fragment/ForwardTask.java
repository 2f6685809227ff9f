/*
 * A Runnable that holds one Request and its CallbackDispatcher owner and passes both to the static
 * handleRequest when run.
 */
package lifecycle.fragment;

import tasks.Request;

final class ForwardTask implements Runnable {
    final CallbackDispatcher owner;
    final Request request;

    ForwardTask(CallbackDispatcher owner, Request request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        CallbackDispatcher.handleRequest(this.owner, this.request);
    }
}
