/*
 * Supplies the document lists' application services from MainApplication's database and document
 * store, and acts as its own SessionContext and PosRepository. Operators come through a
 * ValueSource whose lambda runs at each read. Stations come through getPosTable, which reads the
 * Device table into memory and adds this station as a printer when no row carries its POS number.
 * getDevices turns those rows into PosDevice objects, and each criteria factory hands out a fresh
 * ReceiptCriteria per call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * What the document lists take from the program: the operators (table Operator) they filter and
 * name documents by, the stations (table Device, and this station's printer when the table has no
 * device of it), the document store and new criteria for each kind of list.
 */
public class DocumentListServices implements MainApplication.AppServices, SessionContext, PosRepository {

    @Override
    public ValueSource getUsers() {
        return () -> {
            try {
                // The table is fetched when the ValueSource is read, not when getUsers is called,
                // so each read sees the current operators. A ConfigException is rethrown as
                // DbException with the same message and cause.
                return MainApplication.getDatabase().getOperators().getValueTable();
            } catch (ConfigException e) {
                throw new DbException(e.getMessage(), e);
            }
        };
    }

    @Override
    public MainApplication.DocumentStore getDocumentStore() {
        return MainApplication.getDocumentStore();
    }

    /** The devices as records of DeviceId, PosNumber, Type and Name. */
    @Override
    public MainApplication.PosTable getPosTable() {
        return all -> {
            List<DataRecord> devices = new ArrayList<>();
            boolean own = false;
            // All Device rows, ordered by PosNumber, are copied into memory. The database cursor
            // is closed in finally before the lambda returns, so the returned iterator holds no
            // database resources and its close has nothing to do.
            DeviceIterator cursor = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT DeviceId,"
                    + " PosNumber, Type, Name FROM Device ORDER BY PosNumber", DbUtil.newParams(), null, false);
            try {
                while (cursor.hasNext()) {
                    DataRecord device = cursor.next();
                    // The |= keeps own true once any row carries this station's POS number, so
                    // later rows cannot reset it.
                    own |= device.getInt("PosNumber") == MainApplication.getPosNumber();
                    devices.add(device);
                }
            } finally {
                cursor.close();
            }
            // Example: with this station's POS number 3 and rows for 1 and 2, a record with
            // DeviceId 0, PosNumber 3, Type PosPrinter and Name "3" is appended after the ordered
            // rows.
            if (!own) {
                MutableDataRecord station = new MutableDataRecord();
                station.put("DeviceId", 0);
                station.put("PosNumber", MainApplication.getPosNumber());
                station.put("Type", PosType.PosPrinter.name());
                station.put("Name", String.valueOf(MainApplication.getPosNumber()));
                devices.add(station);
            }
            java.util.Iterator<DataRecord> rows = devices.iterator();
            return new DeviceIterator() {
                @Override
                public boolean hasNext() {
                    return rows.hasNext();
                }

                @Override
                public DataRecord next() {
                    return rows.next();
                }

                @Override
                public void close() {
                }
            };
        };
    }

    @Override
    public ReceiptCriteria createReceiptCriteria() {
        // Each criteria method returns a new ReceiptCriteria, so callers never share criteria
        // state.
        return new ReceiptCriteria();
    }

    @Override
    public PosRepository getPosRepository() {
        // The same object serves as the PosRepository, so getDevices below backs it.
        return this;
    }

    @Override
    public List<PosDevice> getDevices(boolean all) throws PosDeviceException {
        // Builds one PosDevice per record of getPosTable, in its order. A DbException raised while
        // opening or reading is rethrown as PosDeviceException, keeping message and cause.
        List<PosDevice> devices = new ArrayList<>();
        try {
            DeviceIterator cursor = getPosTable().open(all);
            while (cursor.hasNext()) {
                devices.add(PosDeviceFactory.fromRecord(cursor.next()));
            }
        } catch (DbException e) {
            throw new PosDeviceException(e.getMessage(), e);
        }
        return devices;
    }

    @Override
    public ReceiptCriteria getReceiptCriteria() {
        return new ReceiptCriteria();
    }

    @Override
    public ReceiptCriteria getFiscalCriteria() {
        return new ReceiptCriteria();
    }

    @Override
    public ReceiptCriteria getClearingCriteria() {
        return new ReceiptCriteria();
    }
}
