package irevents;

import ir.IrCode;

/**
 * Receives a learned code from the IR manager, or a null code and the reason learning failed.
 */
public interface ResultCallback {
    void onResult(IrCode code, String error);
}
