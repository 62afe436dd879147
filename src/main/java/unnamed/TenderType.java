/*
 * Passed to TransactionEngine.tender to say which lane button was pressed; the set is fixed at
 * these six constants.
 */
package unnamed;

/**
 * The lane's tender buttons: Credit pays by card; Tender20 adds the customer's card, Tender21 pays
 * with a voucher, Tender22 gives a discount, Tender23 adds a coupon, Tender24 the buyer's tax id.
 */
public enum TenderType {
    Credit, Tender20, Tender21, Tender22, Tender23, Tender24
}
