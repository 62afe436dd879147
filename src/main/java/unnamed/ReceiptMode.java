/*
 * Names the three kinds a lane receipt can be.
 */
package unnamed;

/** What a lane receipt is: a sale, the return of packages, or the issue of a gift. */
public enum ReceiptMode {
    Sprzedaz, PrzyjecieOpakowan, WydaniePrezentu
}
