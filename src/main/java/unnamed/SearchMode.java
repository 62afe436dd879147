/*
 * A single-constant enum; NO is its only value.
 */
package unnamed;

/** How a product is searched: NO opens no search window, the code must match. */
public enum SearchMode {
    NO
}
