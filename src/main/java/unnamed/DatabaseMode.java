/*
 * Enum of the database modes: four database constants and one licence feature, InvoiceForReceipt.
 */
package unnamed;

/**
 * How the program works with its databases; InvoiceForReceipt is also asked of the licence as a feature.
 */
public enum DatabaseMode {
    PCM72_DBSYNCH, PCM72_SINGLEDB, PREMIUM_DBSYNCH, PREMIUM_SINGLEDB, InvoiceForReceipt
}
