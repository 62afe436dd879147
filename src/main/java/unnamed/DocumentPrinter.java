package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Prints the cash movement printouts and the documents of print templates.
 */
public class DocumentPrinter {

    public void print(ReportTemplate template, CashMovementPrintData data, boolean preview, PrintContext context) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ReportTemplate loadReport(String name, ReportDefinitions.Definition definition) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Prints the template's bands, bound to the data, on the printer's text printout under the title. */
    public void print(PrintTemplate template, ReportOwner data, String title) throws PrintException {
        List<String> lines = new ArrayList<>();
        TablePrinter.render(template, data, lines);
        try {
            MainApplication.getFiscalPrinter().printText(title, lines);
        } catch (PrinterException e) {
            throw new PrintException(e.getMessage(), e);
        }
    }
}
