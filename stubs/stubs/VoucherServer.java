package stubs;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.SettingsFile;

/**
 * Stand-in for the voucher service that checks the vouchers paid with at the self-checkout lane
 * (ReceiptSession.addVoucher): a server on [Vouchers] Host and Port of the program's settings file,
 * one line of text each way. "REDEEM service number" answers "OK value" and marks the voucher
 * used, "FAIL text" for a voucher used already, one it does not know, or a request it cannot read.
 * The vouchers it knows are the lines "number;value" of [Vouchers] Data.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.VoucherServer -Dexec.args="config/pcpos7.ini"
 */
public class VoucherServer {

    private final Map<String, BigDecimal> vouchers = new LinkedHashMap<>();
    private final Set<String> used = new HashSet<>();

    public VoucherServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] parts = line.split(";");
            if (parts.length == 2) {
                vouchers.put(parts[0].trim(), new BigDecimal(parts[1].trim()));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        VoucherServer vouchers = new VoucherServer(Paths.get(settings.getString("Vouchers", "Data", "./data/vouchers.txt")));
        String host = settings.getString("Vouchers", "Host", "localhost");
        int port = settings.getInt("Vouchers", "Port", 4630);
        vouchers.start(host, port);
        System.out.println("Serwis bonów (stand-in) na " + host + ":" + port);
        Thread.currentThread().join();
    }

    public void start(String host, int port) throws IOException {
        LineServer.start(host, port, "voucher service", this::answer);
    }

    /** The answer to one request. */
    synchronized String answer(String request) {
        String[] parts = request.trim().split("\\s+");
        if (parts.length != 3 || !parts[0].equals("REDEEM")) {
            return "FAIL Nieznane polecenie: " + request;
        }
        String number = parts[2];
        if (!vouchers.containsKey(number)) {
            return "FAIL Nieznany bon " + number;
        }
        if (!used.add(number)) {
            return "FAIL Bon " + number + " został już wykorzystany";
        }
        return "OK " + vouchers.get(number).toPlainString();
    }
}
