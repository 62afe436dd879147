/*
 * Abstracts the slip printer. Card slips take a data object that renders its own lines for each
 * slip type and for original or copy, while day reports take lines already built by
 * TCardPaymentDailyReportData. PRINT_MODE is the policy TCardPaymentTools applies to decide how
 * many slips to print or collect. PRINT_TYPE picks the closing wording that
 * TEFTPrintableData.getLines adds, and printLines prints slips stored in an
 * ICardPaymentPrintContainer. Every printing call reports failure as ECardPaymentPrinterException.
 */
package pl.com.galnolix.cardpayment;

import java.util.List;

/**
 * The printer of card slips and card day reports.
 */
public interface ICardPaymentPrinter {

    /**
     * Which slips are printed: none, the customer's original, the original and the shop's copy, or
     * the original with the copy kept to be printed later (Kontrola, pending card receipts).
     */
    enum PRINT_MODE {
        NONE, ORIGINAL, ORIGINAL_AND_COPY, ORIGINAL_AND_COLLECTED_COPY
    }

    /** The kind of slip: confirmed by PIN, to be signed, declined, or not approved. */
    enum PRINT_TYPE {
        PIN, SIGNATURE, DECLINE, NON_APPROVAL
    }

    /** How a day report is printed. */
    enum REPORT_MODE {
        /**
         * The only mode defined, so it is the only value callers can pass to
         * printCardPaymentDailyReport.
         */
        UNKNOWN
    }

    /** The data of a card slip. */
    interface IEFTPrintableData {
        /** The lines of the slip of the kind, the original or the copy. */
        List<String> getLines(PRINT_TYPE type, boolean copy);
    }

    /**
     * Makes the printer ready for a card printout: reads its state, and with feed advances the
     * paper past what it printed before; text, when not empty, is written to the log as the reason.
     */
    void freePrinter(boolean cut, boolean feed, String text) throws ECardPaymentPrinterException;

    void printCardPaymentReceipt(IEFTPrintableData data, PRINT_TYPE type, boolean copy)
            throws ECardPaymentPrinterException;

    void printCardPaymentDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData data, REPORT_MODE mode)
            throws ECardPaymentPrinterException;

    /** Prints slips kept before, each under its title. */
    void printLines(String title, List<String> lines) throws ECardPaymentPrinterException;
}
