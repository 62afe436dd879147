/*
 * Runs on its own thread to receive messages the terminal starts on the owner's server socket.
 * While no session is open, it waits up to 1 s for a connection, reads one frame through
 * readResponse and leaves it in pendingMessage for receive(PORT_5190). The next connection is
 * accepted only after closeServerSession clears serverClient, and stop only ends the loop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class ServerListener implements Runnable {

    /**
     * volatile, so a stop call from another thread is seen by the loop.
     */
    private volatile boolean running;

    final ElavonTerminalConnection owner;

    public ServerListener(ElavonTerminalConnection owner) {
        this.owner = owner;
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            try {
                if (this.owner.serverClient == null) {
                    // The 1 s accept timeout makes the loop recheck running regularly instead of
                    // blocking forever.
                    this.owner.serverSocket.setSoTimeout(1000);
                    this.owner.serverClient = this.owner.serverSocket.accept();

                    ElavonTerminalConnection.serverInput = new DataInputStream(this.owner.serverClient.getInputStream());
                    ElavonTerminalConnection.serverOutput = new DataOutputStream(this.owner.serverClient.getOutputStream());

                    ResponseMessage response = new ResponseMessage();

                    response.parse(this.owner.readResponse(TerminalPort.PORT_5190));
                    this.owner.pendingMessage = response;
                }
            } catch (Exception e) {
                // accept timeouts and read errors are ignored; the loop retries
            }

        }
    }
}
