package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.SettingsFile;

/**
 * Stand-in for the PC-Loyalty online server, its own program: it listens on the port of
 * `[PcLoyaltyService] Address` (host:port) of the settings file it is given and keeps the cards of
 * the file cards.txt (lines `number;discount rate;limit;points;state`, state ACTIVE or BLOCKED) and
 * the rules of rules.txt (lines `id;name;type`) in the directory `[PcLoyaltyServer] ServerData`.
 * A connection sends one request a line and gets one answer a line:
 * <ul>
 * <li>`HELLO shop` → `OK PC-Loyalty`;</li>
 * <li>`LOOKUP card` → `OK rate limit points`, or `REFUSED reason` for a card it does not know or
 * one that is blocked;</li>
 * <li>`SALE card total` → the card earns a point for each whole złoty; each `CouponPoints` points
 * of its balance become a coupon of `CouponValue` (section `[PcLoyaltyServer]`), the points taken
 * off: `OK earned balance` followed by ` number:value` for each coupon;</li>
 * <li>`RULES` → `OK` followed by the rules `id;name;type`, separated by `|`.</li>
 * </ul>
 * Anything else is answered `ERROR` with the reason.
 */
public class LoyaltyServer {

    private final ServerSocket server;
    private final int couponPoints;
    private final BigDecimal couponValue;
    /** The cards it keeps: number → rate, limit, points, state. */
    public final Map<String, String[]> cards = new ConcurrentHashMap<>();
    private final List<String> rules = new ArrayList<>();
    private long coupons = 0;

    public LoyaltyServer(int port, Path data, int couponPoints, BigDecimal couponValue) throws IOException {
        for (String line : Files.readAllLines(data.resolve("cards.txt"), StandardCharsets.UTF_8)) {
            String[] card = line.split(";");
            if (card.length == 5) {
                cards.put(card[0].trim(), new String[] {card[1].trim(), card[2].trim(), card[3].trim(), card[4].trim()});
            }
        }
        Path ruleFile = data.resolve("rules.txt");
        if (Files.exists(ruleFile)) {
            for (String line : Files.readAllLines(ruleFile, StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    rules.add(line.trim());
                }
            }
        }
        this.couponPoints = couponPoints;
        this.couponValue = couponValue;
        this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Takes connections on a thread of its own until closed; each is served on a thread of its own. */
    public void start() {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread serve = new Thread(() -> serve(client), "LoyaltyServer client");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    System.out.println("PC-Loyalty: " + e.getMessage());
                }
            }
        }, "LoyaltyServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            for (String request = in.readLine(); request != null; request = in.readLine()) {
                String answer = answer(request.trim());
                System.out.println(request + " -> " + answer);
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("PC-Loyalty: " + e.getMessage());
        }
    }

    synchronized String answer(String request) {
        String[] words = request.split("\\s+");
        switch (words[0]) {
            case "HELLO":
                return "OK PC-Loyalty";
            case "RULES":
                return ("OK " + String.join("|", rules)).trim();
            case "LOOKUP":
            case "SALE":
                String[] card = words.length > 1 ? cards.get(words[1]) : null;
                if (card == null) {
                    return "REFUSED Karta " + (words.length > 1 ? words[1] : "") + " nie istnieje w systemie PC-Loyalty";
                }
                if (!card[3].equals("ACTIVE")) {
                    return "REFUSED Karta " + words[1] + " jest zablokowana";
                }
                if (words[0].equals("LOOKUP")) {
                    return "OK " + card[0] + " " + card[1] + " " + card[2];
                }
                return words.length == 3 ? sale(card, new BigDecimal(words[2])) : "ERROR Brak kwoty sprzedaży";
            default:
                return "ERROR Nieznane polecenie: " + request;
        }
    }

    private String sale(String[] card, BigDecimal total) {
        int earned = total.setScale(0, RoundingMode.DOWN).intValue();
        int points = Integer.parseInt(card[2]) + earned;
        StringBuilder answer = new StringBuilder();
        while (couponPoints > 0 && points >= couponPoints) {
            points -= couponPoints;
            answer.append(' ').append(String.format("99%011d", ++coupons)).append(':').append(couponValue.toPlainString());
        }
        card[2] = String.valueOf(points);
        return "OK " + earned + " " + points + answer;
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        String address = settings.getString("PcLoyaltyService", "Address", "127.0.0.1:7300");
        LoyaltyServer server = new LoyaltyServer(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1).trim()),
                Paths.get(settings.getString("PcLoyaltyServer", "ServerData", "./data/pcloyalty")),
                settings.getInt("PcLoyaltyServer", "CouponPoints", 100),
                new BigDecimal(settings.getString("PcLoyaltyServer", "CouponValue", "10.00")));
        server.start();
        System.out.println("PC-Loyalty na porcie " + server.getPort());
        Thread.currentThread().join();
    }
}
