package irevents;

import discovery.IrResult;

/**
 * Told when the IR manager's device list gains a device; called on the main thread.
 */
public interface ProviderCallback {
    void onProvidersChanged(IrResult item);
}
