/*
 * Lists the kinds that documents are grouped into for lists and numbering counters.
 */
package pl.com.galnolix.pos72db;

/**
 * Kind of documents, for document lists and for the counters documents are numbered with.
 */
public enum DocumentKind {
    SALES,
    FISCAL_REPORTS,
    RECEIPTS,
    RECEIPT_STATEMENTS,
    DELIVERY_NOTES,
    INSPECTION_BOOK,
    STOCK_SUPPLIES,
    EXTERNAL_RELEASE
}
