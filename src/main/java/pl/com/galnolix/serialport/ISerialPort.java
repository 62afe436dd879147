/*
 * Byte-level serial port contract: open it by name, set a read timeout, then read single bytes and
 * write bytes with an optional drain. A read that times out is reported through getReadCount
 * rather than an exception, so callers check the count after each readByte.
 */
package pl.com.galnolix.serialport;

/**
 * A serial port of the station, opened by its name (e.g. COM1 or /dev/ttyS0).
 */
public interface ISerialPort {

    void open(String name) throws ESerialPortException;

    void close();

    boolean isOpen();

    /** How long a read waits for a byte, in milliseconds. */
    void setTimeout(int millis);

    /** Reads one byte; when none came within the timeout, getReadCount is 0 afterwards. */
    byte readByte() throws ESerialPortException;

    /** The number of bytes the last read got. */
    int getReadCount();

    /** Writes the byte; drain waits until it has left the port. */
    void writeByte(byte b, boolean drain) throws ESerialPortException;

    /** Writes the bytes; drain waits until they have left the port. */
    void writeBytes(byte[] data, boolean drain) throws ESerialPortException;
}
