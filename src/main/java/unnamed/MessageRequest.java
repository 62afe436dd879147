/*
 * A Packet that takes its message text from field 2 of the received field list and appends it
 * again when the fields are rebuilt.
 */
package unnamed;

import java.util.List;

/**
 * Komunikat (M1): a text the terminal asks the program to show; answered with a ResultResponse.
 */
public class MessageRequest extends Packet {

    private final String message;

    public MessageRequest(List<String> dane) {
        super(dane);
        this.message = getField(2);
    }

    @Override
    protected void fillFields() {
        // The base fields are rebuilt first, so the message is added after them.
        rebuildFields();
        addField(message);
    }

    public String getMessage() {
        return message;
    }
}
