/*
 * Implements the card printer interface on the station's fiscal printer. Slips and day reports are
 * reduced to a title and lines and sent through printLines to the fiscal printer's printText.
 * freePrinter logs its text, refreshes the printer status and feeds paper. Printer exceptions are
 * rethrown as card printer exceptions.
 */
package unnamed;

import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Prints the card slips and card day reports as non-fiscal printouts of the station's fiscal
 * printer.
 */
public class CardSlipPrinter implements ICardPaymentPrinter {

    @Override
    public void freePrinter(boolean cut, boolean feed, String text) throws ECardPaymentPrinterException {
        // The text is only logged, and only when it is not empty; nothing of it is printed.
        if (!text.isEmpty()) {
            MainApplication.getLogger().log(Level.INFO, text);
        }
        // The printer status is refreshed before any feeding and also when no feed is asked for.
        MainApplication.getFiscalPrinter().refreshStatus();
        try {
            if (feed || cut) {
                // A cut feeds three lines and a plain feed one line; with neither flag set nothing
                // is fed.
                MainApplication.getFiscalPrinter().feedLines(cut ? 3 : 1);
            }
        } catch (PrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    @Override
    public void printCardPaymentReceipt(IEFTPrintableData data, PRINT_TYPE type, boolean copy)
            throws ECardPaymentPrinterException {
        // The lines depend on the print type and on whether this is the copy; the title is fixed.
        printLines("Potwierdzenie karty płatniczej", data.getLines(type, copy));
    }

    @Override
    public void printCardPaymentDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData data,
            REPORT_MODE mode) throws ECardPaymentPrinterException {
        printLines("Raport dobowy terminala kart płatniczych", data.getLines());
    }

    @Override
    public void printLines(String title, List<String> lines) throws ECardPaymentPrinterException {
        try {
            // Every printout goes to the fiscal printer's printText, and its failures become the
            // interface's exception type.
            MainApplication.getFiscalPrinter().printText(title, lines);
        } catch (PrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }
}
