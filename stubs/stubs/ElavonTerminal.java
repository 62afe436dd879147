package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import unnamed.SettingsFile;
import unnamed.TlvElement;

/**
 * Stand-in for the LAN card terminal of the card service Elavon2 (ElavonTerminalConnection). It
 * listens on the address [Elavon2] EL2_IP of the program's settings file, on the terminal's ports
 * 5188 (transactions), 5189 (status) and 5191 (settlement), reads the program's frames (4 bytes
 * length, 4 bytes code, TLV elements; the program's request tags are blank, so the elements are
 * read by their order) and answers each request with the code + 1. During a transaction it calls
 * the program back on [Elavon2] EL2_ServerPort with its prompts: a message to show ("0x2200") and,
 * for a refund, the check of the customer's signature ("0x0300").
 *
 * The card in the terminal is the first argument after the settings file (default
 * 4111111111111111), its available balance the second (default 500.00). A sale is approved when
 * the card number passes the Luhn check and the amount (with any cash back) fits the balance, which
 * it then lowers; a refund raises it. Authorisation codes come from a counter; the settlement
 * reports the transactions approved since the last one and starts a new batch.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.ElavonTerminal -Dexec.args="config/pcpos7.ini"
 */
public class ElavonTerminal {

    private static final Charset TEXT = Charset.forName("windows-1250");

    private final String card;
    private long balance;
    private final int callbackPort;
    private volatile int status = 1;
    private int authorizations = 0;
    private int invoices = 0;
    private int batchNumber = 1;
    private List<long[]> batch = new ArrayList<>();
    private List<long[]> lastSettlement = new ArrayList<>();
    private final List<ServerSocket> sockets = new ArrayList<>();

    public ElavonTerminal(String card, long balanceCents, int callbackPort) {
        this.card = card;
        this.balance = balanceCents;
        this.callbackPort = callbackPort;
    }

    public static void main(String[] args) throws IOException {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        String address = settings.getString("Elavon2", "EL2_IP", "127.0.0.1");
        ElavonTerminal terminal = new ElavonTerminal(args.length > 1 ? args[1] : "4111111111111111",
                Math.round(Double.parseDouble(args.length > 2 ? args[2] : "500.00") * 100),
                settings.getInt("Elavon2", "EL2_ServerPort", 5190));
        terminal.start(address);
        System.out.println("Terminal kart (stand-in) na " + address + ":5188/5189/5191, karta " + terminal.card);
    }

    /** Listens on the terminal's three ports of the address. */
    public void start(String address) throws IOException {
        for (int port : new int[] {5188, 5189, 5191}) {
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(address));
            sockets.add(server);
            Thread acceptor = new Thread(() -> accept(server, port), "terminal " + port);
            acceptor.start();
        }
    }

    public void stop() throws IOException {
        for (ServerSocket server : sockets) {
            server.close();
        }
    }

    private void accept(ServerSocket server, int port) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread handler = new Thread(() -> serve(client, port), "terminal " + port + " client");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("Terminal (stand-in): " + e);
                }
            }
        }
    }

    /** Answers the requests of one connection until the program closes it. */
    private void serve(Socket client, int port) {
        try (Socket socket = client) {
            while (true) {
                Message request = read(socket.getInputStream());
                byte[] answer;
                if (port == 5189) {
                    answer = frame(request.code + 1, element(0x80004, new byte[] {(byte) status}));
                } else if (port == 5191) {
                    answer = settle(request);
                } else if (request.code == 0x0200) {
                    answer = transaction(request, socket.getInetAddress());
                } else if (request.code == 0x0100) {
                    answer = frame(request.code + 1, element(0x20037, new byte[] {1}), element(0x20038, new byte[] {1}));
                } else {
                    answer = frame(request.code + 1);
                }
                socket.getOutputStream().write(answer);
            }
        } catch (EOFException | SocketException e) {
            // the program closed (or reset) the connection
        } catch (IOException | RuntimeException e) {
            System.err.println("Terminal (stand-in): " + e);
            e.printStackTrace();
        }
    }

    /**
     * A sale, refund or cancel "0x0200": elements uid, amount, then the card type mask (0 sale,
     * 1 refund) or, with cash back, the cash back amount and the mask, or the cancel option.
     */
    private byte[] transaction(Message request, InetAddress program) throws IOException {
        int uid = (int) request.number(0);
        long amount = request.number(1);
        long cashback = request.elements.size() == 6 ? request.number(2) : 0;
        String mask = request.elements.get(request.elements.size() == 6 ? 3 : 2).getRawValue();
        boolean cancel = mask.length() == 2;
        boolean refund = mask.equals("1");
        status = 9;
        try {
            callBack(program, 0x2200, element(0x20034, text(cancel ? "Anulowanie transakcji" : "Włóż lub zbliż kartę")));
            int result;
            if (cancel) {
                result = 7;
            } else if (!SerialTerminal.luhn(card)) {
                result = 2;
            } else if (!refund && amount + cashback > balance) {
                result = 3;
            } else if (refund && callBack(program, 0x0300, element(0x20000, digits(uid, 2)),
                    element(0x20012, text(card)), element(0x20011, text(scheme()))).value(0) != 1) {
                result = 6;
            } else {
                result = 0;
            }
            if (result != 0) {
                return frame(0x0201, element(0x20000, digits(uid, 2)), element(0x2000E, digits(result, 2)),
                        element(0x20016, text("05")));
            }
            synchronized (this) {
                balance += refund ? amount : -(amount + cashback);
                authorizations++;
                invoices++;
                batch.add(new long[] {refund ? 1 : 0, invoices, amount + cashback, authorizations});
            }
            return frame(0x0201, element(0x20000, digits(uid, 2)), element(0x2000E, digits(0, 2)),
                    element(0x20012, text(card)), element(0x20015, digits(authorizations, 6)),
                    element(0x20011, text(scheme())), element(0x20016, text("00")),
                    element(0x10002, digits(1001, 8)), element(0x10008, digits(2002, 8)),
                    element(0x20025, digits(batchNumber, 6)), element(0x2000A, digits(invoices, 6)));
        } finally {
            status = 1;
        }
    }

    /**
     * The settlement: "0x0800" closes the batch and reports it, "0x0900" reports the last one
     * again; the first element is the uid echoed in the answer.
     */
    private synchronized byte[] settle(Message request) throws IOException {
        if (request.code == 0x0800) {
            lastSettlement = batch;
            batch = new ArrayList<>();
            batchNumber++;
        }
        ByteArrayOutputStream groups = new ByteArrayOutputStream();
        groups.write(lastSettlement.size() & 0xFF);
        groups.write(lastSettlement.size() >> 8);
        for (long[] t : lastSettlement) {
            byte[] children = concat(element(0x20009, digits(t[0], 1)), element(0x2000A, digits(t[1], 6)),
                    element(0x2001B, digits(t[2], 12)), element(0x20011, text(scheme())),
                    element(0x20015, digits(t[3], 6)), element(0x20017, digits(985, 3)));
            groups.write(new byte[4]);
            groups.write(littleEndian(children.length + 1));
            groups.write(0);
            groups.write(children);
        }
        return frame(request.code + 1, element(0x20000, digits(request.number(0), 2)), element(0x10002, digits(1001, 8)),
                element(0x10008, digits(2002, 8)), element(0x20025, digits(batchNumber - 1, 6)),
                element(0x20050, groups.toByteArray()));
    }

    /** Sends a request to the program's call-back socket and reads its answer. */
    private Message callBack(InetAddress program, int code, byte[]... elements) throws IOException {
        try (Socket socket = new Socket(program, callbackPort)) {
            socket.setSoTimeout(60000);
            socket.getOutputStream().write(frame(code, elements));
            return read(socket.getInputStream());
        }
    }

    private String scheme() {
        return card.startsWith("5") ? "MASTERCARD" : "VISA";
    }

    /** One request: its code and elements in order. */
    static final class Message {
        int code;
        final List<TlvElement> elements = new ArrayList<>();

        long number(int index) {
            return Long.parseLong(elements.get(index).getRawValue());
        }

        int value(int index) {
            return elements.get(index).getByteValue();
        }
    }

    static Message read(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        byte[] header = new byte[8];
        in.readFully(header);
        int length = (int) fromLittleEndian(header, 0);
        byte[] data = new byte[8 + length];
        System.arraycopy(header, 0, data, 0, 8);
        in.readFully(data, 8, length);
        Message message = new Message();
        message.code = (int) fromLittleEndian(header, 4);
        for (int i = 8; i < data.length; ) {
            TlvElement element = new TlvElement();
            element.parse(data, i);
            message.elements.add(element);
            i += element.getTotalLength();
        }
        return message;
    }

    static byte[] frame(int code, byte[]... elements) throws IOException {
        byte[] body = concat(elements);
        return concat(littleEndian(body.length), littleEndian(code), body);
    }

    static byte[] element(int tag, byte[] value) throws IOException {
        return concat(littleEndian(tag), littleEndian(value.length), value);
    }

    static byte[] digits(long value, int length) {
        return String.format("%0" + length + "d", value).getBytes(TEXT);
    }

    static byte[] text(String value) {
        return value.getBytes(TEXT);
    }

    static byte[] littleEndian(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static long fromLittleEndian(byte[] data, int offset) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (long) (data[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

}
