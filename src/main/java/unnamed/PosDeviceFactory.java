/*
 * Builds PosDevice, PrinterDevice and PrinterSettings objects for table Device, either from an
 * already read DataRecord or by querying a DbSession. fromRecord maps one row field for field.
 * createDevice looks up the row of one station and kind, and falls back to a device with id 0 when
 * there is none. createPrinterSettings keeps the printers of the running station. In createDevice
 * a database failure surfaces as DeviceException, with no retry.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Makes the POS devices, printers and printer settings.
 */
public final class PosDeviceFactory {

    /**
     * The private constructor keeps the class from being instantiated, since all its methods are
     * static.
     */
    private PosDeviceFactory() {
    }

    /** The device of a record of DeviceId, PosNumber, Type (a PosType name) and Name. */
    public static PosDevice fromRecord(DataRecord record) {
        // PosType.valueOf needs the Type column to hold a constant's exact name, e.g.
        // "LabelScale"; other text throws IllegalArgumentException and a null throws
        // NullPointerException.
        return new PosDevice(new RecordId(record.getInt("DeviceId")), record.getInt("PosNumber"),
                PosType.valueOf(record.getString("Type")), record.getString("Name"));
    }

    /** The printer of the kind with the settings (a Device row, empty for none). */
    public static PrinterDevice createPrinter(DataRecord config, MainApplication.PrinterDrivers drivers, PosType type,
            AssortmentListModel assortments) throws PrinterDriverException {
        return new PrinterDevice(type, config);
    }

    /**
     * The station's device of the kind, as table Device keeps it; a station without one gets a
     * device of the kind with no id.
     *
     * @throws DeviceException when the devices cannot be read
     */
    public static PosDevice createDevice(DbSession devices, int posNumber, PosType type, ItemKinds kinds)
            throws DeviceException {
        // The named parameters fill :PosNumber and :Type in the query; the kind is stored by its
        // enum name, the same text fromRecord turns back into a PosType.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosNumber", posNumber));
        params.add(DbUtil.param("Type", type.name()));
        try {
            DataRecord row = DbUtil.querySingle(devices,
                    "SELECT DeviceId, Name FROM Device WHERE PosNumber = :PosNumber AND Type = :Type", params, null, false);
            // With no row the result has RecordId 0 and the kind's name as its display name, e.g.
            // station 3 without a LabelScale row yields id 0, number 3, name "LabelScale". A found
            // row takes only DeviceId and Name from the table and keeps the passed posNumber and
            // type.
            return row == null ? new PosDevice(new RecordId(0), posNumber, type, type.name())
                    : new PosDevice(new RecordId(row.getInt("DeviceId")), posNumber, type, row.getString("Name"));
        } catch (DbException e) {
            // Only DbException is converted; its message is kept and the original is attached as
            // the cause.
            throw new DeviceException(e.getMessage(), e);
        }
    }

    /** The printers of the station, as table Device keeps them. */
    public static PrinterSettings createPrinterSettings(DbSession devices) throws DeviceException {
        // The filter uses MainApplication.getPosNumber(), so the result always follows the running
        // station rather than a number the caller passes in.
        return new PrinterSettings(PosDatabase.devices(devices).where("PosNumber", MainApplication.getPosNumber())
                .where("Type", PosType.PosPrinter.name()));
    }
}
