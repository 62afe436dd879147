/*
 * Two constants for how the open receipt is sold, with no behavior of their own.
 */
package unnamed;

/**
 * How the open receipt is sold: as a receipt (printed on the fiscal printer), or as a VAT invoice
 * issued instead of it.
 */
public enum SaleMode {
    JakParagon, JakFaktura
}
