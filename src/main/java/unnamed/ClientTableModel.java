/*
 * Backs a Swing table of CRM clients. load replaces the full list from the service, and setFilter
 * copies the matching clients into the shown list, which is the only list the table reads. The
 * columns come from ClientRecord's field pairs: the key gives the value and the caption gives the
 * header. select passes the client at a shown row to every registered listener, so row indexes
 * always refer to the filtered list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * The table of CRM clients, narrowed by a search text (over the name and tax id), with the
 * listeners of the client chosen.
 */
public class ClientTableModel extends AbstractTableModel {

    private final ClientService service;
    private final String[][] fields = new ClientRecord().fields();
    private final List<ValueListener<ClientRecord>> listeners = new ArrayList<>();
    /**
     * Replaced as a whole on each load. shown holds a filtered subset of it.
     */
    private List<ClientRecord> all = new ArrayList<>();
    private final List<ClientRecord> shown = new ArrayList<>();
    private String filter = "";

    /** The database is the service's, and the session is not needed here. */
    public ClientTableModel(ClientService service, Object crmDatabase, SessionInfo session) {
        this.service = service;
    }

    /** Reads the clients again. */
    public void load() throws TableAccessException {
        all = service.list();
        // Reapplies the last filter text, so the new data stays narrowed the same way and the
        // table is told it changed.
        setFilter(filter);
    }

    /** Shows the clients whose name or tax id holds the text (any case); empty: all. */
    public void setFilter(String text) {
        filter = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (ClientRecord client : all) {
            // Name and tax id are joined with a newline, so the search text cannot match across
            // the end of one field and the start of the other.
            if ((client.get("Name") + "\n" + client.get("TaxId")).toLowerCase(Locale.ROOT).contains(filter)) {
                shown.add(client);
            }
        }
        fireTableDataChanged();
    }

    public void addSelectionListener(ValueListener<ClientRecord> listener) {
        listeners.add(listener);
    }

    /** The client of the row is chosen: the listeners are told. */
    public void select(int row) {
        for (ValueListener<ClientRecord> listener : listeners) {
            // row must index the filtered list. An index out of range throws
            // IndexOutOfBoundsException.
            listener.valueChanged(shown.get(row));
        }
    }

    @Override
    public int getRowCount() {
        return shown.size();
    }

    @Override
    public int getColumnCount() {
        return fields.length;
    }

    @Override
    public String getColumnName(int column) {
        return fields[column][1];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return shown.get(row).get(fields[column][0]);
    }
}
