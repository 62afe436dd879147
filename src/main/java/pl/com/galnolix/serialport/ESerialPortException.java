/*
 * Checked exception, so every caller that opens, reads or writes a port must handle the failure.
 */
package pl.com.galnolix.serialport;

/**
 * Failure of a serial port: it cannot be opened, read or written.
 */
public class ESerialPortException extends Exception {

    public ESerialPortException(String message) {
        super(message);
    }
}
