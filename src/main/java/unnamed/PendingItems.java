/*
 * Indexed read access to strings: count bounds the indexes that get accepts.
 */
package unnamed;

/**
 * The comments the invoice numerator offers on an invoice.
 */
public interface PendingItems {

    int count();

    String get(int index);
}
