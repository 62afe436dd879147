/*
 * Static factory for ColumnsDialog. The selection list passed in gives the initial ticks and also
 * receives the result, and it is replaced in place only when the user confirms within the limit.
 */
package unnamed;

import java.util.List;

/**
 * Makes the dialogs that choose items of a list.
 */
final class ColumnsDialogs {

    private ColumnsDialogs() {
    }

    /**
     * A dialog offering the items, with the keys in the selection ticked; the keys chosen
     * replace the selection.
     *
     * @param limit the most items that may be chosen; -1 for no limit
     */
    static ColumnsDialog create(ButtonFactory buttonFactory, List<ColumnSpec> items, List selection, String title,
            int limit) {
        return new ColumnsDialog(buttonFactory, items, selection, title, limit);
    }
}
