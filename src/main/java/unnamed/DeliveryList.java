package unnamed;

/**
 * The delivery list of the delivery editor. Joined with the list editors job; until then it
 * throws.
 */
public class DeliveryList {

    public boolean isReadOnly() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
