/*
 * Converts between document kinds and their numeric codes in both directions. The two switches
 * must list the same pairs, so that toCode(fromCode(c)) == c for every known code; e.g. 9 maps to
 * RECEIPTS, and RECEIPTS maps back to 9.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import pl.com.galnolix.pos72db.DocumentKind;

/**
 * Maps kind codes (DocumentService.toKindCode) to document kinds. The codes are the document types
 * the kinds list: 1 sales, 8 fiscal reports, 9 receipts, 12 receipt statements, 13 delivery notes,
 * 14 the inspection book, 15 stock supplies, 1015 external releases.
 */
public final class DocumentKindMapper {

    private DocumentKindMapper() {
    }

    /** @throws IllegalArgumentException for any other code */
    public static DocumentKind fromCode(int code) {
        // Any code outside the eight listed ones, e.g. 2 or 0, throws rather than returning null.
        switch (code) {
        case 1:
            return DocumentKind.SALES;
        case 8:
            return DocumentKind.FISCAL_REPORTS;
        case 9:
            return DocumentKind.RECEIPTS;
        case 12:
            return DocumentKind.RECEIPT_STATEMENTS;
        case 13:
            return DocumentKind.DELIVERY_NOTES;
        case 14:
            return DocumentKind.INSPECTION_BOOK;
        case 15:
            return DocumentKind.STOCK_SUPPLIES;
        case 1015:
            return DocumentKind.EXTERNAL_RELEASE;
        default:
            throw new IllegalArgumentException("Nieznany rodzaj dokumentu: " + code);
        }
    }

    /** The code of kind, the inverse of fromCode. */
    public static int toCode(DocumentKind kind) {
        // Switching on a null kind throws NullPointerException before any case is tried.
        switch (kind) {
        case SALES:
            return 1;
        case FISCAL_REPORTS:
            return 8;
        case RECEIPTS:
            return 9;
        case RECEIPT_STATEMENTS:
            return 12;
        case DELIVERY_NOTES:
            return 13;
        case INSPECTION_BOOK:
            return 14;
        case STOCK_SUPPLIES:
            return 15;
        case EXTERNAL_RELEASE:
            return 1015;
        // Reached only by a kind that none of the cases lists, such as a constant added to
        // DocumentKind without a code here.
        default:
            throw new IllegalArgumentException("Nieznany rodzaj dokumentu: " + kind);
        }
    }
}
