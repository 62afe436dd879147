package unnamed;

/**
 * The card result of a sale invoiced as it goes (SaleType.JakFakturaVAT), which the invoice keeps.
 */
public abstract class FakturaCardResult extends CardResult {
}
