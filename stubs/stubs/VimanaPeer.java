/*
 * accept must run before any send: it takes the request stream from the PortRead connection and
 * then waits for the program on PortWrite. A daemon thread decodes each line it receives. It
 * answers weight, age and question prompts at once, records lines, totals, the receipt and errors,
 * and then queues every message for await. While await waits, it drops messages with other names,
 * and it gives null after 60 seconds. send is synchronized because both that thread and the caller
 * send. shop is a fixed sequence of sends, each followed by an await, and it skips the payment
 * unless the latest summary shows an amount due above zero.
 */
package stubs;

import java.io.BufferedReader;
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
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pl.com.galnolix.posvimana.VimanaMessage;
import unnamed.SettingsFile;

/**
 * Stand-in for the remote sale peer (a self-checkout that drives the program's receipts through
 * VimClient), its own program: it listens on this machine on `[Vimana] PortRead` (the program
 * reads the peer's requests there, default 46983) and `PortWrite` (the program writes there,
 * default 46982) of the settings file it is given. Once the program is connected it logs in the
 * cashier `[Vimana] Cashier` of store `Store`, scans the codes given on its command line one by
 * one (confirming each item, a weight and an age check, the last as `AgeConfirmed` says), pays
 * what is due with tender type `TenderType` (1 cash, 2 card) and ends the session; it prints each
 * message and keeps the lines, totals and errors it got. Lines typed on its input are sent as
 * requests (`name|arg|arg`).
 */
public class VimanaPeer {

    private final ServerSocket readServer;
    private final ServerSocket writeServer;
    private final BlockingQueue<VimanaMessage> received = new LinkedBlockingQueue<>();
    /** Whether the customer passes an age check. */
    public volatile boolean ageConfirmed;
    private OutputStream requests;
    /** What the peer got: the lines sold, the last totals, the receipt's number, the errors. */
    public final List<VimanaMessage> lines = new ArrayList<>();
    public final List<VimanaMessage> errors = new ArrayList<>();
    public VimanaMessage summary = null;
    public VimanaMessage receipt = null;
    public VimanaMessage closed = null;

    public VimanaPeer(int portRead, int portWrite, boolean ageConfirmed) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        readServer = new ServerSocket(portRead, 1, local);
        writeServer = new ServerSocket(portWrite, 1, local);
        this.ageConfirmed = ageConfirmed;
    }

    /** Waits for the program to connect, then reads its messages on a thread of its own. */
    public void accept() throws IOException {
        Socket in = readServer.accept();
        requests = in.getOutputStream();
        Socket out = writeServer.accept();
        Thread reader = new Thread(() -> read(out), "VimanaPeerReader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket socket) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println("<< " + line);
                VimanaMessage message = VimanaMessage.decode(line);
                answer(message);
                received.add(message);
            }
        } catch (IOException e) {
            System.out.println("Połączenie zakończone: " + e.getMessage());
        }
    }

    /** The answers the customer gives at once: the item, its weight and age confirmed, a question with Enter. */
    private void answer(VimanaMessage message) throws IOException {
        switch (message.getName()) {
            case "VimNeedSetAgeVerificationResponse":
            case "VimNeedWeightResponse":
                send("setVerifyResult", "true");
                break;
            case "VimNeedAgeVerificationResponse":
                send("setVerifyResult", Boolean.toString(ageConfirmed));
                break;
            case "QuestionMessage":
                send("setResponse", "Enter");
                break;
            case "VimItemLineResponse":
                lines.add(message);
                break;
            case "VimGetReceiptSummaryResponse":
                summary = message;
                break;
            case "VimReceiptResponse":
                receipt = message;
                break;
            case "VimCloseReceiptOkResponse":
                closed = message;
                break;
            case "ErrorMessage":
                errors.add(message);
                break;
            default:
                break;
        }
    }

    public synchronized void send(String method, String... args) throws IOException {
        String line = VimanaMessage.request(method, args);
        System.out.println(">> " + line);
        requests.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        requests.flush();
    }

    /** The next message of one of the names, waiting at most 60 seconds; null when none came. */
    public VimanaMessage await(String... names) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        VimanaMessage message;
        while ((message = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (Arrays.asList(names).contains(message.getName())) {
                return message;
            }
        }
        return null;
    }

    /** A customer's visit: log in, scan each code, pay what is due, end the session. */
    public void shop(String store, String cashier, String tenderType, List<String> codes)
            throws IOException, InterruptedException {
        send("startTransaction", store, cashier);
        await("SessionStatus", "ErrorMessage");
        for (String code : codes) {
            send("processBarcode", code);
            await("VimGetReceiptSummaryResponse", "ErrorMessage");
        }
        if (summary != null && Long.parseLong(summary.get("amountDue")) > 0) {
            send("processCardPayment", tenderType, tenderType, summary.get("amountDue"));
            if (await("VimTenderResponse", "ErrorMessage").getName().equals("VimTenderResponse")) {
                await("VimCloseReceiptOkResponse", "ErrorMessage");
            }
        }
        send("startPaymentSession");
        await("SessionStatus", "ErrorMessage");
        System.out.println("Pozycje: " + lines.size() + ", suma: " + (summary == null ? "-" : summary.get("total"))
                + ", błędy: " + errors.size());
    }

    public void close() throws IOException {
        readServer.close();
        writeServer.close();
    }

    public static void main(String[] args) throws Exception {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        VimanaPeer peer = new VimanaPeer(settings.getInt("Vimana", "PortRead", 46983),
                settings.getInt("Vimana", "PortWrite", 46982), settings.getBoolean("Vimana", "AgeConfirmed", true));
        System.out.println("Czekam na program...");
        peer.accept();
        peer.shop(settings.getString("Vimana", "Store", "1"), settings.getString("Vimana", "Cashier", "kasa"),
                settings.getString("Vimana", "TenderType", "1"),
                Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (!line.isBlank()) {
                String[] parts = line.split("\\|");
                peer.send(parts[0].trim(), Arrays.copyOfRange(parts, 1, parts.length));
            }
        }
    }
}
