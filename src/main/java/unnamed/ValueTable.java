package unnamed;

/**
 * Rows of ids and names read from the database (users, operators). Joined with the document lists
 * job; until then it throws.
 */
public class ValueTable {

    public int getRowCount() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentId getId(int row) throws ConfigException2 {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getName(int row) throws ConfigException2 {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void close() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
