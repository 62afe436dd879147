/*
 * Builds a cash document in memory and stores it. create fills one currency entry with a
 * zero-amount line for each active cash payment form; callers then set the amounts and a comment.
 * save checks the total and the safe's state, maps the entries into a document record for
 * ReceiptDao, keeps the number it gets back and prints. getTotal, save and print all walk the same
 * entries in the same order and convert each amount with its currency's rate. getNumber stays
 * empty until save succeeds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A cash document (a cash in or out, a safe operation): an amount of each cash payment form in the
 * default currency, with a comment. Saved, it is stored through ReceiptDao as a document of its kind
 * in the shift of the operator, numbered with the pattern of its kind, and printed. A safe document
 * is kept in the safe's store ([Safe] StorageId): the safe is opened by its opening document and
 * closed by its closing one; the others need it open (SafeContent).
 */
public class SafeDocument {

    private final ReceiptType type;
    /**
     * create adds exactly one entry, the default currency; getTotal, save and print still walk the
     * whole list.
     */
    private final List<CurrencyEntry> currencies = new ArrayList<>();
    private String comment = "";
    /**
     * Empty until save stores the document and reads DocNumber back; print puts it on the first
     * line of the printout.
     */
    private String number = "";
    /** The store the document is kept in: the station's own, or the safe's for a safe document. */
    private int storage;

    SafeDocument(ReceiptType type) {
        this.type = type;
        // A safe document goes to the safe's configured store and any other kind to the store
        // numbered as this station. The three-argument create can still replace this choice
        // afterwards.
        storage = SafeContent.isSafeDocument(type) ? AppConfig.getSettings().getSafeStorageId()
                : MainApplication.getPosNumber();
    }

    /**
     * A new document of the kind kept in the store given.
     *
     * @throws SafeDocumentException when there is no active currency or cash payment form
     */
    public static SafeDocument create(ReceiptType type, DbSession session, int storage) throws SafeDocumentException {
        // Built as the two-argument create builds it, so the same checks and exception apply; only
        // then does the given store replace the one the constructor chose.
        SafeDocument document = create(type, session);
        document.storage = storage;
        return document;
    }

    /**
     * A new document of the kind: the default currency with the active cash payment forms, each
     * at zero.
     *
     * @throws SafeDocumentException when there is no active currency or cash payment form
     */
    public static SafeDocument create(ReceiptType type, DbSession session) throws SafeDocumentException {
        SafeDocument document = new SafeDocument(type);
        try {
            List<DocumentSource.Currency> active = DocumentSource.loadCurrencies(session);
            // The first currency loadCurrencies returns becomes the document's currency. An empty
            // list leaves it null, which the check below turns into an exception.
            CurrencyEntry entry = new CurrencyEntry(active.isEmpty() ? null : active.get(0));
            for (DocumentSource.Form form : DocumentSource.loadForms(session)) {
                // Only forms of kind CASH become lines, each starting at Amount.ZERO; all other
                // kinds of forms are skipped.
                if (form.getKind() == PaymentKind.CASH) {
                    entry.payments.add(new PaymentEntry(form));
                }
            }
            // Example: an active currency with only a card form leaves payments empty and throws,
            // so a created document always has at least one line to fill.
            if (entry.currency == null || entry.payments.isEmpty()) {
                throw new SafeDocumentException("Brak aktywnej waluty lub gotówkowej formy płatności");
            }
            document.currencies.add(entry);
        } catch (DbException e) {
            // A database failure becomes the document's own checked exception, with its message
            // and cause kept.
            throw new SafeDocumentException(e.getMessage(), e);
        }
        return document;
    }

    public ReceiptType getType() {
        return type;
    }

    public int getCurrencyCount() {
        return currencies.size();
    }

    public CurrencyEntry getCurrencyEntry(int index) {
        return currencies.get(index);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The sum of the amounts, in the default currency. */
    public CashbackAmount getTotal() {
        CashbackAmount total = Amount.ZERO;
        for (CurrencyEntry currency : currencies) {
            for (PaymentEntry payment : currency.payments) {
                // Each line is converted with its currency's rate and scaled to two decimals
                // before it is added, exactly as save does for each stored line. Example: cash
                // lines of 50.00 and 20.00 at rate 1 give 70.00.
                total = total.add(payment.amount.multiply(currency.currency.getRate()).setScale(2));
            }
        }
        return total;
    }

    /**
     * Stores the document in the shift of the operator logged in, and prints it.
     *
     * @throws SafeDocumentException when the total is not above zero, the safe is not open (closed,
     *         for an opening), or it cannot be stored
     */
    public void save() throws SafeDocumentException {
        // A total that is not positive is refused before the database is touched, e.g. when every
        // line was left at Amount.ZERO.
        if (!getTotal().isPositive()) {
            throw new SafeDocumentException("Kwota dokumentu musi być większa od zera");
        }
        // Checked before anything is written, against the store this document uses: per the
        // method's doc, an opening needs the safe closed and the other safe documents need it
        // open.
        SafeContent.checkState(MainApplication.getDatabase().getSession(), type, storage);
        PosCache cache = PosCacheFactory.getInstance();
        // The station's id, passed to ReceiptDao as both of its first two ids.
        DocumentId pos = cache.fromInt(MainApplication.getPosNumber());
        MutableDataRecord document = new MutableDataRecord();
        document.put("DocumentType", type.getCode());
        document.put("WarehouseId", cache.fromInt(storage));
        // An operator must be logged in; print later uses the same operator's name.
        document.put("OperatorId", MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getId());
        CashierContext.CashierShift shift = MainApplication.getCashierContext().getCurrentShift();
        // Outside an open shift the document is stored with no ShiftId.
        if (shift.isOpen()) {
            document.put("ShiftId", cache.fromInt(shift.getId()));
        }
        document.put("OperationDate", new Date());
        document.put("IssueDateTime", new Date());
        document.put("DeliveryDateTime", null);
        // A cash document carries no tax: gross, net and to-pay all equal the recomputed total,
        // and VAT is zero.
        document.put("TotalRetailBrutto", getTotal().toBigDecimal());
        document.put("TotalRetailNetto", getTotal().toBigDecimal());
        document.put("TotalRetailVat", Amount.ZERO.toBigDecimal());
        document.put("TotalToPay", getTotal().toBigDecimal());
        document.put("CustomerDocumentNumber", null);
        document.put("VatRateRetailInfo", new ArrayValue(ColumnType.STRUCT));
        document.put("Text1", comment);
        ArrayValue info = new ArrayValue(ColumnType.STRUCT);
        // One CurrencyInfo entry per currency, holding a PaymentForms line for every form. Zero
        // amounts are included here, although print leaves them out.
        for (CurrencyEntry currency : currencies) {
            ArrayValue forms = new ArrayValue(ColumnType.STRUCT);
            CashbackAmount total = Amount.ZERO;
            CashbackAmount totalInCurrency = Amount.ZERO;
            for (PaymentEntry payment : currency.payments) {
                MutableDataRecord form = new MutableDataRecord();
                form.put("PaymentFormId", cache.fromInt((int) payment.form.getId().getValue()));
                form.put("Type", 0);
                MutableDataRecord line = new MutableDataRecord();
                // Same conversion and scaling as getTotal, so the per-currency Total values add up
                // to TotalToPay. Example: 100.00 at rate 4.00 gives Value 400.00 and
                // ValueInCurrency 100.00.
                CashbackAmount value = payment.amount.multiply(currency.currency.getRate()).setScale(2);
                line.put("PaymentForm", form);
                line.put("Value", value.toBigDecimal());
                line.put("ValueInCurrency", payment.amount.toBigDecimal());
                line.put("Description", comment);
                forms.add(line);
                total = total.add(value);
                totalInCurrency = totalInCurrency.add(payment.amount);
            }
            MutableDataRecord id = new MutableDataRecord();
            id.put("CurrencyId", cache.fromInt((int) currency.currency.getId().getValue()));
            MutableDataRecord entry = new MutableDataRecord();
            entry.put("Currency", id);
            entry.put("CurrencyRate", currency.currency.getRate().toBigDecimal());
            entry.put("Total", total.toBigDecimal());
            entry.put("TotalInCurrency", totalInCurrency.toBigDecimal());
            entry.put("Change", Amount.ZERO.toBigDecimal());
            entry.put("ChangeInCurrency", Amount.ZERO.toBigDecimal());
            entry.put("PaymentForms", forms);
            info.add(entry);
        }
        document.put("CurrencyInfo", info);
        try {
            // The number pattern of the document's kind comes from the database; the DocNumber of
            // the stored record is kept for print and getNumber.
            DataRecord saved = ReceiptDao.saveDocument(document, pos, pos, MainApplication.getDatabase()
                    .getNumberPattern(type), MainApplication.getDatabase().getSession(), "", cache, 0, "", false,
                    MainApplication.getPosNumber(), true, false, null, MainApplication.getPosNumber(), false, false,
                    false);
            number = saved.getString("DocNumber");
        } catch (DocumentSaveException | TransactionException e) {
            throw new SafeDocumentException(e.getMessage(), e);
        }
        // Printing runs after the document is stored, so a printer failure throws from save even
        // though the document and its number already exist.
        print();
    }

    private void print() throws SafeDocumentException {
        List<String> lines = new ArrayList<>();
        lines.add("Nr " + number);
        lines.add("Kasjer: " + MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getUser(false)
                .getName());
        for (CurrencyEntry currency : currencies) {
            for (PaymentEntry payment : currency.payments) {
                // Lines left at zero are not printed; e.g. a document with only one form filled
                // prints only that form.
                if (payment.amount.isNonZero()) {
                    lines.add(payment.form.getName() + ": " + payment.amount.format(2) + " " + currency.currency.getCode());
                }
            }
        }
        if (!comment.isEmpty()) {
            lines.add(comment);
        }
        try {
            // Pay-in and pay-out have fixed titles; every other kind is titled with its
            // StockDocuments name in upper case.
            MainApplication.getFiscalPrinter().printText(type == ReceiptType.PAY_IN ? "WPŁATA" : type == ReceiptType.PAY_OUT
                    ? "WYPŁATA" : StockDocuments.name(type).toUpperCase(), lines);
        } catch (PrinterException e) {
            throw new SafeDocumentException(e.getMessage(), e);
        }
    }

    public String getNumber() {
        return number;
    }

    /** The payments of the document in one currency. */
    public static class CurrencyEntry {

        private final DocumentSource.Currency currency;
        /**
         * Filled only by create; callers reach the lines by index and change only their amounts.
         */
        private final List<PaymentEntry> payments = new ArrayList<>();

        CurrencyEntry(DocumentSource.Currency currency) {
            this.currency = currency;
        }

        public DocumentSource.Currency getCurrency() {
            return currency;
        }

        public int getPaymentCount() {
            return payments.size();
        }

        public PaymentEntry getPaymentEntry(int index) {
            return payments.get(index);
        }
    }

    /** The amount of one payment form. */
    public static class PaymentEntry {

        private final DocumentSource.Form form;
        /**
         * Starts at zero. setAmount replaces it, and nothing here checks its sign or scale before
         * getTotal and save use it.
         */
        private CashbackAmount amount = Amount.ZERO;

        PaymentEntry(DocumentSource.Form form) {
            this.form = form;
        }

        public DocumentSource.Form getPaymentForm() {
            return form;
        }

        public CashbackAmount getAmount() {
            return amount;
        }

        public void setAmount(CashbackAmount amount) {
            this.amount = amount;
        }
    }
}
