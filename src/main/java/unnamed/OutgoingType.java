/*
 * A plain enum with no fields or methods, so each message kind is told apart only by its constant
 * and name.
 */
package unnamed;

/** The kinds of the messages the program sends the self-checkout lane. */
public enum OutgoingType {
    DataNeeded, Totals, EndTransaction, TransactionVoided, ItemSold, ItemException, StartTransaction, Coupon,
    ItemVoided, ItemPriceChanged, ItemQuantityChanged, Event, Balance, Loan, Pickup, InitializationComplete, PosState,
    SignOn, SignOff, ValidateUserId, Heartbeat, LoyaltyCard, TenderAccepted, TenderException, TransactionSuspended,
    TransactionException
}
