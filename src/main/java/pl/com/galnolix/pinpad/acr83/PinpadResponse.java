/*
 * Immutable pair of the text typed on the pinpad and the PinpadKey that ended the entry.
 */
package pl.com.galnolix.pinpad.acr83;

/**
 * An entry on the pinpad: the text typed and the key that ended it.
 */
public class PinpadResponse {

    private final String text;
    private final PinpadKey key;

    public PinpadResponse(String text, PinpadKey key) {
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public PinpadKey getKey() {
        return key;
    }
}
