/*
 * A daemon thread accepts local clients one at a time and queues each line they send. isReady and
 * nextBarcode only check that queue, and close ends the accept loop by closing the server socket.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.BarcodeReader;

/**
 * Stand-in for the barcode scanner (`[Scanner] Device=stubs.TcpScanner`): it listens on this
 * machine at `[Scanner] Port`, and each line sent to it (e.g. `echo 5901234123457 | nc localhost
 * 4500`) is a barcode read by the scanner.
 */
public class TcpScanner extends BarcodeReader {

    private final BlockingQueue<String> codes = new LinkedBlockingQueue<>();
    private final ServerSocket server;

    public TcpScanner() throws IOException {
        server = new ServerSocket(MainApplication.getParams().getInt("Scanner", "Port", 4500), 5,
                InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "TcpScanner");
        accept.setDaemon(true);
        accept.start();
    }

    /** The port the scanner listens on. */
    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket client = server.accept();
                    BufferedReader lines = new BufferedReader(new InputStreamReader(client.getInputStream(),
                            StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    codes.add(line);
                }
            } catch (IOException e) {
                if (!server.isClosed()) {
                    MainApplication.getLogger().log(Level.WARNING, "Czytnik kodów", e);
                }
            }
        }
    }

    @Override
    protected boolean isReady() {
        return !codes.isEmpty();
    }

    @Override
    protected String nextBarcode() {
        return codes.poll();
    }

    @Override
    public void close() {
        super.close();
        try {
            server.close();
        } catch (IOException e) {
            MainApplication.getLogger().log(Level.WARNING, "Czytnik kodów", e);
        }
    }
}
