package pl.com.galnolix.pcpos7.application.main;

import unnamed.CodeFormatException;
import unnamed.CodeFormatList;
import unnamed.DbSession;

/**
 * The data modules of the list editors: devices, card formats, customers, code formats and
 * categories.
 */
public final class DataModules {

    private DataModules() {
    }

    /** The devices' database. */
    public static DbSession getDeviceData() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The card formats' database. */
    public static DbSession getCardFormatData() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The customers' database. */
    public static DbSession getCustomerData() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static CodeFormatList getCodeFormats() throws CodeFormatException {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The categories' database. */
    public static DbSession getCategoryData() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
