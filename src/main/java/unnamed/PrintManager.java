/*
 * Turns a template into text lines and sends them to the fiscal printer. printText swaps each
 * table header band for one rebuilt by spans, then renders all bands against the template's owner
 * data through TablePrinter. The result prints under the owner's report name, or under a fixed
 * heading when that name is missing or empty. A printer failure becomes a PrintFormatException,
 * and the progress is finished whatever happens.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Prints the graphic and text templates on the printer's text printout (a character 10 print
 * units wide): the bands bound to the template's data, the spans of its table headers one under
 * the other, under the template's title (uf_reportName).
 */
public class PrintManager {

    /** @param preview a text printout has no preview; it is printed either way */
    public void printGraphic(PrintTemplate template, SpanLookup lookup, boolean preview, CashierUser progress)
            throws PrintFormatException {
        printText(template, lookup, progress);
    }

    /** Prints the template and ends the progress. */
    public void printText(PrintTemplate template, SpanLookup lookup, CashierUser progress) throws PrintFormatException {
        try {
            List<PrintBand> bands = new ArrayList<>();
            for (PrintBand band : template.getBands()) {
                // Other bands pass through unchanged and keep their order.
                bands.add(band.getType() == BandType.TableHeader ? spans(band, lookup) : band);
            }
            List<String> lines = new ArrayList<>();
            TablePrinter.render(() -> bands.toArray(new PrintBand[0]), template.getOwner(), lines);
            String title = template.getOwner().fields.get("uf_reportName");
            MainApplication.getFiscalPrinter().printText(title == null || title.isEmpty() ? "Wydruk szablonu" : title,
                    lines);
        } catch (PrinterException ex) {
            throw new PrintFormatException(ex.getMessage(), ex);
        } finally {
            progress.finish();
        }
    }

    /** The header band with each text's spans on lines of their own. */
    private static PrintBand spans(PrintBand band, SpanLookup lookup) {
        // The span count is the most pipe-separated parts in any text element, at least 1;
        // "Net|Gross" and "VAT" give 2, and split with -1 counts "A|" as 2.
        int count = 1;
        for (PrintElement element : band.getElements()) {
            count = element.isLine() ? count : Math.max(count, element.getText().split("\\|", -1).length);
        }
        // The count is stored in the lookup first, because the loop below reads it back by band
        // name.
        lookup.setSpanCount(band.getName(), count);
        List<PrintElement> elements = new ArrayList<>();
        for (PrintElement element : band.getElements()) {
            for (int i = 0; i < (element.isLine() ? 0 : lookup.getSpanCount(band.getName())); i++) {
                // Span i of each text, taken from the lookup, sits i units below the element's y,
                // anchored left-top with the element's x, font, width and alignment.
                elements.add(ElementFactory.createText(lookup.getSpanText(band.getName(), 0, i, element.getText()),
                        new Point(element.getPoint().x, element.getPoint().y + i), Anchor.atLeftTop, element.font,
                        element.getWidth(), element.getAlignment()));
            }
            if (element.isLine()) {
                elements.add(element);
            }
        }
        return ElementFactory.createBand(band.getName(), elements.toArray(new PrintElement[0]), band.getHeight(),
                band.getType());
    }
}
