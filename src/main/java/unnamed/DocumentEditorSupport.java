/*
 * Builds the printout's text lines from a stock document and hands them to the fiscal printer's
 * text printout, under a title made of the kind's name and the document number.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Support of the document editor: the printout of a stock document on the printer's text
 * printout (its kind and number, date and warehouse, each line, the total and the comment).
 */
public class DocumentEditorSupport {

    /** @throws PrinterException when the printer refuses the printout */
    public void print(StockDocument document) throws PrinterException {
        List<String> lines = new ArrayList<>();
        // The date is printed to the minute, year first.
        lines.add("Data: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(document.getDate()));
        lines.add("Magazyn: " + document.getWarehouse());
        for (StockDocument.Line line : document.getLines()) {
            // Each line reads code, name, quantity with up to three decimals, then unit price and
            // value with two, so 2.5 at 4.00 gives "2.5 x 4.00 = 10.00".
            lines.add(line.code + " " + line.name + " " + line.quantity.format("0.###") + " x " + line.price.format("0.00")
                    + " = " + line.getValue().format("0.00"));
        }
        lines.add("Razem: " + document.getTotal().format("0.00"));
        // An empty comment adds no line.
        if (!document.getComment().isEmpty()) {
            lines.add(document.getComment());
        }
        MainApplication.getFiscalPrinter().printText(StockDocuments.name(document.getKind()) + " " + document.getNumber(),
                lines);
    }
}
