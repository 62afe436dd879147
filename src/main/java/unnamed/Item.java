/*
 * Read-only view of a listed product: its code, name and retail price.
 */
package unnamed;

/** A product as an item table lists it. */
public interface Item {

    String getCode();

    String getName();

    /** The retail price. */
    CashbackAmount getPrice();
}
