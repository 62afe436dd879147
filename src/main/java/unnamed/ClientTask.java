/*
 * Contract for a master-data cache: it names its data type and takes in the record cursor that a
 * refresh hands to it.
 */
package unnamed;

/**
 * A cache of one kind of master data that the background refresh keeps current.
 */
public interface ClientTask {

    DataType getType();

    /**
     * Takes in the records of the cursor (all records, or those changed since the last refresh)
     * and closes it. Without wait the records may be read after the call returns; the cursor is
     * closed once they are.
     */
    void execute(DeviceIterator records, boolean wait) throws OperationException;
}
