/*
 * Wraps one jSerialComm port. open configures the port, opens it and then applies the timeout
 * stored earlier, so setTimeout works before or after open. Reads block up to that timeout and
 * record how many bytes came. Writes check the count written and can busy-wait until the output
 * buffer is empty.
 */
package pl.com.galnolix.serialport;

import com.fazecast.jSerialComm.SerialPort;

/**
 * A serial port through jSerialComm, at 9600 baud, 8 data bits, no parity, 1 stop bit.
 */
public class SerialPortDevice implements ISerialPort {

    /**
     * null before open and after close; readByte and writeBytes need an open port.
     */
    private SerialPort port = null;
    /**
     * Kept even while no port is open, so that open can apply it.
     */
    private int timeoutMillis = 0;
    private int readCount = 0;

    @Override
    public void open(String name) throws ESerialPortException {
        SerialPort opened = SerialPort.getCommPort(name);
        // The parameters are set before openPort, so the port opens with them.
        opened.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        if (!opened.openPort()) {
            throw new ESerialPortException("Nie można otworzyć portu " + name);
        }
        // Assigned only after a successful open, so a failed open leaves the previous port
        // unchanged.
        port = opened;
        setTimeout(timeoutMillis);
    }

    @Override
    public void close() {
        if (port != null) {
            port.closePort();
            port = null;
        }
    }

    @Override
    public boolean isOpen() {
        return port != null && port.isOpen();
    }

    @Override
    public void setTimeout(int millis) {
        timeoutMillis = millis;
        if (port != null) {
            // Read timeout in milliseconds and write timeout 0; with blocking reads in
            // jSerialComm, a timeout of 0 makes readByte wait until a byte arrives.
            port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, millis, 0);
        }
    }

    @Override
    public byte readByte() throws ESerialPortException {
        byte[] buffer = new byte[1];
        // readBytes returns -1 on an error, otherwise the count. A count of 0 means the timeout
        // passed and buffer[0] is then 0, which is why callers must check getReadCount.
        int count = port.readBytes(buffer, 1);
        if (count < 0) {
            throw new ESerialPortException("Błąd odczytu z portu " + port.getSystemPortName());
        }
        readCount = count;
        return buffer[0];
    }

    @Override
    public int getReadCount() {
        return readCount;
    }

    @Override
    public void writeByte(byte b, boolean drain) throws ESerialPortException {
        writeBytes(new byte[] {b}, drain);
    }

    @Override
    public void writeBytes(byte[] data, boolean drain) throws ESerialPortException {
        // A short write counts as a failure; nothing is retried.
        if (port.writeBytes(data, data.length) != data.length) {
            throw new ESerialPortException("Błąd zapisu do portu " + port.getSystemPortName());
        }
        // Spins with onSpinWait until bytesAwaitingWrite reports nothing left, so a drain costs
        // CPU for the whole transmission. At 9600 baud with 10 bits per byte that is about 1 ms
        // per byte.
        while (drain && port.bytesAwaitingWrite() > 0) {
            Thread.onSpinWait();
        }
    }
}
