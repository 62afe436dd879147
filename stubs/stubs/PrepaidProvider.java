/*
 * main builds the catalog from its second argument, starts the server and then blocks forever by
 * joining its own thread. start runs a single daemon acceptor, so clients are served one after
 * another, and stop ends that loop by closing the socket. Each connection carries one request
 * line. After that, a Session sends its prompts over the same reader and writer. Any answer that
 * does not start with OK, or the end of input, becomes Cancelled and is answered with a FAIL line.
 * Top-ups and bills share one counter for their codes. pay is the only method that changes the
 * totals and the counter, and it is synchronized with getTotal, so another thread can read the
 * totals while sessions run.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.SettingsFile;

/**
 * Stand-in for the prepaid top-up and bill-payment provider (PrepaidService, PaymentSession): a
 * server on [Prepaid] Host and Port of the program's settings file, one line of text each way.
 * LIST answers its products ("ITEM code|name|0" for each network's top-up and the bill payment,
 * then "END"). "START PREPAID name" runs a top-up by its rules: the network (one of its own), the
 * phone number (9 digits, dashes allowed; asked again when wrong, up to 3 times), an amount the
 * network accepts and the confirmation; "START BILL name" a bill payment: the account number (26
 * digits), the amount (0.01 to 5000.00) and the confirmation. Each prompt is answered "OK text" or
 * "CANCEL"; a cancel ends the session with FAIL. A payment taken is counted in the network's total
 * and gets a code from a counter (WAIT for the top-up's code to be read, then DONE code|amount|issued).
 *
 * The networks and their amounts are the argument after the settings file, e.g.
 * "Orange=10,20,50;Play=10,25,50" (the default).
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.PrepaidProvider -Dexec.args="config/pcpos7.ini"
 */
public class PrepaidProvider {

    private final Map<String, List<String>> networks = new LinkedHashMap<>();
    private final Map<String, BigDecimal> totals = new LinkedHashMap<>();
    private int counter = 0;
    private ServerSocket server;

    public PrepaidProvider(String catalog) {
        for (String network : catalog.split(";")) {
            String[] parts = network.split("=");
            networks.put(parts[0], List.of(parts[1].split(",")));
            totals.put(parts[0], BigDecimal.ZERO);
        }
        totals.put("BILL", BigDecimal.ZERO);
    }

    public static void main(String[] args) throws Exception {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        PrepaidProvider provider = new PrepaidProvider(args.length > 1 ? args[1] : "Orange=10,20,50;Play=10,25,50");
        String host = settings.getString("Prepaid", "Host", "localhost");
        int port = settings.getInt("Prepaid", "Port", 4610);
        provider.start(host, port);
        System.out.println("Dostawca doładowań (stand-in) na " + host + ":" + port);
        Thread.currentThread().join();
    }

    public void start(String host, int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    serve(client);
                } catch (IOException e) {
                    // the client left, or the server was stopped
                }
            }
        }, "prepaid provider");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The amount paid so far for the network (or BILL). */
    public synchronized BigDecimal getTotal(String network) {
        return totals.get(network);
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true);
        String request = in.readLine();
        if (request == null) {
            return;
        }
        Session session = new Session(in, out);
        try {
            if (request.equals("LIST")) {
                for (String network : networks.keySet()) {
                    out.println("ITEM PP-" + network.toUpperCase() + "|Doładowanie " + network + "|0");
                }
                out.println("ITEM BILL|Opłata rachunku|0");
                out.println("END");
            } else if (request.startsWith("START PREPAID")) {
                session.topUp();
            } else if (request.startsWith("START BILL")) {
                session.bill();
            } else {
                out.println("FAIL Nieznane polecenie: " + request);
            }
        } catch (Cancelled e) {
            out.println("FAIL " + e.getMessage());
        }
    }

    private synchronized String pay(String network, BigDecimal amount, String prefix) {
        totals.merge(network, amount, BigDecimal::add);
        return String.format("%s%06d", prefix, ++counter);
    }

    /** The end of a session without a payment. */
    private static final class Cancelled extends Exception {

        Cancelled(String message) {
            super(message);
        }
    }

    /** One client's session: each prompt is sent and its answer read. */
    private final class Session {

        private final BufferedReader in;
        private final PrintWriter out;

        Session(BufferedReader in, PrintWriter out) {
            this.in = in;
            this.out = out;
        }

        /** Sends the prompt; the answer's text, or Cancelled when it is cancelled. */
        private String ask(String prompt) throws IOException, Cancelled {
            out.println(prompt);
            String answer = in.readLine();
            if (answer == null || !answer.startsWith("OK")) {
                throw new Cancelled("Anulowano");
            }
            return answer.length() > 3 ? answer.substring(3).trim() : "";
        }

        /** Asks until the answer matches, at most three times. */
        private String askValid(String prompt, String again, java.util.function.Predicate<String> valid)
                throws IOException, Cancelled {
            String answer = ask(prompt);
            for (int tries = 1; !valid.test(answer); tries++) {
                if (tries == 3) {
                    throw new Cancelled("Zbyt wiele błędnych odpowiedzi");
                }
                answer = ask(again);
            }
            return answer;
        }

        void topUp() throws IOException, Cancelled {
            String network = ask("CHOICE Wybierz sieć|" + String.join("|", networks.keySet()));
            if (!networks.containsKey(network)) {
                throw new Cancelled("Nieznana sieć: " + network);
            }
            String phone = askValid("PHONE Numer telefonu", "PHONE Błędny numer telefonu, podaj ponownie",
                    text -> text.replace("-", "").matches("\\d{9}")).replace("-", "");
            String amount = ask("CHOICE Kwota doładowania|" + String.join("|", networks.get(network)));
            if (!networks.get(network).contains(amount)) {
                throw new Cancelled("Sieć " + network + " nie przyjmuje kwoty " + amount);
            }
            ask("YESNO Doładować numer " + phone + " w sieci " + network + " kwotą " + amount + " zł?");
            String code = pay(network, new BigDecimal(amount), network.substring(0, 3).toUpperCase());
            ask("WAIT Doładowanie przyjęte, kod " + code + ". Naciśnij OK.");
            out.println("DONE PP-" + network.toUpperCase() + "|" + amount + "|" + code);
        }

        void bill() throws IOException, Cancelled {
            String account = askValid("TEXT Numer rachunku (26 cyfr)", "TEXT Błędny numer rachunku, podaj ponownie",
                    text -> text.replace(" ", "").matches("\\d{26}")).replace(" ", "");
            String amount = askValid("TEXT Kwota do zapłaty", "TEXT Kwota od 0.01 do 5000.00, podaj ponownie",
                    text -> text.replace(',', '.').matches("\\d{1,4}(\\.\\d{1,2})?")
                            && new BigDecimal(text.replace(',', '.')).compareTo(new BigDecimal("0.01")) >= 0
                            && new BigDecimal(text.replace(',', '.')).compareTo(new BigDecimal("5000")) <= 0);
            BigDecimal value = new BigDecimal(amount.replace(',', '.'));
            ask("YESNO Zapłacić " + value + " zł na rachunek " + account + "?");
            out.println("DONE BILL|" + value + "|" + pay("BILL", value, "RCH"));
        }
    }
}
