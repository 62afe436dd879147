/*
 * Holds one column's title for a search table, fixed at construction.
 */
package unnamed;

/**
 * A column of a search dialog's table: its title.
 */
public class SearchColumn {

    final String title;

    public SearchColumn(String title) {
        this.title = title;
    }
}
