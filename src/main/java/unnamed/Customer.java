package unnamed;

/**
 * A customer record. Joined with the customers job; until then it throws.
 */
public class Customer {

    public String getCode() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
