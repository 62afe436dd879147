/*
 * Pairs a search's settings with the dialog call; openSearch takes the owner, the columns, the
 * starting text and whether the button bar is enabled.
 */
package unnamed;

/**
 * A search of records in a dialog: its settings, and the dialog that searches for a text.
 */
public interface SearchProvider {

    SearchSettings getSearchSettings();

    /** The row picked, or null when none was. */
    SearchResult openSearch(SearchOwner owner, SearchColumn[] columns, String initialSearchText, boolean buttonBarEnabled);
}
