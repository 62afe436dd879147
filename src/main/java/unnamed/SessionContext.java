/*
 * The contract through which the document lists reach the stations and their criteria. The
 * receipt, fiscal and clearing lists each get their criteria from a separate method, all of the
 * same type.
 */
package unnamed;

/**
 * What the document lists take from the session: the stations and the criteria of each kind of
 * list.
 */
public interface SessionContext {

    PosRepository getPosRepository();

    /** The criteria of the receipt list; the list may change them. */
    ReceiptCriteria getReceiptCriteria();

    /** The criteria of the fiscal documents list. */
    ReceiptCriteria getFiscalCriteria();

    /** The criteria of the cash clearings list. */
    ReceiptCriteria getClearingCriteria();
}
