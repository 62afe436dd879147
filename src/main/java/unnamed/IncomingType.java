/*
 * The message names the lane sends, as constants. valueOf throws IllegalArgumentException for a
 * name that is not listed, which is why the Unknown constant exists as a fallback.
 */
package unnamed;

/** The kinds of the messages the self-checkout lane sends the program; Unknown for any other name. */
public enum IncomingType {
    ChangeItemPrice, ChangeItemQuantity, Command, Balance, DataNeededReply, EnterTenderMode, ExitTenderMode,
    Heartbeat, Initialize, RequestTransaction, Item, Language, Loan, Pickup, RequestPosState, PrintReport, SignOn,
    SignOff, ShuttingDown, SuspendTransaction, Tender, ValidateUserId, VoidItem, VoidTransaction, DiscountApplied,
    Unknown
}
