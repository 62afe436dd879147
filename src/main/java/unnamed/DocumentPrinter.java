/*
 * Turns templates into text lines and sends them to the fiscal printer's text printout. A
 * PrinterException is rethrown as PrintException with its message and cause.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Prints the cash movement printouts and the documents of print templates.
 */
public class DocumentPrinter {

    /**
     * Prints the cash movement by the template's definition, with who printed it and when.
     *
     * @param preview a text printout has no preview; it is printed either way
     * @throws PrintException when the printer refuses it
     */
    public void print(ReportTemplate template, CashMovementPrintData data, boolean preview, PrintContext context)
            throws PrintException {
        // The operator-and-time line is appended to the list the definition returns, so that list
        // must accept additions.
        List<String> lines = template.definition.lines(data);
        lines.add("Wydrukował: " + context.operator + " " + context.printed.format("yyyy-MM-dd HH:mm"));
        try {
            // The template's name serves as the printout title.
            MainApplication.getFiscalPrinter().printText(template.name, lines);
        } catch (PrinterException e) {
            throw new PrintException(e.getMessage(), e);
        }
    }

    /** The template of the name, of the lines of the definition. */
    public ReportTemplate loadReport(String name, ReportDefinitions.Definition definition) {
        // Only wraps the name and the definition; nothing is read or checked here.
        return new ReportTemplate(name, definition);
    }

    /** Prints the template's bands, bound to the data, on the printer's text printout under the title. */
    public void print(PrintTemplate template, ReportOwner data, String title) throws PrintException {
        List<String> lines = new ArrayList<>();
        // render fills a fresh list, which is then printed in one call under the given title.
        TablePrinter.render(template, data, lines);
        try {
            MainApplication.getFiscalPrinter().printText(title, lines);
        } catch (PrinterException e) {
            throw new PrintException(e.getMessage(), e);
        }
    }
}
