/*
 * Wraps one receipt and renders it as text for the fiscal printer. getTitle names the kind (RW, WZ
 * or PARAGON) with the document number and a copy mark. getLines lists each sold item and the
 * total, plus, for a petrol WZ only, the card and vehicle texts from the receipt's WZ_PETROL
 * extension. print sends both and finishes the progress.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The printout of a stored receipt (as a receipt, WZ or RW), printed again on the printer's text
 * printout: its lines, the total and the petrol data of a petrol WZ.
 */
public class PrintableDocument {

    private final Receipt receipt;

    public PrintableDocument(Receipt receipt) {
        this.receipt = receipt;
    }

    /** The petrol card text; empty when there is none. */
    public String getPetrolCard() {
        return receipt.getExtension(ReceiptPrintType.WZ_PETROL).getDescription();
    }

    /** The vehicle text; empty when there is none. */
    public String getPetrolVehicle() {
        return receipt.getExtension(ReceiptPrintType.WZ_PETROL).getNote();
    }

    /** The heading of the printout as the kind of document, e.g. "WZ nr WZ/1/2024". */
    public String getTitle(ReceiptPrintType type, boolean copy) {
        // Only RW and the two WZ kinds are named; RECEIPT and any other kind print as PARAGON.
        String kind = type == ReceiptPrintType.RW ? "RW" : type == ReceiptPrintType.WZ_STANDARD || type == ReceiptPrintType.WZ_PETROL
                ? "WZ" : "PARAGON";
        return kind + " nr " + receipt.getDocumentNumber() + (copy ? " (kopia)" : "");
    }

    /** The lines of the printout. */
    public List<String> getLines(ReceiptPrintType type) {
        List<String> lines = new ArrayList<>();
        for (ReceiptItem item : receipt.getSoldItems()) {
            // Each line reads name, quantity with up to three decimals, then price and line total
            // at two, e.g. "Milk 2 x 3.50 = 7.00".
            lines.add(item.getProduct().getName() + " " + item.getQuantityUnit().format("0.###") + " x "
                    + item.getPrice().format("0.00") + " = " + item.getTotalMin().format("0.00"));
        }
        lines.add("Razem: " + receipt.getTotal().format("0.00"));
        if (type == ReceiptPrintType.WZ_PETROL) {
            lines.add("Karta: " + getPetrolCard());
            lines.add("Pojazd: " + getPetrolVehicle());
        }
        return lines;
    }

    /**
     * Prints the document as the kind given; the progress, when given, ends with it.
     *
     * @param copy the printout is a copy of the document
     * @throws IllegalStateException when the printer refuses it
     */
    public void print(ProgressMonitor progress, ReceiptPrintType type, boolean copy, boolean confirm) {
        try {
            MainApplication.getFiscalPrinter().printText(getTitle(type, copy), getLines(type));
        } catch (PrinterException e) {
            // The checked printer failure is rethrown unchecked, so callers are not forced to
            // catch it.
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            // A null progress is allowed and simply skipped.
            if (progress != null) {
                progress.finish();
            }
        }
    }
}
