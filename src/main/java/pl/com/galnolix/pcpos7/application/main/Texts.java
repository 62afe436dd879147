/*
 * Holds the Polish text constants for the document list's column headers and buttons; the class
 * cannot be instantiated.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Labels of the document list columns and buttons.
 */
public final class Texts {

    public static final String DATE = "Data";
    public static final String OPERATORS = "Operator";
    public static final String POS = "Kasa";
    public static final String RECEIPT = "Paragon";
    public static final String CLIENT = "Klient";
    public static final String DOC_TYPE = "Typ dokumentu";
    public static final String POS_TYPE = "Typ stanowiska";
    public static final String TOTAL_MINUS = "Rabaty";
    public static final String TOTAL_BASE = "Wartość przed rabatem";
    public static final String TOTAL_BRUTTO = "Wartość brutto";
    public static final String TOTAL_PLUS = "Narzuty";
    public static final String DOC_TYPE_IMG = "Typ";
    /**
     * P and F are the one-letter forms for a receipt and an invoice, alongside the short header
     * DOC_TYPE_IMG.
     */
    public static final String RECEIPT_IMG = "P";
    public static final String INVOICE_IMG = "F";
    public static final String POSITIONS = "Pozycje";
    public static final String DOC_ID = "Id";
    public static final String PRINT = "Drukuj";

    /**
     * The constructor is private because the class only holds constants.
     */
    private Texts() {
    }
}
