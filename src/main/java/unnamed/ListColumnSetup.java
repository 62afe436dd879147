package unnamed;

/**
 * The captions of the columns of the document list tables, set once before a list is built.
 */
final class ListColumnSetup {

    private ListColumnSetup() {
    }

    /** The captions in column order. Joined with the document lists job. */
    static void setColumns(String... captions) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
