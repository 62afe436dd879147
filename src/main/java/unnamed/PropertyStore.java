/*
 * Reads and writes named string properties; a storage failure in either call comes out as
 * ExportException.
 */
package unnamed;

/**
 * Named properties of the data exchange (e.g. FirstDataExchange), kept by the local database.
 */
public interface PropertyStore {

    /** The value; null when the property is missing. */
    String getProperty(String name) throws ExportException;

    void setProperty(String name, String value) throws ExportException;
}
