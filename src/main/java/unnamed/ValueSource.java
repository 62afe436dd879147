package unnamed;

/**
 * A source of id/name rows, e.g. the users the document lists filter and name operators by.
 */
public interface ValueSource {

    /** The rows, read now; the caller closes the table. */
    ValueTable getTable();
}
