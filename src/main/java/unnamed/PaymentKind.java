/*
 * The kinds a payment form can be, used to pick card handling and panel rows.
 */
package unnamed;

/**
 * Kind of a payment form.
 */
public enum PaymentKind {
    CASH, CARD, CREDIT, MONEY_TRANSFER, COUPON, OTHER
}
