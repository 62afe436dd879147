/*
 * Polls every 100 ms. Once a full interval has passed since the last send, it builds a Heartbeat
 * message with the client's timestamp and Response 0 and hands it to the client. shutdown clears a
 * volatile flag, which ends the loop within about one poll. The first heartbeat goes out one
 * interval after run starts.
 */
package unnamed;

/**
 * Sends the lane a heartbeat request (Heartbeat, Response 0) every heartbeat interval; a write that
 * fails rebuilds the connection (PosNcrClient.sendMessage).
 */
class HeartbeatTask implements Runnable {

    private final PosNcrClient client;
    private volatile boolean running = true;

    HeartbeatTask(PosNcrClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        long next = System.currentTimeMillis() + client.heartbeatInterval;
        while (running) {
            if (System.currentTimeMillis() >= next) {
                Message heartbeat = new Message();
                heartbeat.setType(OutgoingType.Heartbeat);
                heartbeat.addField("Time", "string", client.timestamp());
                heartbeat.addField("Response", "int", "0");
                client.sendMessage(heartbeat);
                // The next send is timed from when sendMessage returns, so a slow send pushes
                // every later heartbeat back.
                next = System.currentTimeMillis() + client.heartbeatInterval;
            }
            ByteUtils.sleep(100);
        }
    }

    void shutdown() {
        running = false;
    }
}
