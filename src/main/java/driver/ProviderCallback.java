package driver;

import discovery.IrResult;

/**
 * Receives each IR device a driver finds.
 */
public interface ProviderCallback {
    void report(IrResult result);
}
