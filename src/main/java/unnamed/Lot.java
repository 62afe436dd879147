/*
 * Read-only view of a lot: its record id and its quantity, typed as CashbackAmount.
 */
package unnamed;

/**
 * A lot of stock a sale line takes its quantity from.
 */
public interface Lot {

    RecordId getIdentifier();

    CashbackAmount getQuantity();
}
