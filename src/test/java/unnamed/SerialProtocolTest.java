package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * The serial terminal's framing and checksum, the NAK for a bad frame, and the timing of the
 * connection's retries and polls, on a serial port kept in memory that plays the terminal.
 */
class SerialProtocolTest {

    /** A port whose terminal confirms every frame with ACK; the first opens fail. */
    static final class MemoryPort implements ISerialPort {
        final LinkedBlockingQueue<Byte> input = new LinkedBlockingQueue<>();
        final List<Long> opens = new ArrayList<>();
        final List<Long> polls = new ArrayList<>();
        final List<Byte> answers = new ArrayList<>();
        int failingOpens;
        boolean open;
        int timeout;
        int readCount;

        @Override
        public void open(String name) throws ESerialPortException {
            opens.add(System.currentTimeMillis());
            if (failingOpens-- > 0) {
                throw new ESerialPortException("no port " + name);
            }
            open = true;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void setTimeout(int millis) {
            timeout = millis;
        }

        @Override
        public byte readByte() {
            try {
                Byte b = input.poll(timeout, TimeUnit.MILLISECONDS);
                readCount = b == null ? 0 : 1;
                return b == null ? 0 : b;
            } catch (InterruptedException e) {
                readCount = 0;
                return 0;
            }
        }

        @Override
        public int getReadCount() {
            return readCount;
        }

        @Override
        public void writeByte(byte b, boolean drain) {
            answers.add(b);
        }

        @Override
        public void writeBytes(byte[] data, boolean drain) {
            if (new String(data, 0, data.length, java.nio.charset.StandardCharsets.ISO_8859_1).contains("\u001cT1\u0003")) {
                polls.add(System.currentTimeMillis());
            }
            input.add((byte) 6);
        }
    }

    private static List<Byte> bytes(byte[] frame) {
        List<Byte> list = new ArrayList<>();
        for (byte b : frame) {
            list.add(b);
        }
        return list;
    }

    @Test
    void aFrameCarriesItsFieldsAndItsChecksumAndABadChecksumIsRejected() throws Exception {
        IdentifyRequest identify = new IdentifyRequest();
        identify.setTerminalCode("160");
        identify.setManufacturer("Zakład");
        identify.setModel("PC-POS 7");
        byte[] frame = new PacketCodec(identify, CodePage.ISO_8859_2).encode(false);
        assertEquals(2, frame[0]);
        assertEquals('0', frame[1]);
        assertEquals(3, frame[frame.length - 2]);
        byte xor = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            xor ^= frame[i];
        }
        assertEquals(xor, frame[frame.length - 1]);

        Packet decoded = new PacketCodec(bytes(frame), CodePage.ISO_8859_2).decode();
        assertEquals(PacketType.T2, decoded.getType());
        assertEquals(List.of(identify.getToken(), "T2", "160", "Zakład", "PC-POS 7"), decoded.getFields());

        frame[frame.length - 1] ^= 0x55;
        assertThrows(ProtocolException.class, () -> new PacketCodec(bytes(frame), CodePage.ISO_8859_2));
    }

    @Test
    void aFrameWithABadChecksumIsAnsweredWithNak() throws Exception {
        MemoryPort port = new MemoryPort();
        TerminalConnection terminal = new TerminalConnection(new AppLogger("test"), port, "mem", ConnectionMode.SEPARATE,
                CodePage.ISO_8859_2);
        terminal.openPort();
        byte[] frame = new PacketCodec(new PollRequest(), CodePage.ISO_8859_2).encode(false);
        frame[frame.length - 1] ^= 1;
        port.input.addAll(bytes(frame));
        assertEquals(PacketType.EMPTY, terminal.receivePacket().getType());
        assertEquals(List.of((byte) 21), port.answers);
    }

    @Test
    void theConnectionRetriesEveryTenSecondsAndPollsAfterTenIdleSeconds() throws Exception {
        MemoryPort port = new MemoryPort();
        port.failingOpens = 1;
        TerminalConnection terminal = new TerminalConnection(new AppLogger("test"), port, "mem", ConnectionMode.SEPARATE,
                CodePage.ISO_8859_2);
        terminal.connect();
        Thread.sleep(21500);
        terminal.disconnect();
        assertEquals(2, port.opens.size());
        long retry = port.opens.get(1) - port.opens.get(0);
        assertTrue(retry >= 10000 && retry < 11000, "retry after " + retry);
        assertEquals(2, port.polls.size(), "polls " + port.polls);
        // the first poll at once after the port opened, the next after ten seconds without traffic
        assertTrue(port.polls.get(0) - port.opens.get(1) < 500);
        long idle = port.polls.get(1) - port.polls.get(0);
        assertTrue(idle >= 10000 && idle < 10600, "poll after " + idle);
    }
}
