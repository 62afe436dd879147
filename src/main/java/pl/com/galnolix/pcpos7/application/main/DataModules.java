/*
 * Gives the list editors their data. Every getter returns the session of the program's one
 * database from MainApplication, so devices, card formats, customers and categories all share it.
 * getCodeFormats instead loads the barcode format table into a list.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.CodeFormatException;
import unnamed.CodeFormatList;
import unnamed.DbSession;
import unnamed.TableAccessException;

/**
 * The data modules of the list editors: devices, card formats, customers, code formats and
 * categories.
 */
public final class DataModules {

    private DataModules() {
    }

    /** The devices' database. */
    public static DbSession getDeviceData() {
        return MainApplication.getDatabase().getSession();
    }

    /** The card formats' database. */
    public static DbSession getCardFormatData() {
        return MainApplication.getDatabase().getSession();
    }

    /** The customers' database. */
    public static DbSession getCustomerData() {
        return MainApplication.getDatabase().getSession();
    }

    /** @throws CodeFormatException when the barcode formats cannot be read */
    public static CodeFormatList getCodeFormats() throws CodeFormatException {
        // The table is fetched fresh on every call, so each call reloads it.
        PosDatabase.Table formats = PosDatabase.codeFormats(MainApplication.getDatabase().getSession());
        try {
            // The table must be loaded before the list is built from it.
            formats.load();
        } catch (TableAccessException e) {
            // TableAccessException is rewrapped with its message and cause kept.
            throw new CodeFormatException(e.getMessage(), e);
        }
        return new CodeFormatList(formats);
    }

    /** The categories' database. */
    public static DbSession getCategoryData() {
        return MainApplication.getDatabase().getSession();
    }
}
