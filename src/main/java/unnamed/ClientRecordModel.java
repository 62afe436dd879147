/*
 * Wraps one client record in a form model, whose save writes it to the CRM database's client
 * table.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.Services;

/** The CRM client being edited, with the listeners of its changes; it is stored in the CRM database. */
public class ClientRecordModel extends FormModel<ClientRecord> {

    /** The session is not needed here. */
    public ClientRecordModel(SessionInfo session, ClientRecord record) {
        super(record);
    }

    /** Stores the client: a new one is added, one read from the table is changed. */
    public void save() throws TableAccessException {
        // A new service is built on every save from the current database and schema. The service
        // then inserts or updates the row, depending on the id in the first column.
        ClientServices.create(Services.getCrmDatabase(), Services.getCrmSchema()).save(getRecord());
    }
}
