/*
 * Base for list dialogs. It holds the collaborators passed in at construction and leaves each
 * subclass to say, through isTotalFilter, which columns are summed. getColumnSet reads the
 * dialog's column ids from the settings by its source name and wraps them so they can be passed on
 * as a ColumnSet.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * The totals of a document list: the columns summed under the list. Each kind of list says
 * which of its columns are totals.
 */
public abstract class ListDialog {

    private final ButtonFactory buttonFactory;
    private final SettingsFile config;
    private final AppLogger logger;
    private final String source;
    private final Dimension size;

    /**
     * @param source the name the settings keep the dialog's columns under
     * @param size the dialog's size
     */
    protected ListDialog(ButtonFactory buttonFactory, SettingsFile config, AppLogger logger, String source,
            Dimension size) {
        this.buttonFactory = buttonFactory;
        this.config = config;
        this.logger = logger;
        this.source = source;
        this.size = size;
    }

    /** Whether the column with this id is a total. */
    public abstract boolean isTotalFilter(String id);

    /**
     * The dialog's columns, as the settings keep them under its source name ([source] Columns, the
     * column ids separated by commas); none kept shows every column of the list.
     */
    public ColumnSet getColumnSet() {
        // The settings are read once per call, and the returned ColumnSet keeps this list, so it
        // does not see later changes to the settings. Each id becomes a RecordBytes backed by its
        // getBytes; for example, Columns=date,total gives two entries in that order.
        List<RecordBytes> columns = new ArrayList<>();
        for (String column : config.getList(source, "Columns")) {
            columns.add(column::getBytes);
        }
        return () -> columns;
    }

    /** The columns of a list. */
    public interface ColumnSet {

        List<RecordBytes> getColumns();
    }
}
