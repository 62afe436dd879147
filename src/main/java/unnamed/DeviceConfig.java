/*
 * Every state is signalled with the one system beep.
 */
package unnamed;

import java.awt.Toolkit;
import java.util.Objects;

/**
 * The sound device of the station: gives the signal of a device state (fuel tank start and end,
 * error) with the system beep.
 */
public class DeviceConfig {

    /** Plays the signal of the given state. */
    public void play(DeviceState state) {
        // A null state fails here with a NullPointerException naming "state", before any sound
        // plays.
        Objects.requireNonNull(state, "state");
        Toolkit.getDefaultToolkit().beep();
    }
}
