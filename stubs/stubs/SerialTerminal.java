/*
 * run loops on next, which first gives back frames that send has queued and otherwise reads one
 * byte with the port's timeout, returning null when nothing came. send may receive a frame while
 * it waits for an ACK. It reads and acknowledges that frame at once and queues it in received, so
 * the frame is not lost. transaction keeps handling other frames until the program answers under
 * the M1 token, so a poll that crosses a sale still gets its T2. The balance and the count of
 * authorizations change only in transaction, on the thread that reads. programIdentity and running
 * are volatile, so another thread can read the first and stop the loop.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.SerialPortDevice;

/**
 * Stand-in for the card terminal on a serial port (card services eService and pep,
 * TerminalConnection). It opens its end of a serial line (a pseudo-terminal pair made by socat,
 * whose other end the program's [eService] Port names), reads the program's frames (STX, sequence
 * flag, fields separated by FS, ETX, XOR checksum), confirms each with ACK or, on a bad checksum,
 * NAK, and answers: a poll (T1) with its identification (T2), after which it polls the program and
 * keeps the identification the program sends; a sale or refund (S1) with a message to show (M1),
 * then, once the program confirms it (M4), the result (A1) under the request's token.
 *
 * The card in the terminal is the second argument (default 4111111111111111), its available
 * balance the third (default 500.00). A sale is approved when the card number passes the Luhn
 * check and the amount with any cash back fits the balance, which it then lowers; a refund raises
 * it. Authorisation codes come from a counter.
 *
 * Start: socat pty,raw,echo=0,link=data/pos-tty pty,raw,echo=0,link=data/terminal-tty &
 *        mvn -q compile exec:java -Dexec.mainClass=stubs.SerialTerminal -Dexec.args="data/terminal-tty"
 */
public class SerialTerminal implements Runnable {

    private static final byte STX = 2;
    private static final byte ETX = 3;
    private static final byte ACK = 6;
    private static final byte NAK = 21;
    private static final char FS = 0x1C;
    private static final Charset TEXT = Charset.forName("ISO-8859-2");

    private final SerialPortDevice port = new SerialPortDevice();
    private final String card;
    private long balance;
    private int authorizations = 0;
    private final Deque<List<String>> received = new ArrayDeque<>();
    private volatile String programIdentity = "";
    private volatile boolean running = true;

    public SerialTerminal(String device, String card, long balanceCents) throws ESerialPortException {
        this.card = card;
        this.balance = balanceCents;
        port.open(device);
        port.setTimeout(200);
    }

    public static void main(String[] args) throws ESerialPortException {
        SerialTerminal terminal = new SerialTerminal(args.length > 0 ? args[0] : "data/terminal-tty",
                args.length > 1 ? args[1] : "4111111111111111",
                Math.round(Double.parseDouble(args.length > 2 ? args[2] : "500.00") * 100));
        System.out.println("Terminal kart (stand-in) na " + (args.length > 0 ? args[0] : "data/terminal-tty"));
        terminal.run();
    }

    /** The identification the program sent (terminal code, manufacturer, model), once it has. */
    public String getProgramIdentity() {
        return programIdentity;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        try {
            while (running) {
                List<String> fields = next();
                if (fields != null) {
                    handle(fields);
                }
            }
        } catch (ESerialPortException e) {
            System.err.println("Terminal (stand-in): " + e.getMessage());
        } finally {
            port.close();
        }
    }

    private void handle(List<String> fields) throws ESerialPortException {
        String type = fields.get(1);
        if (type.equals("T1")) {
            send(fields(token(), "T2", "T-001", "Stand-in", "Terminal kart"));
            if (programIdentity.isEmpty()) {
                send(fields(token(), "T1"));
            }
        } else if (type.equals("T2")) {
            programIdentity = String.join(" ", fields.subList(2, fields.size()));
            System.out.println("Terminal (stand-in): kasa " + programIdentity);
        } else if (type.equals("S1")) {
            transaction(fields);
        }
    }

    /** A sale (S) or refund (R) of the amount with the cash back: token, S1, kind, amount, cash back. */
    private void transaction(List<String> request) throws ESerialPortException {
        boolean refund = request.get(2).equals("R");
        long amount = cents(request.get(3));
        long cashback = request.size() > 4 && !request.get(4).isEmpty() ? cents(request.get(4)) : 0;
        String message = token();
        send(fields(message, "M1", refund ? "Zwrot: zbliż kartę" : "Włóż lub zbliż kartę"));
        List<String> answer;
        do {
            answer = next();
            if (answer != null && !answer.get(0).equals(message)) {
                handle(answer);
            }
        } while (running && (answer == null || !answer.get(0).equals(message)));
        if (!luhn(card)) {
            send(fields(request.get(0), "A1", "2", "Nieprawidłowa karta", ""));
        } else if (!refund && amount + cashback > balance) {
            send(fields(request.get(0), "A1", "51", "Brak środków na karcie", ""));
        } else {
            balance += refund ? amount : -(amount + cashback);
            authorizations++;
            send(fields(request.get(0), "A1", "0", "00", String.format("%06d", authorizations)));
        }
    }

    /** The next frame's fields (without the sequence flag), confirmed with ACK; null when none came. */
    private List<String> next() throws ESerialPortException {
        if (!received.isEmpty()) {
            return received.poll();
        }
        byte b = port.readByte();
        if (port.getReadCount() == 0 || b != STX) {
            return null;
        }
        return readFrame();
    }

    /** Reads a frame after its STX; a bad checksum is answered with NAK and gives null. */
    private List<String> readFrame() throws ESerialPortException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte b;
        do {
            b = port.readByte();
            if (port.getReadCount() == 0) {
                return null;
            }
            body.write(b);
        } while (b != ETX);
        byte checksum = port.readByte();
        byte[] data = body.toByteArray();
        byte xor = 0;
        for (byte d : data) {
            xor ^= d;
        }
        if (port.getReadCount() == 0 || xor != checksum) {
            port.writeByte(NAK, true);
            System.out.println("Terminal (stand-in): zła suma kontrolna, NAK");
            return null;
        }
        port.writeByte(ACK, true);
        List<String> fields = new ArrayList<>(List.of(new String(data, 1, data.length - 2, TEXT).split(String.valueOf(FS), -1)));
        System.out.println("Terminal (stand-in) <- " + fields);
        return fields;
    }

    /** Sends the frame until the program confirms it with ACK (3 tries). */
    private void send(List<String> fields) throws ESerialPortException {
        byte[] body = ("0" + String.join(String.valueOf(FS), fields) + (char) ETX).getBytes(TEXT);
        byte xor = 0;
        for (byte d : body) {
            xor ^= d;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        frame.writeBytes(body);
        frame.write(xor);
        System.out.println("Terminal (stand-in) -> " + fields);
        for (int attempt = 0; attempt < 3; attempt++) {
            port.writeBytes(frame.toByteArray(), true);
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                byte b = port.readByte();
                if (port.getReadCount() == 0) {
                    continue;
                }
                if (b == ACK) {
                    return;
                }
                if (b == NAK) {
                    break;
                }
                if (b == STX) {
                    List<String> crossing = readFrame();
                    if (crossing != null) {
                        received.add(crossing);
                    }
                }
            }
        }
        System.err.println("Terminal (stand-in): kasa nie potwierdziła " + fields);
    }

    private static List<String> fields(String... values) {
        return List.of(values);
    }

    private static String token() {
        return String.format("%06X", new Random().nextInt(0x1000000));
    }

    private static long cents(String amount) {
        return Math.round(Double.parseDouble(amount.replace(',', '.')) * 100);
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return number.length() >= 12 && sum % 10 == 0;
    }
}
