/*
 * Turns print templates into plain text lines and sends them, under a report title, to the fiscal
 * printer in one call. print checks the operator, then renders the body and the optional footer
 * into one shared list before printing, so a refused print or a rendering failure sends nothing.
 * The template-level render decides which bands take part and which values they bind to. The
 * band-level render lays out each band's elements on a character grid keyed by height.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Prints the bands of report printouts as lines of text on the fiscal printer's text printout. A
 * character is 10 print units wide; the elements at one height of a band make one line. A text
 * element prints the value its name is bound to in the printout's data, or itself; a TableLine
 * band prints once for each row of the data; a horizontal line prints as dashes.
 */
public class TablePrinter {

    /**
     * Prints the body's bands, then the footer's.
     *
     * @param footer the printout under the body, or null when it has none
     *
     * @param preview a text printout has no preview; it is printed either way
     * @param user the operator who authorised the print; none refuses it
     */
    public void print(PrintTemplate body, PrintTemplate footer, boolean preview, CashierUser user)
            throws ReportPrintException {
        // Checked first, so nothing is rendered for a print without an operator.
        if (user == null) {
            throw new ReportPrintException("Wydruk nie został autoryzowany", null);
        }
        List<String> lines = new ArrayList<>();
        render(body, lines);
        if (footer != null) {
            render(footer, lines);
        }
        String title = body.getOwner().fields.getOrDefault("uf_reportName", "Raport");
        try {
            MainApplication.getFiscalPrinter().printText(title, lines);
        } catch (Exception ex) {
            throw new ReportPrintException(ex.getMessage(), ex);
        }
    }

    /**
     * The lines of the template's bands bound to its data. A table band named after a table of the
     * data takes that table's rows (and is left out, with its head and foot, when it has none); the
     * text printout is one page, so the heads of the following pages are left out.
     */
    static void render(PrintTemplate template, List<String> lines) {
        render(template, template.getOwner(), lines);
    }

    /** The lines of the template's bands bound to the data given. */
    static void render(PrintTemplate template, ReportOwner data, List<String> lines) {
        for (PrintBand band : template.getBands()) {
            List<Map<String, String>> table = data.tables.get(band.getName());
            // Page heads after the first page are always dropped. A band bound to an empty table
            // is dropped unless it is a Basic band or a page footer.
            if (band.getType() == BandType.NotFirstPageHeader || (table != null && table.isEmpty()
                    && band.getType() != BandType.Basic && band.getType() != BandType.PageFooter)) {
                continue;
            }
            if (band.getType() == BandType.TableLine) {
                // A TableLine band with no table of its name repeats over the data's general rows
                // instead.
                for (Map<String, String> row : table != null ? table : data.rows) {
                    render(band, row, lines);
                }
            } else {
                render(band, data.fields, lines);
            }
        }
    }

    private static void render(PrintBand band, Map<String, String> values, List<String> lines) {
        // Keyed by y, so lines come out top to bottom whatever order the elements are in.
        TreeMap<Integer, StringBuilder> rows = new TreeMap<>();
        for (PrintElement element : band.getElements()) {
            int chars = element.getWidth() / 10;
            if (!element.isLine()) {
                String text = values.getOrDefault(element.getText(), element.getText());
                // Print units become characters by integer division: an element at x 125 that is
                // 57 wide starts at column 12 and takes 5 characters.
                put(rows, element.getPoint().y, element.getPoint().x / 10, fit(text, chars, element.getAlignment()));
            } else if (element.getPoint().y == element.getEnd().y) {
                put(rows, element.getPoint().y, element.getPoint().x / 10, "-".repeat(Math.max(0, chars)));
            }
        }
        for (StringBuilder row : rows.values()) {
            lines.add(row.toString().stripTrailing());
        }
    }

    /** The text cut to the width, or padded to it by the alignment. */
    private static String fit(String text, int chars, Alignment alignment) {
        if (text.length() >= chars) {
            // Text that is too long is cut, so "abcdef" in 4 characters gives "abcd"; a negative
            // width gives an empty string.
            return text.substring(0, Math.max(0, chars));
        }
        String pad = " ".repeat(chars - text.length());
        // For "ab" in 5: Right gives "   ab", and Center puts the larger half of the 3 spaces
        // first, "  ab ". Any other alignment pads on the right.
        return alignment == Alignment.Right ? pad + text : alignment == Alignment.Center
                ? pad.substring(pad.length() / 2) + text + pad.substring(0, pad.length() / 2) : text + pad;
    }

    private static void put(TreeMap<Integer, StringBuilder> rows, int y, int column, String text) {
        StringBuilder row = rows.computeIfAbsent(y, key -> new StringBuilder());
        // The row is widened with spaces before the overwrite: "xy" at column 5 of "ab" gives "ab
        // xy". A later element that overlaps an earlier one overwrites it.
        while (row.length() < column + text.length()) {
            row.append(' ');
        }
        row.replace(column, column + text.length(), text);
    }
}
