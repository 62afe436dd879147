package unnamed;

/**
 * Prints the cash movement printouts.
 */
public class DocumentPrinter {

    public void print(ReportTemplate template, CashMovementPrintData data, boolean preview, PrintContext context) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ReportTemplate loadReport(String name, ReportDefinitions.Definition definition) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
