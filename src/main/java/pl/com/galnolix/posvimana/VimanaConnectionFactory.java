/*
 * Builds a VimanaConnection and starts its threads in one step, so callers always get a running
 * connection.
 */
package pl.com.galnolix.posvimana;

import unnamed.AppLogger;

/** Opens the link to the remote sale peer. */
public final class VimanaConnectionFactory {

    private VimanaConnectionFactory() {
    }

    /**
     * Connects (in the background, again after a drop) to the peer at host: its requests are read
     * from portRead, the messages are written to portWrite; with heartBeatMs over 0 a HeartBeat
     * message goes out that often.
     */
    public static VimanaConnection create(AppLogger logger, VimanaListener listener, String host, int portRead,
            int portWrite, int heartBeatMs) {
        // create returns at once; the first connection attempt happens on the reader thread, so
        // messages sent immediately may be logged and dropped.
        VimanaConnection connection = new VimanaConnection(logger, listener, host, portRead, portWrite, heartBeatMs);
        connection.start();
        return connection;
    }
}
