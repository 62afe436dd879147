package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.SettingsFile;

/**
 * Stand-in for the self-checkout lane program (the program serves it through NcrCardPaymentUi),
 * its own program: it listens on this machine on `[PosNCR] Address` (default 127.0.0.1) at
 * `ReceivePort` (the program reads the lane's messages there and sends its handshake first, default
 * 5051) and `SendPort` (the program writes there, default 5050) of the settings file it is given.
 * Each frame is a 4-byte little-endian length (counting itself), 5 header bytes and the XML
 * message. The lane answers the program's heartbeats and screens (an idle screen at once; a
 * question, choice or input with the next answer given to it, else yes, the first button or 0),
 * keeps the lines sold, the last totals and the other messages, and once connected initialises,
 * signs on `[PosNCR] Cashier` with `Password`, scans the codes given on its command line and pays
 * what is due by card. Lines typed on its input are sent as messages (`Name|Field=Value|...`).
 */
public class NcrLane {

    private final ServerSocket receiveServer;
    private final ServerSocket sendServer;
    private final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();
    private Socket laneSocket;
    private Socket programSocket;
    /** The answers to the program's next screens, each as field=value pairs ("Data.1=2"). */
    public final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<>();
    /** What the lane got: the handshake, the lines sold, the last totals, the screens shown. */
    public byte[] handshake = null;
    public final List<Map<String, String>> lines = new ArrayList<>();
    public final List<Map<String, String>> screens = new ArrayList<>();
    public volatile Map<String, String> totals = null;

    public NcrLane(InetAddress address, int receivePort, int sendPort) throws IOException {
        receiveServer = new ServerSocket(receivePort, 1, address);
        sendServer = new ServerSocket(sendPort, 1, address);
        receiveServer.setSoTimeout(120000);
        sendServer.setSoTimeout(120000);
    }

    /** Waits for the program to connect (its handshake first), then reads its messages on a thread of its own. */
    public void accept() throws IOException {
        laneSocket = receiveServer.accept();
        DataInputStream in = new DataInputStream(laneSocket.getInputStream());
        handshake = new byte[11];
        in.readFully(handshake);
        programSocket = sendServer.accept();
        Socket socket = programSocket;
        Thread reader = new Thread(() -> read(socket), "NcrLaneReader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Drops the connection, as a lane program that stops does. */
    public void drop() throws IOException {
        laneSocket.close();
        programSocket.close();
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[4];
                in.readFully(header);
                int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16
                        | (header[3] & 0xFF) << 24;
                byte[] body = new byte[length - 4];
                in.readFully(body);
                Map<String, String> message = parse(Arrays.copyOfRange(body, 5, body.length));
                System.out.println("<< " + message);
                answer(message);
                received.add(message);
            }
        } catch (Exception e) {
            System.out.println("Połączenie zakończone: " + e.getMessage());
        }
    }

    private void answer(Map<String, String> message) throws IOException {
        String name = message.get("name");
        if (name.equals("Heartbeat") && "0".equals(message.get("Response"))) {
            send("Heartbeat", "Response=1");
        } else if (name.equals("ItemSold")) {
            lines.add(message);
        } else if (name.equals("Totals")) {
            totals = message;
        } else if (name.equals("DataNeeded")) {
            screens.add(message);
            String type = message.get("Type");
            boolean noReply = type.equals("1") && "1".equals(message.get("Id"))
                    || type.equals("3") && "1".equals(message.get("Id")) && message.get("Keypad") == null;
            if (type.equals("0")) {
                send("DataNeededReply");
            } else if (!noReply) {
                String answer = answers.poll();
                send("DataNeededReply", answer != null ? answer.split("\\|")
                        : new String[] {type.equals("2") ? "Confirmation=1" : type.equals("4") ? "Data.1="
                                + (message.get("ButtonData.0") != null ? "0" : message.get("ButtonData.1")) : "Data.1=0"});
            }
        }
    }

    /** Sends the lane's message: its name and fields given as Field=Value. */
    public synchronized void send(String name, String... fields) throws IOException {
        StringBuilder xml = new StringBuilder("<message name=\"" + name + "\"><fields>");
        for (String field : fields) {
            int eq = field.indexOf('=');
            xml.append("<field name=\"").append(field, 0, eq).append("\" ftype=\"string\">")
                    .append(field.substring(eq + 1).replace("&", "&amp;").replace("<", "&lt;")).append("</field>");
        }
        xml.append("</fields></message>");
        sendRaw(xml.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(">> " + name + " " + Arrays.toString(fields));
    }

    /** Sends a frame of the body as it is. */
    public synchronized void sendRaw(byte[] body) throws IOException {
        int length = 4 + 5 + body.length;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[] {(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24),
            4, 0, 0, 0, (byte) 0xB1});
        frame.write(body);
        OutputStream out = laneSocket.getOutputStream();
        out.write(frame.toByteArray());
        out.flush();
    }

    /** The next message of one of the names the program sends (others are passed over), within 30 s. */
    public Map<String, String> await(String... names) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Map<String, String> message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (message != null && Arrays.asList(names).contains(message.get("name"))) {
                return message;
            }
        }
        throw new IllegalStateException("Brak odpowiedzi " + Arrays.toString(names));
    }

    private static Map<String, String> parse(byte[] xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getDocumentElement();
        Map<String, String> message = new LinkedHashMap<>();
        message.put("name", root.getAttribute("name"));
        NodeList fields = root.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            message.put(field.getAttribute("name"), field.getTextContent());
        }
        return message;
    }

    /** Initialises the lane, signs the cashier on, scans the codes and pays what is due by card. */
    public void shop(String cashier, String password, List<String> codes) throws Exception {
        send("Initialize");
        await("InitializationComplete");
        send("SignOn", "UserId=" + cashier, "Password=" + password, "LaneNumber=1");
        await("SignOn");
        for (String code : codes) {
            send("Item", "UPC=" + code);
            await("Totals", "ItemException");
        }
        send("EnterTenderMode");
        await("Totals");
        send("Tender", "TenderType=Credit", "Amount=" + totals.get("BalanceDue"));
        await("EndTransaction", "TenderException");
    }

    public static void main(String[] args) throws Exception {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        NcrLane lane = new NcrLane(InetAddress.getByName(settings.getString("PosNCR", "Address", "127.0.0.1")),
                settings.getInt("PosNCR", "ReceivePort", 5051), settings.getInt("PosNCR", "SendPort", 5050));
        System.out.println("Czekam na program...");
        lane.accept();
        lane.shop(settings.getString("PosNCR", "Cashier", "kasa"), settings.getString("PosNCR", "Password", ""),
                Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (!line.isBlank()) {
                String[] parts = line.split("\\|");
                lane.send(parts[0].trim(), Arrays.copyOfRange(parts, 1, parts.length));
            }
        }
    }
}
