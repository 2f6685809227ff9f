package ir;

/**
 * A code that cannot be read, converted or sent.
 */
public class IrException extends Exception {
    public IrException(String message) {
        super(message);
    }
}
