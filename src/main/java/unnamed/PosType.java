/*
 * The constant names are stored as text in the Type column of table Device.
 */
package unnamed;

/**
 * Kind of a POS station or device.
 */
public enum PosType {
    PosPrinter, LabelScale, PosAdminBackOffice, MinimarketBackOffice
}
