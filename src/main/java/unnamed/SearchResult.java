/*
 * Holds the key of the picked row, set once when the result is made.
 */
package unnamed;

/**
 * The row picked in a search dialog: its key.
 */
public class SearchResult {

    private final RecordId id;

    SearchResult(RecordId id) {
        this.id = id;
    }

    public RecordId getId() {
        return id;
    }
}
