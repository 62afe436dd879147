/*
 * A closed set of Action constants with no fields or methods of their own, so code tells the menu
 * functions apart only by which constant it holds.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.Action;

/**
 * Frame functions of the document-list and promotion-report menus.
 */
public enum MenuActions implements Action {
    SALES_DOCUMENTS, FISCAL_REPORTS, RECEIPTS, RECEIPT_STATEMENTS, DELIVERY_NOTES, INSPECTION_BOOK,
    STOCK_SUPPLIES, PC_LOYALTY_PROMO_REPORT, MPLATFORM_PROMO_REPORT
}
