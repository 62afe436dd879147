/*
 * Loops on its own thread until shutdown is called, calling processIncoming and then sleeping 100
 * ms on each pass. Other threads pause and resume the reading through suspendReading and
 * resumeReading.
 */
package unnamed;

/**
 * Reads the lane's messages (PosNcrClient.processIncoming) every 100 ms, except while a screen of
 * the program waits for the lane's answer itself.
 */
class ReceiverTask implements Runnable {

    private final PosNcrClient client;
    /**
     * Both flags are volatile because other threads set them while run reads them on every pass.
     */
    private volatile boolean running = true;
    private volatile boolean suspended = false;

    ReceiverTask(PosNcrClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        while (running) {
            if (!suspended) {
                client.processIncoming();
            }
            // The sleep runs even while reading is suspended, so a suspended task checks its flags
            // every 100 ms instead of spinning.
            ByteUtils.sleep(100);
        }
    }

    void suspendReading() {
        // Returns at once; a processIncoming call already running still finishes.
        suspended = true;
    }

    void resumeReading() {
        suspended = false;
    }

    void shutdown() {
        // The loop ends after the current pass, so run returns within about one sleep.
        running = false;
    }
}
