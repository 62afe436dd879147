/*
 * A checked exception that carries only a message.
 */
package unnamed;

/** The loyalty server cannot be reached. */
public class ServerOfflineException extends Exception {

    public ServerOfflineException(String message) {
        super(message);
    }
}
