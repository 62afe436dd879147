/*
 * Carries a message and an optional cause; StationStateReader passes null as the cause when no
 * state was read.
 */
package unnamed;

/**
 * Checked failure while reading or saving the state of the petrol station.
 */
public class StationStateException extends Exception {

    public StationStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
