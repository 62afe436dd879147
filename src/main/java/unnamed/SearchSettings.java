/*
 * Holds a search dialog's title and row limit. Instances come only from DEFAULT or create, because
 * the constructor is private.
 */
package unnamed;

/**
 * The settings of a search dialog: its title and the most rows it shows.
 */
public class SearchSettings {

    /**
     * The preset settings: a generic title and a limit of 100 rows.
     */
    static final SearchSettings DEFAULT = new SearchSettings("Wyszukiwanie", 100);

    final String title;
    final int maxRows;

    private SearchSettings(String title, int maxRows) {
        this.title = title;
        this.maxRows = maxRows;
    }

    /**
     * Settings of the title and row count.
     *
     * @param flag1 .. flag4 options of the search a plain search dialog has no use for
     */
    public SearchSettings create(String title, int maxRows, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        // Only title and maxRows reach the new settings; the values of the instance it is called
        // on play no part.
        return new SearchSettings(title, maxRows);
    }
}
