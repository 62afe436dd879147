/*
 * Maps the rows of one POS database table to client records and back, matching cells to columns by
 * position. list reads every row into a new record keyed by column name. save builds a row in
 * column order from the record, then inserts or updates it depending on the first cell.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/** CRM client service over the client table of the CRM database (the columns of Customer). */
public class ClientService {

    private final PosDatabase.Table table;

    public ClientService(PosDatabase.Table table) {
        this.table = table;
    }

    /** All clients, by id. */
    public List<ClientRecord> list() throws TableAccessException {
        Column[] columns = table.getColumns();
        List<ClientRecord> clients = new ArrayList<>();
        for (Object[] row : table.load()) {
            ClientRecord client = new ClientRecord();
            for (int i = 0; i < columns.length; i++) {
                client.set(columns[i].name, row[i]);
            }
            clients.add(client);
        }
        return clients;
    }

    /** Adds the client when it has no id yet, else changes its row. */
    public void save(ClientRecord client) throws TableAccessException {
        Column[] columns = table.getColumns();
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = client.value(columns[i].name);
        }
        // The first column is taken as the id. A null id means the client has never been stored.
        if (row[0] == null) {
            table.insert(row);
            // Copies the first cell back into the record after the insert, so any id the insert
            // wrote into the row reaches the caller's record.
            client.set(columns[0].name, row[0]);
        } else {
            table.update(row);
        }
    }
}
