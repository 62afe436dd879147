/*
 * Looks up a template by name. The three invoice names each give a new LineTemplate of the width
 * passed in, and any other name gives null, so callers need a null check.
 */
package unnamed;

import java.util.Set;

/**
 * The print templates of the documents by name: the VAT invoice's on A4 (InvoiceVat), on the 80 mm
 * roll (InvoiceVat80) and on the 57 mm roll (InvoiceVat57), each its lines on its paper's width.
 */
public class PrintTemplates {

    private static final Set<String> NAMES = Set.of("InvoiceVat", "InvoiceVat80", "InvoiceVat57");

    /**
     * The template of the name, or null when there is none.
     *
     * @param width the width of the layout on the paper, in print units
     */
    public PrintTemplate getTemplate(String name, int width) {
        return NAMES.contains(name) ? new LineTemplate(width) : null;
    }
}
