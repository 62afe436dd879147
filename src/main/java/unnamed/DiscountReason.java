/*
 * The two outcomes DiscountReasonResolver picks between for a rule's code.
 */
package unnamed;

/**
 * What a loyalty rule gives: a discount, or a message for the cashier.
 */
public enum DiscountReason {
    Regula_Rabat, Regula_KomunikatDlaKasjera
}
