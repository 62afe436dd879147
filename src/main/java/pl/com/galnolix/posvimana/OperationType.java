/*
 * Sale steps stored in an ErrorMessage's operation field; Unknown is VimanaException's default.
 */
package pl.com.galnolix.posvimana;

/** The step of the sale a failure happened in. */
public enum OperationType {
    Authorising, SellingItem, AddingTender, FiscalError, Unknown
}
