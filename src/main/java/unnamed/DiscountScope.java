/*
 * Four choices of which receipt lines a discount reaches.
 */
package unnamed;

/**
 * Which lines a discount is for; NOT_DEFINED leaves it to the receipt, ALL every line, NONE no
 * line, BY_CARD_TYPE the lines the card's type gives it for.
 */
public enum DiscountScope {
    NOT_DEFINED, ALL, NONE, BY_CARD_TYPE
}
