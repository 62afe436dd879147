package unnamed;

/** Which lines a discount is for; NOT_DEFINED leaves it to the receipt. */
public enum DiscountScope {
    NOT_DEFINED
}
