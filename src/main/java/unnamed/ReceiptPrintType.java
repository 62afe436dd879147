/*
 * Five print kinds as plain constants with no data or behaviour of their own.
 */
package unnamed;

/**
 * Kind of a sale document as printed: receipt, gastronomy receipt, release notes.
 */
public enum ReceiptPrintType {
    RECEIPT, RECEIPT_GASTRO, WZ_STANDARD, WZ_PETROL, RW
}
