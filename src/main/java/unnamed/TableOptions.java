/*
 * Three immutable flags that same-package code reads directly through package-private fields.
 */
package unnamed;

/** Options of a CRM client table: a search field, a refresh key, several rows chosen at once. */
public class TableOptions {

    final boolean search;
    final boolean refresh;
    final boolean multiSelection;

    public TableOptions(boolean search, boolean refresh, boolean multiSelection) {
        this.search = search;
        this.refresh = refresh;
        this.multiSelection = multiSelection;
    }
}
