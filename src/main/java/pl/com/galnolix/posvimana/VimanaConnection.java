/*
 * Keeps two TCP sockets to the peer from one reader thread. The thread reads UTF-8 lines, decodes
 * each into a VimanaMessage and calls the VimanaListener method with the same name and argument
 * count by reflection. The four answer methods run on the reader thread itself, other requests
 * queue on a single worker thread, and lines that match no method go to onMessage. send writes
 * through the write socket the reader last published, and an optional heartbeat thread sends
 * HeartBeat messages. close stops everything by setting a flag and closing the sockets.
 */
package pl.com.galnolix.posvimana;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import unnamed.AppLogger;

/**
 * The link to the remote sale peer: two TCP connections to the peer, one the peer's requests are
 * read from, one the program's messages are written to, one message a line (VimanaMessage).
 * A dropped link is connected again every 5 seconds; what is sent meanwhile is lost.
 */
public class VimanaConnection {

    /** Answers to a question the program waits for: handed over on the reading thread. */
    private static final Set<String> ANSWERS = Set.of("setVerifyResult", "setVerifyCode", "setResponse", "cancel");

    private final AppLogger logger;
    private final VimanaListener listener;
    private final String host;
    private final int portRead;
    private final int portWrite;
    /**
     * Heartbeat period in milliseconds; 0 or less starts no heartbeat thread.
     */
    private final int heartBeatMs;
    /**
     * Single worker: non-answer requests run one at a time in arrival order, so a slow request
     * delays later requests. It is a daemon thread, so it does not keep the JVM alive.
     */
    private final ExecutorService requests = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VimanaRequests");
        t.setDaemon(true);
        return t;
    });
    /**
     * Volatile because the reader, the heartbeat and the callers of close and send run on
     * different threads.
     */
    private volatile boolean closed = false;
    /**
     * Kept so that close can close it and break the reader's blocking readLine.
     */
    private volatile Socket readSocket = null;
    /**
     * Set by readLoop and read once per send call; while it is null, send logs each message and
     * drops it.
     */
    private volatile Socket writeSocket = null;

    /**
     * Only stores the settings; nothing connects until start, which VimanaConnectionFactory.create
     * calls right after.
     */
    VimanaConnection(AppLogger logger, VimanaListener listener, String host, int portRead, int portWrite,
            int heartBeatMs) {
        this.logger = logger;
        this.listener = listener;
        this.host = host;
        this.portRead = portRead;
        this.portWrite = portWrite;
        this.heartBeatMs = heartBeatMs;
    }

    /**
     * Starts the reader and, when heartBeatMs is positive, the heartbeat thread. Both are daemons
     * and leave their loops once closed is set; call it once per connection.
     */
    void start() {
        Thread reader = new Thread(this::readLoop, "VimanaReader");
        reader.setDaemon(true);
        reader.start();
        if (heartBeatMs > 0) {
            Thread heartBeat = new Thread(() -> {
                while (!closed) {
                    // The thread sleeps first, so the first HeartBeat goes out heartBeatMs after
                    // start; while disconnected, send logs it and drops it.
                    sleep(heartBeatMs);
                    send(new HeartBeat());
                }
            }, "VimanaHeartBeat");
            heartBeat.setDaemon(true);
            heartBeat.start();
        }
    }

    /**
     * Each round opens both sockets and reads lines until the peer ends the stream or an
     * IOException occurs. It then clears writeSocket and waits 5 s before the next attempt, unless
     * the connection has been closed.
     */
    private void readLoop() {
        while (!closed) {
            // Both sockets open in one try-with-resources. If the write port refuses, the read
            // socket is closed again and the round counts as a failed connection; both sockets
            // close when reading ends.
            try (Socket in = new Socket(host, portRead); Socket out = new Socket(host, portWrite)) {
                // Published only after both sockets have connected, so send never writes to a
                // write socket whose read side failed to open.
                readSocket = in;
                writeSocket = out;
                logger.log(Level.INFO, "Połączono z " + host + ":" + portRead + "/" + portWrite);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in.getInputStream(),
                        StandardCharsets.UTF_8));
                String line;
                // readLine returns null when the peer closes its side, which ends this connection
                // without an exception; blank lines are skipped.
                while ((line = reader.readLine()) != null) {
                    if (!line.isBlank()) {
                        try {
                            receive(line);
                        } catch (IllegalArgumentException e) {
                            logger.log(Level.WARNING, "Błędny komunikat: " + line + ": " + e.getMessage());
                        }
                    }
                }
            } catch (IOException e) {
                // After close, closing the socket makes the read throw; the flag keeps that
                // expected failure out of the log.
                if (!closed) {
                    logger.log(Level.WARNING, "Brak połączenia z " + host + ": " + e.getMessage());
                }
            }
            // Cleared before the pause, so messages sent during the 5 s wait are logged and
            // dropped instead of written to a closed socket.
            writeSocket = null;
            if (!closed) {
                sleep(5000);
            }
        }
    }

    /**
     * Takes the field values in order as the arguments (the keys are ignored) and looks up a
     * listener method by name and count. Example: processBarcode|a0=590123 gives the name
     * processBarcode and the arguments [590123], which match processBarcode(String). A wrong
     * argument count also falls through to onMessage.
     */
    private void receive(String line) {
        logger.log(Level.INFO, "<< " + line);
        VimanaMessage request = VimanaMessage.decode(line);
        List<String> args = request.values();
        Method method = find(request.getName(), args.size());
        if (method == null) {
            listener.onMessage(line);
            return;
        }
        Runnable call = () -> {
            try {
                // Every listener parameter is a String, so the decoded values are passed as they
                // are. A failure inside the listener is logged with its cause and is not reported
                // to the peer here.
                method.invoke(listener, args.toArray());
            } catch (IllegalAccessException | InvocationTargetException e) {
                logger.log(Level.SEVERE, request.getName(), e.getCause() != null ? e.getCause() : e);
            }
        };
        // If answers were queued on the single worker, a request running there that waits for an
        // answer would never receive it, so answers bypass the queue.
        if (ANSWERS.contains(method.getName())) {
            call.run();
        } else {
            requests.execute(call);
        }
    }

    /**
     * Linear search over VimanaListener's public methods; the first match of name and parameter
     * count wins. A line named onMessage with one field also matches.
     */
    private static Method find(String name, int argCount) {
        for (Method method : VimanaListener.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * Wraps the message in a one-element batch, so a single message takes the same lock as a
     * batch.
     */
    public void send(VimanaMessage message) {
        send(new VimanaMessage[] {message});
    }

    /**
     * Synchronized so that lines from the heartbeat, the worker and other callers never
     * interleave. The socket is read once, so a whole batch goes to the same connection, or is all
     * dropped while disconnected. A failed write is logged and the next message is still tried.
     */
    public synchronized void send(VimanaMessage[] messages) {
        Socket socket = writeSocket;
        for (VimanaMessage message : messages) {
            String line = message.encode();
            logger.log(Level.INFO, ">> " + line);
            if (socket == null) {
                logger.log(Level.WARNING, "Brak połączenia, nie wysłano: " + line);
                continue;
            }
            try {
                OutputStream out = socket.getOutputStream();
                // A newline ends each message; encode's URL-encoding keeps line breaks out of the
                // fields, so one message is always one line.
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                logger.log(Level.WARNING, "Nie wysłano: " + line + ": " + e.getMessage());
            }
        }
    }

    /**
     * Sets the flag first, so the loops and the error logging see it. It then interrupts queued
     * and running requests and closes both sockets to unblock readLine. It does not wait for the
     * threads to end.
     */
    public void close() {
        closed = true;
        requests.shutdownNow();
        for (Socket socket : new Socket[] {readSocket, writeSocket}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                logger.log(Level.FINE, e.getMessage());
            }
        }
    }

    /**
     * Restores the interrupt flag instead of throwing; the callers' loops then check closed again.
     */
    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The program is still there. */
    static class HeartBeat extends VimanaMessage {
        /**
         * Status-typed message without fields, so it encodes as the bare line HeartBeat.
         */
        HeartBeat() {
            super(MessageType.Status);
        }
    }
}
