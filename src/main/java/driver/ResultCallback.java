package driver;

import ir.IrCode;

/**
 * Receives a learned code, or a null code and the reason learning failed.
 */
public interface ResultCallback {
    void complete(IrCode code, String error);
}
