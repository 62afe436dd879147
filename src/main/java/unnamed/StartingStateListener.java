/*
 * Writes one INFO entry to the application logger on each run and changes no state, so repeated
 * runs only log again.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/** Run when the remote peer's session enters the starting state: the log records it. */
class StartingStateListener implements Runnable {

    @Override
    public void run() {
        MainApplication.getLogger().log(Level.INFO, "Start sesji kasjera");
    }
}
