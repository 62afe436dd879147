/*
 * Base of all replies: typed Reply by default, with a protected constructor for subclasses that
 * need another type, such as Error or Unknown.
 */
package pl.com.galnolix.posvimana;

/** A reply of the program's receipt to a request of the peer. */
public class VimResponse extends VimanaMessage {

    public VimResponse() {
        super(MessageType.Reply);
    }

    protected VimResponse(MessageType type) {
        super(type);
    }
}
