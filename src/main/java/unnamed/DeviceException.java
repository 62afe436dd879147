/*
 * Keeps the underlying failure as its cause.
 */
package unnamed;

/**
 * Checked failure while creating a POS device or its printer settings.
 */
public class DeviceException extends Exception {

    public DeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
