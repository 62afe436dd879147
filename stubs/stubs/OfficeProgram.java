/*
 * Serves one connection at a time on a single thread: main takes the address and port from the
 * settings file, and run accepts a socket, lets answer read lines until END or the end of input,
 * sends one reply and closes the socket. Unknown lines and SET lines with no key before the = are
 * skipped, and a later TEMPLATE, OUTPUT or PRINTER line replaces an earlier one. fill replaces the
 * keys in the order each was first set, so text put in by one value can still be matched by a
 * later key.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.SettingsFile;

/**
 * Stand-in for the office program that fills and prints the client contracts and warranties of
 * the CRM screens (ContractModel). It listens on [Crm] OoIp and OoPort of the program's settings
 * file. A request is a list of lines: "TEMPLATE file", "OUTPUT file", "PRINTER name", any number of
 * "SET key=value" and "END". It reads the template (a text file, e.g. .txt, .html or a flat .fodt),
 * puts each value where the template holds ${key}, writes the result to the output file, "prints"
 * it to the printer named by telling so on its standard output, and answers "OK file"; a template
 * it cannot read, or an output it cannot write, is answered "ERROR message".
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.OfficeProgram -Dexec.args="config/pcpos7.ini"
 */
public class OfficeProgram implements Runnable {

    private final ServerSocket server;

    public OfficeProgram(ServerSocket server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        ServerSocket server = new ServerSocket(settings.getInt("Crm", "OoPort", 8001), 50,
                InetAddress.getByName(settings.getString("Crm", "OoIp", "127.0.0.1")));
        System.out.println("Program biurowy: " + server.getLocalSocketAddress());
        new OfficeProgram(server).run();
    }

    /** Answers the requests, one connection after another, until the socket is closed. */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("Program biurowy: " + e.getMessage());
                }
            }
        }
    }

    private static void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        String template = null;
        String output = null;
        String printer = "";
        Map<String, String> values = new LinkedHashMap<>();
        for (String line = in.readLine(); line != null && !line.equals("END"); line = in.readLine()) {
            if (line.startsWith("TEMPLATE ")) {
                template = line.substring(9);
            } else if (line.startsWith("OUTPUT ")) {
                output = line.substring(7);
            } else if (line.startsWith("PRINTER ")) {
                printer = line.substring(8);
            } else if (line.startsWith("SET ") && line.indexOf('=') > 4) {
                values.put(line.substring(4, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        if (template == null || output == null) {
            out.println("ERROR brak szablonu lub pliku wyniku");
            return;
        }
        try {
            Path result = Paths.get(output);
            Files.createDirectories(result.toAbsolutePath().getParent());
            Files.writeString(result, fill(Files.readString(Paths.get(template), StandardCharsets.UTF_8), values),
                    StandardCharsets.UTF_8);
            if (!printer.isEmpty()) {
                System.out.println("Wydrukowano " + output + " na drukarce " + printer);
            }
            out.println("OK " + output);
        } catch (IOException e) {
            out.println("ERROR " + e);
        }
    }

    /** The template with each ${key} of the values replaced by its value; other text stays. */
    private static String fill(String template, Map<String, String> values) {
        String text = template;
        for (Map.Entry<String, String> value : values.entrySet()) {
            text = text.replace("${" + value.getKey() + "}", value.getValue());
        }
        return text;
    }
}
