/*
 * Shared, class-wide table of column captions that list builders read by index through caption;
 * setColumns may replace it beforehand. Both methods synchronize on the class, so a caption read
 * in another thread after setColumns sees the new array.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.Texts;

/**
 * The captions of the columns of the document list tables, set once before a list is built: the
 * date, operator, station, number, customer and type of a document, then its amounts. The lists
 * name their columns by their index here.
 */
final class ListColumnSetup {

    /**
     * These are indexes into the caption array. With the default captions, TOTAL_BRUTTO (9) is
     * Texts.TOTAL_BRUTTO and POSITIONS (14) is Texts.POSITIONS; after setColumns they point at
     * whatever lies at those positions.
     */
    static final int DATE = 0;
    static final int OPERATOR = 1;
    static final int POS = 2;
    static final int NUMBER = 3;
    static final int CLIENT = 4;
    static final int DOC_TYPE = 5;
    static final int TOTAL_BRUTTO = 9;
    static final int POSITIONS = 14;

    private static String[] captions = {Texts.DATE, Texts.OPERATORS, Texts.POS, Texts.RECEIPT, Texts.CLIENT,
        Texts.DOC_TYPE, Texts.POS_TYPE, Texts.TOTAL_MINUS, Texts.TOTAL_BASE, Texts.TOTAL_BRUTTO, Texts.TOTAL_PLUS,
        Texts.DOC_TYPE_IMG, Texts.RECEIPT_IMG, Texts.INVOICE_IMG, Texts.POSITIONS, Texts.DOC_ID};

    private ListColumnSetup() {
    }

    /** The captions in column order. */
    static synchronized void setColumns(String... captions) {
        // The array is copied, so later changes to the caller's array leave the captions
        // untouched.
        ListColumnSetup.captions = captions.clone();
    }

    static synchronized String caption(int index) {
        // An index past the array, such as 14 after setColumns with ten captions, throws
        // ArrayIndexOutOfBoundsException.
        return captions[index];
    }
}
