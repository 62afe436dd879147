/*
 * Pairs a printer's device kind with its settings record; both are set once by the constructor and
 * stay final.
 */
package unnamed;

/**
 * A POS printer of a station: the kind of device and its settings (a row of table Device).
 */
public class PrinterDevice {

    private final PosType type;
    private final DataRecord config;

    public PrinterDevice(PosType type, DataRecord config) {
        this.type = type;
        this.config = config;
    }
}
