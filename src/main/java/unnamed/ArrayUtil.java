/*
 * Static entry points to the sale documents, all reaching the station's database, settings and
 * printers through MainApplication. Factories build invoices, fiscal reports, receipts, printouts
 * and the currency and payment form lists. Two print methods turn a stored correction into output:
 * a receipt correction becomes plain text lines for the fiscal printer, and an invoice correction
 * fills a ReportOwner with fields and row tables for the A4 layout, printed once per copy. The
 * document services are a lambda that clears the holder mark of parked receipts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.pcpos7.application.main.SettingsStore;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Array helpers, and the factory of the sale documents: receipts, invoices, printouts, the fiscal
 * report and the editors' lists.
 */
public final class ArrayUtil {

    /**
     * No instances: every member is static.
     */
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
        // Each call builds a new repository on the database's current session.
        return new ProductRepository(MainApplication.getDatabase().getSession());
    }

    /** The services of the sale documents of the station's database. */
    public static Documents getInstance() {
        // The outer lambda is Documents (its one method getReservationService) and the inner one
        // is ReservationService.release, so each getReservationService call returns a new release
        // function that reads the session when it runs.
        return () -> reservation -> {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // The holder is matched by its toString text, so it must give the same text as when
            // the receipts were marked; only receipts still pending (IsPending = 1) lose the mark.
            params.add(DbUtil.param("Owner", reservation.toString()));
            DbUtil.execute(MainApplication.getDatabase().getSession(), "UPDATE Receipt SET PendingOwner = NULL WHERE"
                    + " IsPending = 1 AND PendingOwner = :Owner", params, "", false);
        };
    }

    public static FiscalReport createFiscalReport(FiscalPrinter printer) {
        return new FiscalReport(printer);
    }

    /** A new invoice to receipts, with the comments offered on it and whether one must be chosen. */
    public static Invoice createInvoice(String[] comments, boolean commentRequired) {
        return new Invoice(comments, commentRequired);
    }

    /**
     * The stored invoice of the record, issued at the station to the customer by the cashier, with
     * its payment form looked up among the payment forms.
     */
    public static Invoice createInvoice(CompositeReceipt stored, Customer customer, String posNumber,
            CashierClearing cashier, String number, ChangeSet issueDate, PaymentSource payments, ChangeSet dueDate,
            String[] comments, boolean commentRequired) {
        return new Invoice(stored, customer, posNumber, cashier, number, issueDate, payments, dueDate, comments,
                commentRequired);
    }

    /**
     * Prints the correction of a receipt (a refund to it) on the printer's text printout: the
     * receipt refunded, the customer, the lines taken back and the amount returned.
     */
    public static void printCorrection(OrderDocument correction, Customer customer, PrintContext context)
            throws PrintException, ConfigException {
        DataRecord record = correction.getRecord();
        List<String> lines = new ArrayList<>();
        lines.add("Do paragonu nr " + record.getString("BaseDocNumber") + " z dnia "
                + ChangeSetFactory.fromDate(record.getDate("BaseDocDate")).format("yyyy-MM-dd"));
        lines.add("Data: " + ChangeSetFactory.fromDate(record.getDate("Date")).format("yyyy-MM-dd"));
        if (customer != null) {
            // The NIP part is added only when the customer code is non-empty.
            lines.add("Klient: " + customer.getName() + (customer.getCode() == null || customer.getCode().isEmpty() ? ""
                    : ", NIP: " + customer.getCode()));
        }
        CashbackAmount total = Amount.ZERO;
        int lp = 1;
        // Lines are numbered from 1 and show quantity and line total negated, e.g. an item with
        // quantity -2, price 5.00 and total -10.00 prints as 2 x 5.00 = 10.00.
        for (Invoice.Item item : Invoice.readItems(correction.getId(), "")) {
            lines.add(lp++ + ". " + item.name + "  " + item.quantity.negate().format("0.###") + " x "
                    + item.price.format(2) + " = " + item.total.negate().format(2));
            total = total.add(item.total);
        }
        lines.add("Do zwrotu: " + total.format(2));
        lines.add("Kasjer: " + context.operator);
        // A PrinterException is rethrown as PrintException with the same message and cause, so
        // callers deal only with PrintException and ConfigException.
        try {
            MainApplication.getFiscalPrinter().printText("KOREKTA PARAGONU nr " + correction.getNumber(), lines);
        } catch (PrinterException e) {
            throw new PrintException(e.getMessage(), e);
        }
    }

    /**
     * Prints the correction of an invoice in the A4 correction layout (InvoiceFormat) on the document
     * printer: the shop, the invoice corrected, the buyer, the lines changed (the lines of the
     * correction, taken back), the change by VAT rate and what is returned, in figures and words.
     *
     * @throws ConfigException when the shop's data cannot be read
     */
    public static void printCorrectionInvoice(OrderDocument correction, PrintContext context)
            throws PrintException, ConfigException {
        DataRecord record = correction.getRecord();
        // Every field set on this holder below is seen by each copy printed at the end; only the
        // copy label changes between copies.
        ReportOwner data = new ReportOwner(InvoiceFormat.getInstance().getWidth(), 0, new String[0]);
        SettingsStore shop = MainApplication.getSettingsStore();
        // Only the shop name is required: a SettingsException reading it becomes ConfigException,
        // while address, phone, NIP, account and BDO fall back to empty text.
        try {
            data.setField("uf_ShopName", shop.getValue("Sklep", "Nazwa"));
        } catch (SettingsException e) {
            throw new ConfigException(e.getMessage(), e);
        }
        // trim removes only outer spaces, so with street, postal code and town all empty the field
        // is a lone comma.
        data.setField("uf_ShopAddress", (shop.getValueOrDefault("Sklep", "Ulica", "") + ", " + shop.getValueOrDefault("Sklep",
                "KodPocztowy", "") + " " + shop.getValueOrDefault("Sklep", "Miejscowosc", "")).trim());
        for (String[] field : new String[][] {{"uf_ShopPhone", "Telefon"}, {"uf_ShopNip", "NIP"},
            {"uf_ShopBankAccount", "Konto"}, {"uf_bdo", "BDO"}}) {
            data.setField(field[0], shop.getValueOrDefault("Sklep", field[1], ""));
        }
        data.setField("uf_DocNumber", correction.getNumber());
        data.setField("uf_DocDate", ChangeSetFactory.fromDate(record.getDate("Date")).format("yyyy-MM-dd"));
        data.setField("uf_DocDateOfSale", ChangeSetFactory.fromDate(record.getDate("BaseDocDate")).format("yyyy-MM-dd"));
        data.setField("uf_DocPosName", record.getString("PosNumber"));
        data.setField("uf_BaseDocNumber", record.getString("BaseDocNumber"));
        data.setField("uf_BaseDocDate", ChangeSetFactory.fromDate(record.getDate("BaseDocDate")).format("yyyy-MM-dd"));
        // Each contractor is looked up only when its id is non-null; the tax payer wins over the
        // customer for the payer fields, while the customer name comes from the buyer alone.
        Contractor payer = record.getValue("TaxPayerId") == null ? null : Contractor.findById(record.getId("TaxPayerId"));
        Contractor buyer = record.getValue("CustomerId") == null ? null : Contractor.findById(record.getId("CustomerId"));
        Contractor paying = payer != null ? payer : buyer;
        data.setField("uf_TaxPayerName", paying == null ? "" : paying.getName());
        data.setField("uf_TaxPayerAddress", paying == null ? "" : paying.getAddress());
        // The NIP: prefix is written only when a contractor was found.
        data.setField("uf_TaxPayerNip", paying == null ? "" : "NIP: " + paying.getTaxId());
        data.setField("uf_CustomerName", buyer == null ? "" : buyer.getName());
        data.addRow("ds_ShopNameA4", data.fields);
        // These two tables are registered with no rows, so the layout finds them empty.
        data.tables.put("ds_AdditionalTabA4", new ArrayList<>());
        data.tables.put("ds_PackageTable", new ArrayList<>());
        // LinkedHashMap keeps the VAT rates in the order they first appear among the lines, which
        // becomes the order of the VAT table rows.
        Map<String, CashbackAmount[]> rates = new LinkedHashMap<>();
        int lp = 1;
        for (Invoice.Item item : Invoice.readItems(correction.getId(), "")) {
            // Amounts are negated for the table, and a line's VAT is gross minus net: stored net
            // -100.00 and gross -123.00 show as 100.00, 123.00 and VAT 23.00.
            CashbackAmount net = item.getNet().negate();
            CashbackAmount gross = item.total.negate();
            // A negative rate prints as zw.; otherwise up to two decimals, so 23 prints as 23 and
            // 5.5 as 5.5.
            String rate = item.vatRate.isNegative() ? "zw." : item.vatRate.format("0.##");
            Map<String, String> line = new HashMap<>();
            line.put("if_LineLp", String.valueOf(lp++));
            line.put("if_LinePkwiu", "");
            line.put("if_LineProductName", item.name);
            line.put("if_LineUnitName", "szt.");
            line.put("if_LineQuantity", item.quantity.negate().format("0.###"));
            line.put("if_LinePriceBrt", item.price.format(2));
            line.put("if_LineAmountNet", net.format(2));
            line.put("if_LineVatRate", rate);
            line.put("if_LineAmountVat", gross.subtract(net).format(2));
            line.put("if_LineAmountBrt", gross.format(2));
            data.addRow("ds_ProductTable", line);
            // Each rate's array holds [net, gross] summed from the already negated line amounts.
            CashbackAmount[] sum = rates.computeIfAbsent(rate, r -> new CashbackAmount[] {Amount.ZERO, Amount.ZERO});
            sum[0] = sum[0].add(net);
            sum[1] = sum[1].add(gross);
        }
        CashbackAmount net = Amount.ZERO;
        CashbackAmount gross = Amount.ZERO;
        for (Map.Entry<String, CashbackAmount[]> rate : rates.entrySet()) {
            Map<String, String> line = new HashMap<>();
            line.put("if_VatRate", rate.getKey());
            line.put("if_VatNet", rate.getValue()[0].format(2));
            line.put("if_VatVat", rate.getValue()[1].subtract(rate.getValue()[0]).format(2));
            line.put("if_VatBrt", rate.getValue()[1].format(2));
            data.addRow("ds_VatTable", line);
            net = net.add(rate.getValue()[0]);
            gross = gross.add(rate.getValue()[1]);
        }
        // Each pair gets one value for both the lines sum and the VAT table sum; the suffix of the
        // first name picks net, gross minus net, or gross.
        for (String[] sum : new String[][] {{"uf_SumLinesNet", "uf_SumVatNet"}, {"uf_SumLinesVat", "uf_SumVatVat"},
            {"uf_SumLinesBrt", "uf_SumVatBrt"}}) {
            CashbackAmount value = sum[0].endsWith("Net") ? net : sum[0].endsWith("Vat") ? gross.subtract(net) : gross;
            data.setField(sum[0], value.format(2));
            data.setField(sum[1], value.format(2));
        }
        // The document totals negate the sums again, e.g. a table gross of 123.00 gives a total of
        // -123.00, and the amount in words is built from that same value.
        data.setField("uf_DocVatBasic", net.negate().format(2));
        data.setField("uf_DocVat", gross.subtract(net).negate().format(2));
        data.setField("uf_DocValueTotal", gross.negate().format(2));
        data.setField("uf_DocValueTotalVerbal", AmountWords.of(gross.negate()));
        data.setField("uf_DocRightCashierName", context.operator);
        data.setField("uf_DocRightPersonName", "");
        data.setField("uf_PageNumber", "1");
        data.setField("uf_PageCount", "1");
        InvoiceFormat layout = InvoiceFormat.getInstance();
        // The copy labels must have at least getCopyCount entries, or indexing them fails.
        for (int copy = 0; copy < layout.getCopyCount(); copy++) {
            data.setField("uf_CopyLabel", layout.getCopyLabels()[copy]);
            MainApplication.getDocumentPrinter().print(layout, data, "FAKTURA KORYGUJĄCA " + correction.getNumber());
        }
    }

    /** The stored document of the record (DocId, DocNumber), as another document refers to it. */
    public static OrderDocument toOrderDocument(DataRecord record) {
        return new OrderDocument(record);
    }

    /** @throws TableAccessException when the currencies cannot be read */
    public static CurrencyListModel createCurrencyList(PosDatabase.Table currencies) throws TableAccessException {
        // The table is loaded before it is wrapped, so a read failure surfaces as
        // TableAccessException before any model exists.
        currencies.load();
        return new CurrencyListModel(currencies);
    }

    /** @throws TableAccessException when the payment forms cannot be read */
    public static PaymentFormListModel createPaymentFormList(PosDatabase.Table paymentForms, boolean printSalesOrders,
            ICardPaymentServiceInfo[] cardServices, PaymentConfigurator[] configurators) throws TableAccessException {
        // As with currencies, the table is loaded first and a read failure stops before the model
        // is built.
        paymentForms.load();
        return new PaymentFormListModel(paymentForms);
    }

    /**
     * A new receipt with the sale's options in their order.
     *
     * @param events the receipt's event handler (sale, table, CRM or RTV)
     * @param priceGroup the price group the receipt's lines are sold at
     */
    public static Receipt createReceipt(boolean option1, boolean option2, boolean option3, boolean option4,
            boolean option5, boolean option6, boolean option7, Object events, boolean option8, boolean option9,
            boolean option10, CashbackAmount limit1, CashbackAmount limit2, boolean option11, boolean option12,
            boolean option13, boolean option14, boolean option15, boolean option16, boolean option17, boolean option18,
            PriceGroup priceGroup, int code, boolean option19) {
        // events must be a ReceiptCallback; any other object fails here with ClassCastException.
        Receipt receipt = new OrderReceipt((ReceiptCallback) events);
        receipt.setPriceGroup(priceGroup);
        return receipt;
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
        // The price group is taken from the application settings, not from the caller.
        receipt.setPriceGroup(AppConfig.getSettings().getPriceGroup());
        // Lines come from the stored record through the database's current session; a product that
        // no longer exists ends the call with SafeDocumentException.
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

    /** The reservations of receipts: the mark (PendingOwner) of the parked receipts a holder keeps. */
    public interface ReservationService {
        /**
         * The holder may be any object; the implementation from getInstance matches it by its text
         * form.
         */
        void release(Object reservation);
    }
}
