/*
 * Wraps a lower-level failure, keeping both its message and its cause for the caller.
 */
package unnamed;

/**
 * Checked failure while reading the POS stations and devices.
 */
public class PosDeviceException extends Exception {

    public PosDeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
