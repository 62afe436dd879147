package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Makes the POS devices, printers and printer settings.
 */
public final class PosDeviceFactory {

    private PosDeviceFactory() {
    }

    public static PosDevice fromRecord(DataRecord record) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static PrinterDevice createPrinter(DataRecord config, MainApplication.PrinterDrivers drivers, PosType type,
            AssortmentListModel assortments) throws PrinterDriverException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static PosDevice createDevice(DbSession devices, int posNumber, PosType type, ItemKinds kinds)
            throws DeviceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static PrinterSettings createPrinterSettings(DbSession devices) throws DeviceException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
