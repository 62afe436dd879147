/*
 * Talks to the fuel automation server over short-lived TCP connections: every call opens a socket,
 * sends one UTF-8 line and reads the reply, keeping nothing between calls. exchange does the
 * socket work for both public paths; command keeps only the first reply line and turns a non-OK
 * answer into StationStateException, while readState collects lines until END or the stream
 * closes. getState probes with STATUS and maps any failure to INACTIVE.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The fuel automation server that drives the dispensers: one command a connection, one line of
 * text each way ("OK ..." or "ERR message"; STATE answers its lines up to "END").
 */
public class PetrolServer {

    private final String host;
    private final int port;

    public PetrolServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** State of the connection to the server: ACTIVE when it answers. */
    public ConnectionState getState() {
        try {
            command("STATUS");
            return ConnectionState.ACTIVE;
        } catch (StationStateException e) {
            return ConnectionState.INACTIVE;
        }
    }

    /**
     * Sends the command; the answer after "OK".
     *
     * @throws StationStateException when the server refuses it or cannot be reached
     */
    public String command(String command) throws StationStateException {
        List<String> answer = exchange(command, false);
        String line = answer.get(0);
        if (!line.startsWith("OK")) {
            // An "ERR " line gives its message without the prefix; any other non-OK line becomes
            // the message whole.
            throw new StationStateException(line.startsWith("ERR ") ? line.substring(4) : line, null);
        }
        // Drops "OK" plus the following separator: "OK 12" gives "12", and a bare "OK" gives an
        // empty string.
        return line.length() > 3 ? line.substring(3) : "";
    }

    /**
     * The state of the station: DISPENSER n|state|product|price|volume|amount, TANK
     * product|stock|sold and MODE DAY or NIGHT lines.
     */
    public List<String> readState() throws StationStateException {
        return exchange("STATE", true);
    }

    private List<String> exchange(String command, boolean lines) throws StationStateException {
        try (Socket socket = new Socket(host, port)) {
            // A silent server ends after ten seconds in SocketTimeoutException, an IOException
            // reported below as StationStateException.
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true).println(command);
            List<String> answer = new ArrayList<>();
            // Stops at END or end of stream; in single-line mode it stops after the first line.
            for (String line = in.readLine(); line != null && !line.equals("END"); line = in.readLine()) {
                answer.add(line);
                if (!lines) {
                    break;
                }
            }
            // An empty STATE answer comes back as an empty list, but a single-line command must
            // get one line, so get(0) in command always finds it.
            if (answer.isEmpty() && !lines) {
                throw new IOException("Brak odpowiedzi serwera automatyki");
            }
            return answer;
        } catch (IOException e) {
            throw new StationStateException("Brak połączenia z serwerem automatyki: " + e.getMessage(), e);
        }
    }
}
