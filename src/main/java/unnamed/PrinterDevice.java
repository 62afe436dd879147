package unnamed;

/**
 * The POS printer device of the station (device jobs).
 */
public class PrinterDevice {
}
