package unnamed;

/**
 * The corner of a print element that its point gives.
 */
public enum Anchor {
    atLeftTop
}
