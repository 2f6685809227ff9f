/*
 * A Runnable that, when run, sends a StatusResult built with code 4 to the listener that
 * CallbackDispatcher.getListener returns for the owner.
 */
package lifecycle.fragment;

import core.StatusResult;

final class ErrorNotifyTask implements Runnable {
    final CallbackDispatcher owner;

    ErrorNotifyTask(CallbackDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CallbackDispatcher.getListener(this.owner).onResult(new StatusResult(4));
    }
}
