/*
 * Holds the three counts an import reports, fixed at construction and read back unchanged through
 * the getters.
 */
package unnamed;

/**
 * How many articles an import added, updated and deleted.
 */
public class ArticleResult {

    private final int added;
    private final int updated;
    private final int deleted;

    /**
     * Counts are stored as given; nothing checks them for negatives.
     */
    public ArticleResult(int added, int updated, int deleted) {
        this.added = added;
        this.updated = updated;
        this.deleted = deleted;
    }

    public int getAddedCount() {
        return added;
    }

    public int getUpdatedCount() {
        return updated;
    }

    public int getDeletedCount() {
        return deleted;
    }
}
