/*
 * Static helpers that turn a PRINT_MODE into printer and container calls for one slip's data.
 */
package pl.com.galnolix.cardpayment;

/**
 * Prints card slips as the print mode of a service asks.
 */
public final class TCardPaymentTools {

    private TCardPaymentTools() {
    }

    /** A slip to be signed: the one the customer signs, or (copy) the one printed after it. */
    public static void print(ICardPaymentPrinter.PRINT_TYPE type, ICardPaymentPrinter printer,
            ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
        printer.printCardPaymentReceipt(data, type, copy);
    }

    /**
     * The slips of a finished operation: nothing for NONE, otherwise the customer's original, and
     * the shop's copy printed at once (ORIGINAL_AND_COPY) or kept in the container to be printed
     * later (ORIGINAL_AND_COLLECTED_COPY).
     */
    public static void print(ICardPaymentPrinter.PRINT_MODE mode, ICardPaymentPrinter.PRINT_TYPE type,
            ICardPaymentPrinter printer, ICardPaymentPrintContainer container,
            ICardPaymentPrinter.IEFTPrintableData data, ICardPaymentVisualEditorListener listener)
            throws ECardPaymentPrinterException {
        // NONE returns before the listener is touched, so no printing message appears.
        if (mode == ICardPaymentPrinter.PRINT_MODE.NONE) {
            return;
        }
        listener.setMessage("Drukowanie potwierdzenia...");
        // The original always prints first; if it throws, neither the copy nor the collected copy
        // is produced. ORIGINAL ends after this step.
        printer.printCardPaymentReceipt(data, type, false);
        if (mode == ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY) {
            printer.printCardPaymentReceipt(data, type, true);
        } else if (mode == ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COLLECTED_COPY) {
            // The copy's lines are rendered now, with copy set to true, and stored under a fixed
            // title to be printed later.
            container.add("Potwierdzenie karty płatniczej", data.getLines(type, true));
        }
    }
}
