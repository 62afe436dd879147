package stubs;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.SettingsFile;

/**
 * Stand-in for the fuel station's controller of the dispensers and tanks (PetrolServer): a server
 * on [Petrol] Host and Port of the program's settings file, one command a connection, one line
 * each way. It keeps each dispenser's state (IDLE, FUELLED, TAKEN, LOCKED), fuel and last fuelling,
 * each fuel's price and tank (stock and volume sold) and the day/night mode:
 *
 * - STATUS: OK and the mode; STATE: DISPENSER n|state|fuel|price|litres|amount and TANK
 *   fuel|stock|sold lines, MODE DAY or NIGHT, END;
 * - FUEL n litres: a customer fuels at an idle dispenser (the tank's stock goes down, its sold
 *   volume up); TAKE n: the finished fuelling goes onto a receipt (answer fuel|litres|price|amount),
 *   RETURN n takes it back; FREE n: a fuelling taken (or one finished) is settled and the dispenser
 *   is idle again;
 * - UNLOCK n (a locked one), LOCK_READY n (an idle one), LOCK_WORKING n (one with a fuelling), MODE
 *   (day/night), PRICE fuel price [HEAD].
 *
 * A command that the state does not allow is answered "ERR reason".
 *
 * The dispensers and fuels are the argument after the settings file: "1=ON,2=PB95,3=PB95;ON=6.50,
 * PB95=6.80" (the default); each tank starts with 10000 litres.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.FuelStation -Dexec.args="config/pcpos7.ini"
 * then fuel with e.g. echo "FUEL 1 20" | nc localhost 4620
 */
public class FuelStation {

    private final Map<String, String[]> dispensers = new LinkedHashMap<>();
    private final Map<String, BigDecimal> prices = new LinkedHashMap<>();
    private final Map<String, BigDecimal[]> tanks = new LinkedHashMap<>();
    private boolean night = false;
    private ServerSocket server;

    public FuelStation(String layout) {
        String[] parts = layout.split(";");
        for (String dispenser : parts[0].split(",")) {
            String[] pair = dispenser.split("=");
            dispensers.put(pair[0], new String[] {"IDLE", pair[1], "0", "0"});
        }
        for (String fuel : parts[1].split(",")) {
            String[] pair = fuel.split("=");
            prices.put(pair[0], new BigDecimal(pair[1]));
            tanks.put(pair[0], new BigDecimal[] {new BigDecimal("10000"), BigDecimal.ZERO});
        }
    }

    public static void main(String[] args) throws Exception {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        FuelStation station = new FuelStation(args.length > 1 ? args[1] : "1=ON,2=PB95,3=PB95;ON=6.50,PB95=6.80");
        String host = settings.getString("Petrol", "Host", "localhost");
        int port = settings.getInt("Petrol", "Port", 4620);
        station.start(host, port);
        System.out.println("Sterownik stacji paliw (stand-in) na " + host + ":" + port);
        Thread.currentThread().join();
    }

    public void start(String host, int port) throws IOException {
        server = LineServer.start(host, port, "fuel station", this::execute);
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Carries out the command on the station's state; the answer (several lines for STATE). */
    public synchronized String execute(String command) {
        String[] words = command.split(" ");
        String name = words[0];
        if (name.equals("STATUS")) {
            return "OK " + (night ? "NIGHT" : "DAY");
        }
        if (name.equals("STATE")) {
            StringBuilder state = new StringBuilder();
            dispensers.forEach((number, d) -> state.append("DISPENSER ").append(number).append('|').append(d[0])
                    .append('|').append(d[1]).append('|').append(prices.get(d[1])).append('|').append(d[2]).append('|')
                    .append(d[3]).append('\n'));
            tanks.forEach((fuel, t) -> state.append("TANK ").append(fuel).append('|').append(t[0]).append('|')
                    .append(t[1]).append('\n'));
            return state.append("MODE ").append(night ? "NIGHT" : "DAY").append("\nEND").toString();
        }
        if (name.equals("MODE")) {
            night = !night;
            return "OK " + (night ? "NIGHT" : "DAY");
        }
        if (name.equals("PRICE") && words.length >= 3) {
            if (!prices.containsKey(words[1])) {
                return "ERR Nieznane paliwo " + words[1];
            }
            prices.put(words[1], new BigDecimal(words[2]));
            return "OK";
        }
        String[] dispenser = words.length > 1 ? dispensers.get(words[1]) : null;
        if (dispenser == null) {
            return "ERR Nieznany dystrybutor lub polecenie: " + command;
        }
        String state = dispenser[0];
        switch (name) {
            case "FUEL":
                if (!state.equals("IDLE")) {
                    return "ERR Dystrybutor " + words[1] + " nie jest wolny (" + state + ")";
                }
                BigDecimal litres = new BigDecimal(words[2]);
                BigDecimal[] tank = tanks.get(dispenser[1]);
                if (tank[0].compareTo(litres) < 0) {
                    return "ERR Brak paliwa w zbiorniku " + dispenser[1];
                }
                tank[0] = tank[0].subtract(litres);
                tank[1] = tank[1].add(litres);
                dispenser[2] = litres.toPlainString();
                dispenser[3] = litres.multiply(prices.get(dispenser[1])).setScale(2, RoundingMode.HALF_UP).toPlainString();
                return set(dispenser, "FUELLED");
            case "TAKE":
                if (!state.equals("FUELLED")) {
                    return "ERR Dystrybutor " + words[1] + " nie ma tankowania do pobrania (" + state + ")";
                }
                dispenser[0] = "TAKEN";
                return "OK " + dispenser[1] + "|" + dispenser[2] + "|" + prices.get(dispenser[1]) + "|" + dispenser[3];
            case "RETURN":
                return state.equals("TAKEN") ? set(dispenser, "FUELLED") : refuse(words[1], state);
            case "FREE":
                if (!state.equals("TAKEN") && !state.equals("FUELLED")) {
                    return refuse(words[1], state);
                }
                dispenser[2] = "0";
                dispenser[3] = "0";
                return set(dispenser, "IDLE");
            case "UNLOCK":
                return state.equals("LOCKED") ? set(dispenser, "IDLE") : refuse(words[1], state);
            case "LOCK_READY":
                return state.equals("IDLE") ? set(dispenser, "LOCKED") : refuse(words[1], state);
            case "LOCK_WORKING":
                return state.equals("FUELLED") || state.equals("TAKEN") ? set(dispenser, "LOCKED") : refuse(words[1], state);
            default:
                return "ERR Nieznane polecenie: " + command;
        }
    }

    private static String set(String[] dispenser, String state) {
        dispenser[0] = state;
        return "OK";
    }

    private static String refuse(String number, String state) {
        return "ERR Dystrybutor " + number + " w stanie " + state + " nie przyjmuje tego polecenia";
    }
}
