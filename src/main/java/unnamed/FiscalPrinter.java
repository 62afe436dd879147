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

    /**
     * Starts a fiscal receipt.
     *
     * @throws PrinterException when a receipt is open already
     */
    void openReceipt() throws PrinterException;

    /**
     * A line of the open receipt: the name, quantity, unit price, value and the letter of its VAT
     * rate.
     *
     * @throws PrinterException without an open receipt, with a value not above zero or a letter the
     *         printer has no rate for
     */
    void printReceiptLine(String name, CashbackAmount quantity, CashbackAmount price, CashbackAmount value,
            String vatSymbol) throws PrinterException;

    /** A line of text of the open receipt (the buyer's tax id, the customer, the description). */
    void printInfoLine(String text) throws PrinterException;

    /** A payment of the open receipt. */
    void printPayment(String form, CashbackAmount value) throws PrinterException;

    /**
     * Ends the receipt; its lines count in the day's totals from now on.
     *
     * @throws PrinterException when the total differs from the lines' values or the payments do not
     *         cover it
     */
    void closeReceipt(String number, CashbackAmount total, CashbackAmount change) throws PrinterException;

    /** Whether the day's totals (since the last daily report) have sales. */
    boolean hasSales();

    /** Prints the daily fiscal report of the day's totals by VAT letter, and starts a new day. */
    void printDailyReport() throws PrinterException;

    /** Whether the last daily report was printed whole. */
    boolean isDailyReportDone();

    /** Prints a non-fiscal printout (a report, a document): its title and lines. */
    void printText(String title, List<String> lines) throws PrinterException;

    /** A receipt is open on the printer. */
    boolean isInTransaction() throws PrinterException;

    /** Whether the printer prints the coupons of loyalty systems. */
    boolean supportsCouponPrinting();

    /** Prints the coupon, tagged with the transaction's number; a failure is logged. */
    void printCoupon(Coupon coupon, String transaction);
}
