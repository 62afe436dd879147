/*
 * Chooses between the normal and the gastronomic way of printing an invoice.
 */
package unnamed;

/**
 * How an invoice is printed.
 */
public enum InvoicePrintType {
    NORMAL, GASTRO
}
