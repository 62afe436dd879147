/*
 * Writes each card operation step to the card payment display's log at INFO.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/** The monitor of card operations: each step and its outcome goes to the card log. */
public class PaymentMonitor {

    /** The monitor; set to null, card operations are not monitored. */
    public static PaymentMonitor instance = new PaymentMonitor();

    public void log(MonitorChannel channel, Enum<?> operation, String text) {
        // The line is the channel, the operation and the text, separated by spaces.
        MainApplication.getCardPaymentDisplay().log(Level.INFO, channel + " " + operation + " " + text);
    }
}
