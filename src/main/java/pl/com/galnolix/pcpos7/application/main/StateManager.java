/*
 * Keeps the current program state under the object lock and runs tasks either inline or on a new
 * thread named StateTask.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.logging.Level;

/** The state the program is in, and the tasks run on a change of state. */
public class StateManager {

    private ProgramState state = null;

    /** The program starts with no state. */
    public synchronized void initialize() {
        state = null;
    }

    /** Enters the state; the listener runs once it is entered. */
    public void setState(ProgramState newState, Runnable listener) {
        synchronized (this) {
            MainApplication.getLogger().log(Level.INFO, "Stan programu: " + state + " -> " + newState);
            state = newState;
        }
        // The listener runs outside the lock, so it may call back into this manager without the
        // monitor being held.
        listener.run();
    }

    /** Runs the task, here and now when wait, else on its own thread. */
    public void runTask(Runnable task, boolean wait) {
        if (wait) {
            task.run();
        } else {
            // Without wait, each call starts a fresh thread and returns at once.
            new Thread(task, "StateTask").start();
        }
    }
}
