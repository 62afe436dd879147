/*
 * Holds the list of column ids offered for configuration and looks up each id's caption in
 * ReceiptWorker's document-column lookup, keyed by the id's string form.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The column names the column configuration offers.
 */
public class ColumnResources {

    private final ArrayList columns;

    public ColumnResources(ArrayList columns) {
        this.columns = columns;
    }

    /** The ids of the columns offered. */
    public ArrayList getColumns() {
        return columns;
    }

    /** The caption of the column of the id, as the document lists show it. */
    public String getCaption(Object id) {
        return ReceiptWorker.documentColumns().get(String.valueOf(id));
    }
}
