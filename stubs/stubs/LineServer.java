package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * The server of the stand-ins that answer one line of text with one answer (the fuel station's
 * controller, the voucher service, the CLPS rules server): each client's line is answered and the
 * client let go.
 */
final class LineServer {

    private LineServer() {
    }

    /** Serves on the host and port on a thread of the name; closing the socket stops it. */
    static ServerSocket start(String host, int port, String name, UnaryOperator<String> answer) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
                            StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(),
                            StandardCharsets.UTF_8), true);
                    String line = in.readLine();
                    if (line != null) {
                        out.println(answer.apply(line.trim()));
                    }
                } catch (IOException e) {
                    // the client left, or the server was stopped
                }
            }
        }, name);
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }
}
