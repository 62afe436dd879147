/*
 * Keeps one socket to a loyalty server and exchanges single UTF-8 lines over it. The static
 * connect builds the connection and opens it at once, wrapping any IOException in a
 * ConnectionException. After that, exchange reopens the socket whenever it is null, which happens
 * after a failed exchange or a close. Any I/O failure during an exchange closes the socket, so the
 * next call starts on a fresh connection. exchange and close synchronize on the instance, so
 * concurrent requests never interleave their lines or read each other's answers.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * A TCP connection to a loyalty server: a request a line, an answer a line (UTF-8). It is opened
 * at the first request (again after a failure) and kept until closed.
 */
public class LoyaltyConnection {

    private final String host;
    private final int port;
    /**
     * In milliseconds, used both as the connect timeout and as the read timeout of every answer; 0
     * makes both wait indefinitely.
     */
    private final int timeout;
    private final AppLogger log;
    /**
     * Null until opened, and null again after close or a failed exchange; exchange takes null as
     * the signal to reconnect.
     */
    private Socket socket = null;
    private BufferedReader in = null;

    public LoyaltyConnection(String host, int port, int timeout, AppLogger log) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.log = log;
    }

    /**
     * Opens a connection to the service's server and returns it.
     *
     * The service and system name the server in the failure's message; the plain connection has no
     * use for the credentials (null at the call) and the three flags after the timeout.
     *
     * @throws ConnectionException when the server cannot be reached
     */
    public static LoyaltyConnection connect(String host, int port, String service, String system, Object credentials,
            AppLogger log, int timeout, boolean flag1, boolean flag2, boolean flag3) throws ConnectionException {
        LoyaltyConnection connection = new LoyaltyConnection(host, port, timeout, log);
        try {
            connection.open();
        } catch (IOException e) {
            throw new ConnectionException(service + " " + system + ": " + host + ":" + port + ": " + e.getMessage(), e);
        }
        return connection;
    }

    private void open() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        // Without a read timeout, readLine would block for as long as the server stays silent;
        // with it, a late answer becomes a SocketTimeoutException.
        socket.setSoTimeout(timeout);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        log.log(Level.INFO, "Połączenie z serwerem lojalnościowym " + host + ":" + port);
    }

    /**
     * Sends the request and returns the answer.
     *
     * @throws java.net.SocketTimeoutException when the answer does not come in time
     * @throws IOException when the server cannot be reached or closes the connection
     */
    public synchronized String exchange(String request) throws IOException {
        if (socket == null) {
            open();
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String answer = in.readLine();
            // readLine returns null at the end of the stream, which means the server closed its
            // side.
            if (answer == null) {
                throw new IOException("Serwer lojalnościowy zamknął połączenie");
            }
            return answer;
        } catch (IOException e) {
            // Every failure closes the socket, timeouts included, so an answer that arrives late
            // can never be read as the reply to the next request; the next exchange reconnects.
            close();
            throw e;
        }
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // A failing close is only logged; the socket is dropped either way, so the next
                // exchange still reconnects.
                log.log(Level.WARNING, e.getMessage(), e);
            }
            socket = null;
        }
    }
}
