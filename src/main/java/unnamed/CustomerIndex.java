/*
 * Maps a quick-key index to the licence plate stored for it in table Customer. Each call runs one
 * query on the current session and fails unless a non-blank plate is found.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The quick keys of regular customers: the licence plate of each index (Customer.QuickIndex).
 */
public class CustomerIndex {

    String getByIndex(int index) throws CustomerIndexException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("QuickIndex", index));
        DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT LicensePlate FROM"
                + " Customer WHERE QuickIndex = :QuickIndex", params, null, false);
        // A missing row, a NULL plate and an empty plate all give the same CustomerIndexException
        // naming the key.
        if (row == null || row.getString("LicensePlate") == null || row.getString("LicensePlate").isEmpty()) {
            throw new CustomerIndexException("Pod klawiszem " + index + " nie ma klienta z numerem rejestracyjnym");
        }
        return row.getString("LicensePlate");
    }
}
