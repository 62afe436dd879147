/*
 * A one-method callback through which a named sender passes a text message to a listener.
 */
package unnamed;

/**
 * Receives the messages a date field reports, such as text that is not a date.
 */
public interface MessageListener {

    void onMessage(String sender, String message);
}
