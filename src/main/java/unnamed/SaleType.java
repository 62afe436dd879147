/*
 * Two constants for how a sale is documented, with no behavior of their own.
 */
package unnamed;

/** How a sale is documented: JakFakturaVAT, invoiced as it goes; Paragon, a receipt only. */
public enum SaleType {
    JakFakturaVAT, Paragon
}
