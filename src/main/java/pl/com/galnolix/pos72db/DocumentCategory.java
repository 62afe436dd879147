/*
 * Ties each category of document that createDocument can make to its document type and number
 * pattern.
 */
package pl.com.galnolix.pos72db;

/**
 * Category of a document created by DocumentService.createDocument: its document type and the
 * pattern of its number (see DocumentNumbers).
 */
public enum DocumentCategory {
    /** A formula (recipe): the product made and the ingredients used. */
    FORMULA(1020, "REC/{COUNTER}/{YYYY}");

    /**
     * Passed to nextCounter and stored as the Receipt Type, so documents of one category share one
     * counter per year.
     */
    private final int documentType;
    /**
     * Handed to DocumentNumbers.format together with the counter, the date and the POS number.
     */
    private final String numberPattern;

    DocumentCategory(int documentType, String numberPattern) {
        this.documentType = documentType;
        this.numberPattern = numberPattern;
    }

    int getDocumentType() {
        return documentType;
    }

    String getNumberPattern() {
        return numberPattern;
    }
}
