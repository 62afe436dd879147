package unnamed;

/**
 * The quick keys of regular customers: the licence plate of each index.
 */
public class CustomerIndex {

    String getByIndex(int index) throws CustomerIndexException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
