package unnamed;

/**
 * Printer settings of the station's device connection (device jobs).
 */
public class PrinterSettings {
}
