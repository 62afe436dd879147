package unnamed;

import java.util.List;

/**
 * The fiscal printer of the station, with its cash drawer output.
 */
public interface FiscalPrinter {

    /** Whether the printer lets more than one receipt be open at a time. */
    boolean isMultiReceiptAllowed();

    /** Reads the printer's status again. */
    void refreshStatus();

    /** Opens the cash drawer wired to the printer. */
    void openDrawer();

    /** Advances the paper by the given number of lines. */
    void feedLines(int lines) throws PrinterException;

    /** Prints the periodic fiscal report of the days from and to, full or short. */
    void printPeriodicReport(ChangeSet from, ChangeSet to, FiscalReportType type)
            throws PrinterException;

    /** Prints a non-fiscal printout (a report, a document): its title and lines. */
    void printText(String title, List<String> lines) throws PrinterException;
}
