/*
 * Holds the two ordered lists of kinds the new-document dialog offers, and one table of display
 * names filled once in the static block. name looks a kind up in that table and falls back to the
 * enum constant's own name. nameOf goes the other way, from a numeric type code to a name, by
 * scanning the table. The table also names kinds that are in neither list, so lookups work for any
 * document kind, not just the ones offered.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * The kinds of documents the new-document dialog offers, with their names: the stock documents
 * (edited with their lines) and the safe documents (cash documents of the safe).
 */
public final class StockDocuments {

    /** The stock documents, in the order offered. */
    static final ReceiptType[] STOCK = {ReceiptType.EXTERNAL_DELIVERY, ReceiptType.INTERNAL_DELIVERY,
        ReceiptType.INTERNAL_DELIVERY_CORRECTION, ReceiptType.EXTERNAL_ISSUE, ReceiptType.INTERNAL_ISSUE,
        ReceiptType.DOMESTIC_RELEASE, ReceiptType.ZWROT_DO_DOSTAWCY, ReceiptType.WASTE, ReceiptType.RECLAMATION,
        ReceiptType.PRZESUNIECIE_TOAWRU_PRZECENIONEGO, ReceiptType.EXTERNAL_ORDER, ReceiptType.INTERNAL_ORDER,
        ReceiptType.INVENTORY};

    /** The safe documents, in the order offered. */
    static final ReceiptType[] SAFE = {ReceiptType.SAFE_OPEN, ReceiptType.SAFE_PAY_IN, ReceiptType.SAFE_PAY_OUT,
        ReceiptType.SAFE_ACCEPTATION, ReceiptType.SAFE_RELEASE, ReceiptType.SAFE_INVENTORY, ReceiptType.SAFE_CLOSE};

    /**
     * An EnumMap iterates in the enum's declaration order, not insertion order, so "the first
     * named one" in nameOf is the earliest-declared kind with that code.
     */
    private static final Map<ReceiptType, String> NAMES = new EnumMap<>(ReceiptType.class);

    static {
        NAMES.put(ReceiptType.RECEIPT, "Paragon");
        NAMES.put(ReceiptType.RECEIPT_REFUND, "Zwrot do paragonu");
        NAMES.put(ReceiptType.INVOICE_FOR_CUSTUMER, "Faktura do paragonu");
        NAMES.put(ReceiptType.INVOICE_VAT, "Faktura VAT");
        NAMES.put(ReceiptType.PAY_IN, "Wpłata");
        NAMES.put(ReceiptType.PAY_OUT, "Wypłata");
        NAMES.put(ReceiptType.EXTERNAL_DELIVERY, "Dostawa zewnętrzna");
        NAMES.put(ReceiptType.INTERNAL_DELIVERY, "Dostawa wewnętrzna");
        NAMES.put(ReceiptType.INTERNAL_DELIVERY_CORRECTION, "Rozbieżność z dostawy wewnętrznej");
        NAMES.put(ReceiptType.EXTERNAL_ISSUE, "Wydanie zewnętrzne");
        NAMES.put(ReceiptType.INTERNAL_ISSUE, "Wydanie wewnętrzne");
        NAMES.put(ReceiptType.DOMESTIC_RELEASE, "Rozchód wewnętrzny");
        NAMES.put(ReceiptType.ZWROT_DO_DOSTAWCY, "Zwrot do dostawcy");
        NAMES.put(ReceiptType.WASTE, "Strata");
        NAMES.put(ReceiptType.RECLAMATION, "Reklamacja");
        NAMES.put(ReceiptType.PRZESUNIECIE_TOAWRU_PRZECENIONEGO, "Przesunięcie towarów przecenionych");
        NAMES.put(ReceiptType.EXTERNAL_ORDER, "Zamówienie zewnętrzne");
        NAMES.put(ReceiptType.INTERNAL_ORDER, "Zamówienie wewnętrzne");
        NAMES.put(ReceiptType.INVENTORY, "Remanent");
        NAMES.put(ReceiptType.SAFE_OPEN, "Otwarcie sejfu");
        NAMES.put(ReceiptType.SAFE_CLOSE, "Zamknięcie sejfu");
        NAMES.put(ReceiptType.SAFE_PAY_IN, "Wpłata do sejfu");
        NAMES.put(ReceiptType.SAFE_PAY_OUT, "Wypłata z sejfu");
        NAMES.put(ReceiptType.SAFE_ACCEPTATION, "Przyjęcie do sejfu");
        NAMES.put(ReceiptType.SAFE_RELEASE, "Wydanie z sejfu");
        NAMES.put(ReceiptType.SAFE_INVENTORY, "Rozliczenie sejfu");
    }

    private StockDocuments() {
    }

    static String name(ReceiptType kind) {
        // A kind with no entry in NAMES still gets a label: its constant name, unchanged.
        return NAMES.containsKey(kind) ? NAMES.get(kind) : kind.name();
    }

    /** The name of the kind with the document type (the first named one), or the type's number. */
    public static String nameOf(int code) {
        // Scans only the named kinds, so a code that belongs only to an unnamed kind is not found
        // here.
        for (Map.Entry<ReceiptType, String> kind : NAMES.entrySet()) {
            if (kind.getKey().getCode() == code) {
                return kind.getValue();
            }
        }
        // An unmatched code comes back as its digits (42 gives "42"), so the caller always has
        // something to show.
        return String.valueOf(code);
    }
}
