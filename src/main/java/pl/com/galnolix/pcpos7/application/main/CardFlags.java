/*
 * The two operator authentication levels.
 */
package pl.com.galnolix.pcpos7.application.main;

/** The authentication levels of the lane's operators: a cashier (one) and an administrator (two). */
public enum CardFlags {
    CUSTOMER_CARD_ONE, CUSTOMER_CARD_TWO
}
