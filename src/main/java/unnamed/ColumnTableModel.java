/*
 * Holds the main frame, a document-type filter and a button factory for the column configuration;
 * the configured types are read from the filter on every call, so a later change to the filter
 * shows at once.
 */
package unnamed;

/**
 * The columns of the documents chosen by a document-type filter, for the column configuration.
 */
public class ColumnTableModel {

    private final MainAppFrame frame;
    private final DocumentTypeFilter filter;
    private final ButtonFactory buttonFactory;

    public ColumnTableModel(MainAppFrame frame, DocumentTypeFilter filter,
            ButtonFactory buttonFactory) {
        this.frame = frame;
        this.filter = filter;
        this.buttonFactory = buttonFactory;
    }

    /** The document types whose columns are configured. */
    public int[] getTypes() {
        return filter.getTypes();
    }
}
