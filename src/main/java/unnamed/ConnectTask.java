package unnamed;

import java.util.logging.Level;

/**
 * Inicjuje watek komunikacji z terminalem.
 */
class ConnectTask implements Runnable {

    private volatile boolean stopped;

    final TerminalConnection terminal;

    /**
     * Dla zadanego polaczenia terminala.
     *
     * @param terminal
     *            polaczenie
     */
    ConnectTask(TerminalConnection terminal) {
        this.terminal = terminal;
        this.stopped = false;
    }

    @Override
    public void run() {
        // Retries every 10 s until the port opens or stop() is called. A stop during the sleep
        // takes effect after it.
        while (!stopped) {
            try {
                terminal.logger.log(Level.INFO, "Próba nawiązania połączenia z terminalem");
                terminal.openPort(); // lacze sie!
                terminal.poller = new PollingTask(terminal);
                new Thread(terminal.poller).start();
                // The poller now owns the link, so this thread ends.
                stopped = true; // wyjdz z watku
            } catch (Throwable thr) {
                terminal.logger.log(Level.WARNING, "Błąd nawiązania połączenia z terminalem", thr);
                // probuj co 10 sekund
                ByteUtils.sleep(10000);
            }
        }
    }

    /**
     * Zatrzymuje watek.
     */
    public void stop() {
        stopped = true;
    }

}
