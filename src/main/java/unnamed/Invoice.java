package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pos72db.ReceiptPaymentRecord;

/**
 * An invoice issued to receipts (Receipt.Type 9): its recipient and payer, the receipts and their
 * lines (or lines picked by hand), the payments of the receipts, the payment form, dates and number.
 * Saved, it is a document of its own with its lines, linked to the receipts, and printed on the
 * printer's text printout. An invoice read back from the database (to be printed again or changed)
 * keeps its id and is saved over.
 */
public class Invoice {

    private final int type;
    private final String[] comments;
    private final boolean commentRequired;
    private final Numbering numbering = new Numbering();
    private final Options options = new Options();
    private final Password password = new Password();
    private final ContractorLookup client = new ContractorLookup();
    private final ContractorLookup payer = new ContractorLookup();
    /** The payer copyClientToPayer filled in; while it is the payer, none is chosen. */
    private Contractor copiedPayer = null;
    private final Deque<StoredReceipt> sources = new ArrayDeque<>();
    private final ReceiptSelection selection = new ReceiptSelection();
    private final List<Item> items = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private String comment = "";
    private String number = null;
    private ChangeSet date = ChangeSetFactory.now();
    private ChangeSet dueDate = null;
    private boolean duplicate = false;
    private boolean gastronomic = false;
    private DocumentId id = null;
    private DocumentId cashierId = null;
    private PaymentKind paymentForm = null;
    private CashbackAmount paidInCash = Amount.ZERO;
    private CashbackAmount change = Amount.ZERO;
    private String posNumber = String.valueOf(MainApplication.getPosNumber());

    /** A new invoice to receipts, with the comments offered on it. */
    Invoice(String[] comments, boolean commentRequired) {
        this(ReceiptType.INVOICE_FOR_CUSTUMER.getCode(), comments, commentRequired);
    }

    Invoice(int type, String[] comments, boolean commentRequired) {
        this.type = type;
        this.comments = comments;
        this.commentRequired = commentRequired;
    }

    /**
     * The stored invoice of the record (its type, InvoiceData and its lines), with the receipts it was
     * issued to as its base documents.
     */
    Invoice(CompositeReceipt stored, Customer customer, String posNumber, CashierClearing cashier, String number,
            ChangeSet issueDate, PaymentSource forms, ChangeSet dueDate, String[] comments, boolean commentRequired) {
        this(stored.getRecord().getInt("Type"), comments, commentRequired);
        DataRecord record = stored.getRecord();
        this.posNumber = posNumber;
        this.id = record.getId("DocId");
        this.number = number;
        this.date = issueDate;
        this.dueDate = dueDate;
        this.cashierId = cashier == null ? record.getId("operatorId") : cashier.getId();
        if (customer != null) {
            client.setRecord(Contractor.findById(customer.getId()));
        }
        if (record.getValue("TaxPayerId") != null) {
            payer.setRecord(Contractor.findById(record.getId("TaxPayerId")));
        }
        this.comment = record.getString("Comment") == null ? "" : record.getString("Comment");
        this.paidInCash = Amount.of(record.getDecimal("PaidInCash") == null ? BigDecimal.ZERO
                : record.getDecimal("PaidInCash"));
        this.gastronomic = record.getInteger("Gastronomic") != null && record.getInteger("Gastronomic") != 0;
        PaymentForm form = forms.getForm(record.getInteger("PaymentFormId"));
        this.paymentForm = form == null ? null : form.getKind();
        if (record.getString("LicensePlate") != null && !record.getString("LicensePlate").isEmpty()) {
            client.getVehicle().setLicensePlate(record.getString("LicensePlate"));
        }
        for (OrderDocument base : stored.getBaseDocuments()) {
            sources.add(StoredReceipt.load(base.getId(), MainApplication.getDatabase().getSession()));
        }
        items.addAll(readItems(id, ""));
        refresh();
    }

    // --- numbering and comment ---

    public InvoiceNumbering getNumbering() {
        return numbering;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isCommentRequired() {
        return commentRequired;
    }

    public String getComment() {
        return comment;
    }

    /** The comments offered on the invoice. */
    String[] getComments() {
        return comments;
    }

    // --- dates and printing options ---

    public void setDate(ChangeSet date) {
        this.date = date;
    }

    /** The date of the document: the day it is issued. */
    public ChangeSet getDocumentDate() {
        return date;
    }

    public ChangeSet getIssueDate() {
        return date;
    }

    /** Null when no due date is set. */
    public ChangeSet getDueDate() {
        return dueDate;
    }

    public void setDueDate(ChangeSet dueDate) {
        this.dueDate = dueDate;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    /** A gastronomic invoice prints one line of the service for each VAT rate instead of the products. */
    void setGastronomic(boolean gastronomic) {
        this.gastronomic = gastronomic;
    }

    boolean isGastronomic() {
        return gastronomic;
    }

    public Options getOptions() {
        return options;
    }

    // --- who issued it ---

    /** The operator who issued the invoice (the one logged in, for a new one). */
    public DocumentId getCashierId() {
        return cashierId != null ? cashierId
                : MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getId();
    }

    public Password getPassword() {
        return password;
    }

    // --- recipient and payer ---

    /** The recipient as a customer of the sale (id, tax id and name), or null without one. */
    public Customer getCustomerRecord() {
        Contractor record = client.getRecord();
        return record == null ? null : new Customer(PosCacheFactory.getInstance().toInt(record.getId()),
                record.getTaxId(), record.getName());
    }

    /** Makes the contractor the recipient; the payer, while none is chosen, follows it. */
    public void setCustomer(Contractor customer) {
        client.setRecord(customer);
        if (payer.isEmpty() || payer.getRecord() == copiedPayer) {
            copyClientToPayer();
        }
    }

    /** The recipient; the id is empty while none is chosen. */
    public DocumentId getClientId() {
        return client.isEmpty() ? PosCacheFactory.getInstance().emptyId() : client.getRecord().getId();
    }

    public ContractorLookup getClient() {
        return client;
    }

    public String getClientDescription() {
        return client.getDescription();
    }

    public ContractorLookup getPayer() {
        return payer;
    }

    public String getPayerDescription() {
        return payer.getDescription();
    }

    /** The payer becomes the one who pays for the recipient: its own payer, or the recipient. */
    public void copyClientToPayer() {
        Contractor recipient = client.getRecord();
        Contractor paying = recipient == null || recipient.getPayerId() == null ? null
                : Contractor.findById(recipient.getPayerId());
        payer.setRecord(paying != null ? paying : recipient);
        copiedPayer = payer.getRecord();
    }

    /** The car of the recipient, printed on a fuel station's invoice. */
    public Vehicle getVehicle() {
        return client.getVehicle();
    }

    // --- receipts and lines ---

    public Deque<StoredReceipt> getSourceReceipts() {
        return sources;
    }

    /** Adds the receipt with its lines and payments. */
    public void addReceipt(StoredReceipt receipt) {
        sources.add(receipt);
        items.addAll(readItems(receipt.getId(), null));
        refresh();
    }

    /** The lines become the ones given (e.g. of an open receipt, worked out again). */
    void setItems(List<Item> lines) {
        items.clear();
        items.addAll(lines);
    }

    /** Adds a line picked by hand: the product in the quantity, at its price and VAT rate. */
    void addItem(Product product, CashbackAmount quantity) {
        VatRate rate = product.getVatRate();
        items.add(new Item("", (int) product.getIdentifier().getValue(), product.getBarcode(), product.getName(),
                quantity, product.getPrice(), quantity.multiply(product.getPrice()).setScale(2),
                rate.isTaxFree() ? Amount.valueOf(-1) : rate.getRate()));
    }

    public ReceiptSelection getReceiptSelection() {
        return selection;
    }

    /** The numbers of the receipts, separated by commas. */
    public String getReceiptNumber() {
        StringBuilder numbers = new StringBuilder();
        for (StoredReceipt receipt : sources) {
            numbers.append(numbers.length() > 0 ? ", " : "").append(receipt.getNumber());
        }
        return numbers.toString();
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public int getItemCount() {
        return items.size();
    }

    public Item getItem(int index) throws ItemException {
        if (index < 0 || index >= items.size()) {
            throw new ItemException(ErrorCode.ITEM_NOT_FOUND);
        }
        return items.get(index);
    }

    /** Whether the discounts are settled: a stored invoice, or lines without a discount. */
    public boolean isDiscountLocked() {
        if (id != null) {
            return true;
        }
        for (Item item : items) {
            if (item.getDiscount().isNonZero()) {
                return false;
            }
        }
        return true;
    }

    /**
     * How the line shows its discount: 0 the price before the discount and the discount, 2 the
     * price after it (as the receipt sold it).
     *
     * @throws ItemException for another mode
     */
    public void setDiscount(int index, int mode) throws ItemException {
        if (mode != 0 && mode != 2) {
            throw new ItemException(ErrorCode.ITEM_DISCOUNT_VALUE_INCORRECT);
        }
        getItem(index).discountMode = mode;
    }

    // --- amounts and payments ---

    /** The gross total of the lines. */
    public CashbackAmount getInvoicedAmount() {
        CashbackAmount total = Amount.ZERO;
        for (Item item : items) {
            total = total.add(item.total);
        }
        return total;
    }

    public CashbackAmount getPaidInCash() {
        return paidInCash;
    }

    public void setPaidInCash(CashbackAmount amount) {
        this.paidInCash = amount;
    }

    /** The payment of a VAT invoice issued at the sale: the amount given with the form, and the change. */
    void setPayment(DocumentSource.Form form, DocumentSource.Currency currency, CashbackAmount amount,
            CashbackAmount change) {
        payments.clear();
        payments.add(new DocumentSource.Entry(form, currency, amount));
        this.change = change;
    }

    /** The payments of the receipts, by payment form. */
    public Payment[] getPayments() {
        return payments.toArray(new Payment[0]);
    }

    /** The payment forms an invoice without payments may take. */
    public PaymentForm[] getPaymentTypes() {
        return DocumentSource.loadForms(MainApplication.getDatabase().getSession()).toArray(new PaymentForm[0]);
    }

    /** Null when no form is chosen. */
    public PaymentKind getPaymentForm() {
        return paymentForm;
    }

    public void setPaymentForm(PaymentKind kind) {
        this.paymentForm = kind;
    }

    /** Reads the payments of the receipts again. */
    public void refresh() {
        payments.clear();
        List<DocumentSource.Form> forms = DocumentSource.loadForms(MainApplication.getDatabase().getSession());
        // the receipts' payments are counted in the default currency, which comes first
        DocumentSource.Currency currency = DocumentSource.loadCurrencies(MainApplication.getDatabase().getSession()).get(0);
        for (StoredReceipt receipt : sources) {
            DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT PaymentFormId,"
                    + " SUM(Value - COALESCE(Change, 0)) AS Paid FROM ReceiptPayment WHERE PosId = :PosId AND ReceiptId"
                    + " = :ReceiptId GROUP BY PaymentFormId ORDER BY PaymentFormId", key(receipt.getId()), null, false);
            try {
                while (rows.hasNext()) {
                    DataRecord row = rows.next();
                    for (DocumentSource.Form form : forms) {
                        if (form.getId().getValue() == row.getInt("PaymentFormId")) {
                            addPayment(form, currency, Amount.of(row.getDecimal("Paid")));
                        }
                    }
                }
            } finally {
                rows.close();
            }
        }
    }

    private void addPayment(DocumentSource.Form form, DocumentSource.Currency currency, CashbackAmount amount) {
        for (Payment payment : payments) {
            if (payment.getType() == form) {
                payment.setAmount(payment.getAmount().add(amount));
                return;
            }
        }
        payments.add(new DocumentSource.Entry(form, currency, amount));
    }

    /**
     * Prepares an invoice of the receipts handed over: the recipient of the receipts (the customer of
     * the first that has one) and the payment form of the largest payment.
     */
    public void prepare() {
        for (StoredReceipt receipt : sources) {
            DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT CustomerId FROM Receipt"
                    + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId", key(receipt.getId()), null, false);
            if (client.isEmpty() && row != null && row.getInteger("CustomerId") != null) {
                setCustomer(Contractor.findById(PosCacheFactory.getInstance().fromInt(row.getInteger("CustomerId"))));
            }
        }
        Payment largest = null;
        for (Payment payment : payments) {
            if (largest == null || payment.getAmount().compareTo(largest.getAmount()) > 0) {
                largest = payment;
            }
        }
        if (largest != null) {
            paymentForm = largest.getType().getKind();
        }
    }

    // --- saving and printing ---

    /**
     * Saves the invoice (a new one numbered before; a stored one over itself) with its lines and the
     * links to its receipts, then prints it.
     *
     * @param cashier the progress of the operator who issues it
     * @throws InvoiceException when it cannot be saved or printed
     */
    public void save(CashierUser cashier) {
        store();
        try {
            print(cashier, number, CustomerUtil.isVatPayer(getCustomerRecord(), date, AppConfig.getMainFrame()));
        } catch (PrintException e) {
            throw new InvoiceException(e.getMessage(), e);
        }
    }

    /**
     * Saves the invoice (a new one numbered before; a stored one over itself) with its lines and the
     * links to its receipts, in one transaction.
     *
     * @throws InvoiceException when it has no number or cannot be saved
     */
    void store() {
        if (number == null) {
            throw new InvoiceException("Faktura nie ma numeru");
        }
        DbSession session = MainApplication.getDatabase().getSession();
        DocumentId storedId = id;
        try {
            ReceiptDao.beginTransaction(session);
            store(session);
            ReceiptDao.commit(session);
        } catch (TransactionException | DbException | RecordException | DbConnectionException e) {
            ReceiptDao.rollback(session);
            id = storedId;
            throw new InvoiceException(e.getMessage(), e);
        }
    }

    private void store(DbSession session) throws RecordException, DbConnectionException {
        PosCache cache = PosCacheFactory.getInstance();
        int pos = MainApplication.getPosNumber();
        CashbackAmount net = Amount.ZERO;
        for (Item item : items) {
            net = net.add(item.getNet());
        }
        List<SqlParam> params = new ArrayList<>();
        params.add(DbUtil.param("Type", type));
        params.add(DbUtil.param("CustomerId", client.isEmpty() ? null : cache.toInt(client.getRecord().getId())));
        params.add(DbUtil.param("TaxPayerId", payer.isEmpty() ? null : cache.toInt(payer.getRecord().getId())));
        params.add(DbUtil.param("OperatorId", cache.toInt(getCashierId())));
        params.add(DbUtil.param("DocNr", number));
        params.add(DbUtil.param("OperationDate", date.toDate()));
        params.add(DbUtil.param("TotalBrutto", getInvoicedAmount().toBigDecimal()));
        params.add(DbUtil.param("TotalNetto", net.toBigDecimal()));
        params.add(DbUtil.param("Now", new Date()));
        if (id == null) {
            params.add(DbUtil.param("PosId", pos));
            // issued at the sale, it is of the cashier's open shift, as a receipt
            CashierContext.CashierShift shift = MainApplication.getCashierContext().getCurrentShift();
            params.add(DbUtil.param("ShiftId", type == ReceiptType.INVOICE_VAT.getCode() && shift.isOpen()
                    ? shift.getId() : null));
            int receiptId = DbUtil.execute(session, "INSERT INTO Receipt (PosId, Type, isActive, IsPending, CustomerId,"
                    + " TaxPayerId, OperatorId, DocNr, OperationDate, TotalBrutto, TotalNetto, TotalToPay, StoreId,"
                    + " ShiftId, Creation, LastUpdate) VALUES (:PosId, :Type, 1, 0, :CustomerId, :TaxPayerId, :OperatorId,"
                    + " :DocNr, :OperationDate, :TotalBrutto, :TotalNetto, :TotalBrutto, :PosId, :ShiftId, :Now, :Now)",
                    params, "", false);
            id = cache.fromParts(pos, receiptId);
            int ordinal = 0;
            for (Item item : items) {
                List<SqlParam> line = key(id);
                line.add(DbUtil.param("ProductId", item.productId));
                line.add(DbUtil.param("Ordinal", ordinal++));
                line.add(DbUtil.param("VatRate", item.vatRate.toBigDecimal()));
                line.add(DbUtil.param("Quantity", item.quantity.toBigDecimal()));
                line.add(DbUtil.param("Barcode", item.barcode));
                line.add(DbUtil.param("SellPrice", item.price.toBigDecimal()));
                line.add(DbUtil.param("TotalBrutto", item.total.toBigDecimal()));
                line.add(DbUtil.param("TotalNetto", item.getNet().toBigDecimal()));
                DbUtil.execute(session, "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Ordinal, VatRate, Quantity,"
                        + " Barcode, SellPrice, TotalBrutto, TotalNetto) VALUES (:PosId, :ReceiptId, :ProductId, :Ordinal,"
                        + " :VatRate, :Quantity, :Barcode, :SellPrice, :TotalBrutto, :TotalNetto)", line, "", false);
            }
            for (StoredReceipt receipt : sources) {
                List<SqlParam> link = key(id);
                int[] base = cache.split(receipt.getId());
                link.add(DbUtil.param("PosId2", base[0]));
                link.add(DbUtil.param("ReceiptId2", base[1]));
                DbUtil.execute(session, "INSERT INTO ReceiptToReceipt (PosId, ReceiptId, PosId2, ReceiptId2, Type)"
                        + " VALUES (:PosId, :ReceiptId, :PosId2, :ReceiptId2, 1)", link, "", false);
            }
            if (type == ReceiptType.INVOICE_VAT.getCode()) {
                // issued at the sale in place of the receipt: it keeps its payment, and its goods leave the stock
                for (Payment payment : payments) {
                    DocumentSource.Entry entry = (DocumentSource.Entry) payment;
                    ReceiptPaymentRecord row = new ReceiptPaymentRecord();
                    row.setPosId(pos);
                    row.setReceiptId(receiptId);
                    row.setCurrencyId((int) entry.getCurrency().getId().getValue());
                    row.setPaymentFormId((int) entry.getForm().getId().getValue());
                    row.setValue(entry.getValue());
                    row.setValueInCurrency(entry.getAmount());
                    row.setChange(change);
                    row.setChangeInCurrency(change);
                    row.setDescription("");
                    row.insert(session);
                }
                pl.com.galnolix.pos72db.StockService.applyDocument(id, "", cache.fromInt(pos), false, session, cache, "",
                        false, false);
            }
        } else {
            params.addAll(key(id));
            DbUtil.execute(session, "UPDATE Receipt SET CustomerId = :CustomerId, TaxPayerId = :TaxPayerId, OperatorId ="
                    + " :OperatorId, DocNr = :DocNr, LastUpdate = :Now WHERE PosId = :PosId AND ReceiptId = :ReceiptId",
                    params, "", false);
            DbUtil.execute(session, "DELETE FROM InvoiceData WHERE PosId = :PosId AND ReceiptId = :ReceiptId", key(id), "",
                    false);
        }
        List<SqlParam> data = key(id);
        data.add(DbUtil.param("PaymentFormId", paymentFormId()));
        data.add(DbUtil.param("PaymentToDate", dueDate == null ? null : dueDate.toDate()));
        data.add(DbUtil.param("PaidInCash", paidInCash.toBigDecimal()));
        data.add(DbUtil.param("Comment", comment));
        data.add(DbUtil.param("Gastronomic", gastronomic ? 1 : 0));
        data.add(DbUtil.param("LicensePlate", client.getVehicle().getLicensePlate()));
        DbUtil.execute(session, "INSERT INTO InvoiceData (PosId, ReceiptId, PaymentFormId, PaymentToDate, PaidInCash,"
                + " Comment, Gastronomic, LicensePlate) VALUES (:PosId, :ReceiptId, :PaymentFormId, :PaymentToDate,"
                + " :PaidInCash, :Comment, :Gastronomic, :LicensePlate)", data, "", false);
    }

    /** The active payment form of the chosen kind: the one the receipts were paid with first. */
    private Integer paymentFormId() {
        for (Payment payment : payments) {
            if (payment.getType().getKind() == paymentForm) {
                return (int) ((DocumentSource.Form) payment.getType()).getId().getValue();
            }
        }
        for (PaymentForm form : getPaymentTypes()) {
            if (form.getKind() == paymentForm) {
                return (int) ((DocumentSource.Form) form).getId().getValue();
            }
        }
        return null;
    }

    /**
     * Prints the invoice on the printer's text printout.
     *
     * @param progress the progress of the print, finished when it is done
     * @param vatPayer whether the recipient is an active VAT payer; the printout says when it is not
     */
    public void print(ProgressMonitor progress, String number, boolean vatPayer) throws PrintException {
        try {
            printout(number, vatPayer).print();
        } finally {
            if (progress != null) {
                progress.finish();
            }
        }
    }

    /** The printout of the invoice under the number. */
    InvoicePrintout printout(String number, boolean vatPayer) {
        String kind = type == ReceiptType.INVOICE_VAT.getCode() ? "FAKTURA VAT" : "FAKTURA VAT DO PARAGONU";
        InvoicePrintout printout = new InvoicePrintout(kind + " nr " + number, duplicate, date);
        printout.add("Kasa nr " + posNumber);
        printout.parties(client.getRecord(), payer.getRecord(), vatPayer);
        if (!sources.isEmpty()) {
            printout.add("Do paragonów: " + getReceiptNumber());
        }
        printout.items(items, gastronomic);
        String form = paymentForm == null ? "" : paymentForm.name();
        for (PaymentForm each : getPaymentTypes()) {
            if (each.getKind() == paymentForm) {
                form = each.getName();
                break;
            }
        }
        printout.payment(form, dueDate, paidInCash, getInvoicedAmount());
        printout.add(client.getVehicle().getLicensePlate().isEmpty() ? ""
                : "Nr rejestracyjny: " + client.getVehicle().getLicensePlate());
        printout.add(comment.isEmpty() ? "" : "Uwagi: " + comment);
        return printout;
    }

    /** Lets the receipts and lines go; the invoice is done with. */
    public void close() {
        sources.clear();
        items.clear();
        payments.clear();
    }

    // --- reading ---

    /** The key parameters (PosId, ReceiptId) of a document. */
    static List<SqlParam> key(DocumentId document) {
        List<SqlParam> params = new ArrayList<>();
        try {
            int[] parts = PosCacheFactory.getInstance().split(document);
            params.add(DbUtil.param("PosId", parts[0]));
            params.add(DbUtil.param("ReceiptId", parts[1]));
        } catch (RecordException e) {
            throw new DbException(e.getMessage(), e);
        }
        return params;
    }

    /**
     * The lines of a stored document, each with the number of the receipt it came from.
     *
     * @param receiptNumber the number to give the lines; null for the document's own
     */
    static List<Item> readItems(DocumentId document, String receiptNumber) {
        List<Item> lines = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT r.DocNr, ri.ProductId,"
                + " ri.Barcode, ri.Quantity, ri.VatRate, ri.TotalBrutto, COALESCE(e.RetailPriceBrutto, ri.SellPrice) AS"
                + " Price, t.Nazwa FROM ReceiptItem ri JOIN Receipt r ON r.PosId = ri.PosId AND r.ReceiptId ="
                + " ri.ReceiptId LEFT JOIN DocItemExt e ON e.PosId = ri.PosId AND e.ReceiptId = ri.ReceiptId AND"
                + " e.ReceiptItemId = ri.ReceiptItemId LEFT JOIN Towar t ON t.TowId = ri.ProductId WHERE ri.PosId ="
                + " :PosId AND ri.ReceiptId = :ReceiptId ORDER BY ri.Ordinal, ri.ReceiptItemId", key(document), null,
                false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                CashbackAmount quantity = Amount.of(row.getDecimal("Quantity"));
                CashbackAmount total = Amount.of(row.getDecimal("TotalBrutto"));
                CashbackAmount price = row.getDecimal("Price") == null || row.getDecimal("Price").signum() == 0
                        ? total.divide(quantity, 2) : Amount.of(row.getDecimal("Price"));
                lines.add(new Item(receiptNumber != null ? receiptNumber : row.getString("DocNr"),
                        row.getInteger("ProductId") == null ? 0 : row.getInteger("ProductId"), row.getString("Barcode"),
                        row.getString("Nazwa") == null ? row.getString("Barcode") : row.getString("Nazwa"), quantity,
                        price, total, Amount.of(row.getDecimal("VatRate"))));
            }
        } finally {
            rows.close();
        }
        return lines;
    }

    // --- the parts ---

    /** The numerator of the invoices: the next number, and the comments offered and chosen. */
    private final class Numbering implements InvoiceNumbering, PendingItems {

        @Override
        public PendingItems getPendingItems() {
            return this;
        }

        @Override
        public void setComment(String text) {
            comment = text == null ? "" : text.trim();
        }

        /** The next number of the invoices of the year, by the pattern of Numeracja dokumentów. */
        @Override
        public String nextNumber() {
            DbSession session = MainApplication.getDatabase().getSession();
            ChangeSet now = ChangeSetFactory.now();
            DocumentNumberData data = DocumentNumbers.create();
            try {
                int counter = pl.com.galnolix.pos72db.DocumentService.nextCounter(type,
                        ChangeSetFactory.of(now.getYear(), 1, 1), session, false, false);
                data.setCounter(counter);
                data.setSequence(counter);
            } catch (DbConnectionException e) {
                throw new InvoiceException(e.getMessage(), e);
            }
            data.setDate(now);
            data.setPosNumber(MainApplication.getPosNumber());
            data.setStoreNumber(MainApplication.getPosNumber());
            ReceiptType kind = type == ReceiptType.INVOICE_VAT.getCode() ? ReceiptType.INVOICE_VAT
                    : ReceiptType.INVOICE_FOR_CUSTUMER;
            return DocumentNumbers.format(MainApplication.getDatabase().getNumberPattern(kind), data);
        }

        /** The number of comments offered. */
        @Override
        public int count() {
            return comments.length;
        }

        @Override
        public String get(int index) {
            return comments[index];
        }
    }

    /** Options of the invoice. */
    public static class Options {

        /** [Invoice] PayerFromClient: the payer follows the recipient chosen. */
        public boolean isPayerFromClient() {
            return MainApplication.getParams().getBoolean("Invoice", "PayerFromClient", true);
        }
    }

    /** The password the invoice was issued under: an operator has one, so it is the operator's. */
    public class Password {

        public DocumentId getId() {
            return getCashierId();
        }
    }

    /** The receipt chosen for the invoice. */
    public class ReceiptSelection {

        /** Null while no receipt is chosen. */
        public StoredReceipt getReceipt() {
            return sources.peekLast();
        }
    }

    /** A line of the invoice: the product, quantity, unit price, gross total and VAT rate (below 0: free). */
    public static class Item {

        final String receiptNumber;
        final int productId;
        final String barcode;
        final String name;
        final CashbackAmount quantity;
        final CashbackAmount price;
        final CashbackAmount total;
        final CashbackAmount vatRate;
        int discountMode = 2;

        Item(String receiptNumber, int productId, String barcode, String name, CashbackAmount quantity,
                CashbackAmount price, CashbackAmount total, CashbackAmount vatRate) {
            this.receiptNumber = receiptNumber;
            this.productId = productId;
            this.barcode = barcode;
            this.name = name;
            this.quantity = quantity;
            this.price = price;
            this.total = total;
            this.vatRate = vatRate;
        }

        public String getReceiptNumber() {
            return receiptNumber;
        }

        /** What the discount took off the line: the quantity at the price less the total. */
        CashbackAmount getDiscount() {
            return quantity.multiply(price).setScale(2).subtract(total);
        }

        /** The net of the gross total at the VAT rate, to the grosz. */
        CashbackAmount getNet() {
            if (vatRate.isNegative()) {
                return total;
            }
            BigDecimal divisor = BigDecimal.ONE.add(vatRate.toBigDecimal().movePointLeft(2));
            return Amount.of(total.toBigDecimal().divide(divisor, 2, RoundingMode.HALF_UP));
        }
    }
}
