package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Array helpers, and the factory of the sale documents: receipts, invoices, printouts, the fiscal
 * report and the editors' lists. The documents belong to later issues and throw
 * UnsupportedOperationException("not joined yet").
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** Whether the array is null or has no elements. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** The database of the documents. */
    public static PosDatabase getDatabase() {
        return MainApplication.getDatabase();
    }

    /** The products the receipts sell. */
    public static ProductRepository getItemCatalog() {
        return new ProductRepository(MainApplication.getDatabase().getSession());
    }

    public static Documents getInstance() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static FiscalReport createFiscalReport(FiscalPrinter printer) {
        return new FiscalReport(printer);
    }

    public static Invoice createInvoice(String[] receiptNumbers, boolean print) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static Invoice createInvoice(CompositeReceipt receipts, Customer customer, String title, CashierClearing cashier,
            String comment, ChangeSet saleDate, PaymentSource payments, ChangeSet dueDate, String[] receiptNumbers,
            boolean print) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static Invoice createRefundInvoice(String[] receiptNumbers, boolean print) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void printCorrection(OrderDocument correction, Customer customer, PrintContext context)
            throws PrintException, ConfigException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void printCorrectionInvoice(OrderDocument correction, PrintContext context)
            throws PrintException, ConfigException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static OrderDocument toOrderDocument(DataRecord record) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** @throws TableAccessException when the currencies cannot be read */
    public static CurrencyListModel createCurrencyList(PosDatabase.Table currencies) throws TableAccessException {
        currencies.load();
        return new CurrencyListModel(currencies);
    }

    /** @throws TableAccessException when the payment forms cannot be read */
    public static PaymentFormListModel createPaymentFormList(PosDatabase.Table paymentForms, boolean printSalesOrders,
            ICardPaymentServiceInfo[] cardServices, PaymentConfigurator[] configurators) throws TableAccessException {
        paymentForms.load();
        return new PaymentFormListModel(paymentForms);
    }

    /**
     * A new receipt with the sale's options in their order.
     *
     * @param events the receipt's event handler (sale, table, CRM or RTV)
     */
    public static Receipt createReceipt(boolean option1, boolean option2, boolean option3, boolean option4,
            boolean option5, boolean option6, boolean option7, Object events, boolean option8, boolean option9,
            boolean option10, CashbackAmount limit1, CashbackAmount limit2, boolean option11, boolean option12,
            boolean option13, boolean option14, boolean option15, boolean option16, boolean option17, boolean option18,
            PriceGroup priceGroup, int code, boolean option19) {
        return new OrderReceipt((ReceiptCallback) events);
    }

    /**
     * The receipt of a stored receipt, with the options of a change of its payments: its lines, to
     * be paid again.
     *
     * @throws SafeDocumentException when a product of the receipt is gone
     */
    public static Receipt createReceipt(StoredReceipt stored, boolean option1, boolean option2, boolean option3,
            boolean option4, boolean option5, boolean option6, boolean option7, Object events, boolean option8,
            boolean option9, boolean option10, CashbackAmount limit1, CashbackAmount limit2, boolean option11,
            boolean option12, boolean option13, boolean option14, boolean option15, boolean option16, boolean option17,
            boolean option18, boolean option19, OptionFlag flag, int code) throws SafeDocumentException {
        Receipt receipt = new OrderReceipt((ReceiptCallback) events);
        receipt.importLines(stored.getRecord(), MainApplication.getDatabase().getSession());
        // it is paid again, not sold: the station has no open receipt for it
        MainApplication.getReceiptService().closed(receipt);
        return receipt;
    }

    /** The printout of the receipt (to print it again), with the printing options in their order. */
    public static PrintableDocument createPrintout(Receipt receipt, boolean option1, boolean option2, boolean option3,
            boolean option4, boolean option5, boolean option6, boolean option7, Object events, boolean option8,
            boolean option9, boolean option10, CashbackAmount limit1, CashbackAmount limit2, boolean option11,
            boolean option12, boolean option13, boolean option14, boolean option15, boolean option16, boolean option17,
            boolean option18, boolean option19, OptionFlag flag, int code) {
        return new PrintableDocument(receipt);
    }

    /** The services of the sale documents. */
    public interface Documents {
        ReservationService getReservationService();
    }

    /** The reservations of receipts (e.g. of a table's order). */
    public interface ReservationService {
        void release(Object reservation);
    }
}
