/*
 * The five screen languages; values() returns them in this order.
 */
package unnamed;

/** A language of the self-checkout lane's screens (the operator's and the customer's). */
public enum Language {
    POLISH, ENGLISH, GERMAN, ITALIAN, FRENCH
}
