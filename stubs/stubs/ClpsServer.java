/*
 * Requests must be exactly two whitespace-separated words, and the kind is lower-cased to name its
 * file. A refresh replaces that kind's entry in held only when the read succeeds, so a failed read
 * keeps the earlier data. getPort works only after start, since server is null until then.
 */
package stubs;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import unnamed.SettingsFile;

/**
 * Stand-in for the CLPS loyalty rules server, its own program: it listens on the port of
 * `[Clm] Address` (host:port) of the settings file it is given. Asked "REFRESH RULES" (or CARDS,
 * MAXDISCOUNT, MESSAGECODES) it pulls that data from CLM, here the non-blank lines of the file
 * rules.txt (cards.txt, maxdiscount.txt, messagecodes.txt) in the directory `[Clm] ServerData`,
 * keeps them and answers "OK" with their number; a kind it does not know or data it cannot read is
 * answered "ERROR" with the reason.
 */
public class ClpsServer {

    private static final List<String> KINDS = List.of("RULES", "CARDS", "MAXDISCOUNT", "MESSAGECODES");

    private final int port;
    private final Path data;
    private ServerSocket server = null;
    /** What the server holds of each kind, as last refreshed. */
    public final Map<String, List<String>> held = new ConcurrentHashMap<>();

    /** Port 0: a free port, which getPort tells once the server is started. */
    public ClpsServer(int port, Path data) {
        this.port = port;
        this.data = data;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves the requests on a thread of its own until closed. */
    public void start() throws IOException {
        server = LineServer.start("127.0.0.1", port, "ClpsServer", request -> {
            String answer = answer(request);
            System.out.println(request + " -> " + answer);
            return answer;
        });
    }

    private String answer(String request) {
        String[] words = request.split("\\s+");
        if (words.length != 2 || !words[0].equals("REFRESH") || !KINDS.contains(words[1])) {
            return "ERROR Nieznane polecenie: " + request;
        }
        Path file = data.resolve(words[1].toLowerCase() + ".txt");
        try {
            List<String> records = Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                    .filter(line -> !line.isBlank()).collect(Collectors.toList());
            held.put(words[1], records);
            return "OK " + records.size();
        } catch (IOException e) {
            return "ERROR Brak danych CLM: " + file;
        }
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        String address = settings.getString("Clm", "Address", "127.0.0.1:7100");
        ClpsServer server = new ClpsServer(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1).trim()),
                Paths.get(settings.getString("Clm", "ServerData", "./data/clm")));
        server.start();
        System.out.println("CLPS na porcie " + server.getPort());
        Thread.currentThread().join();
    }
}
