/*
 * Holds a sale in memory and turns it into a stored document, a fiscal printout, kitchen orders or
 * a parked copy. Lines enter only through addItem, which makes this the station's open receipt at
 * its first line and applies the customer rate. Voided lines stay in items, while totals, the VAT
 * split, the saved document and the printout all read getSoldItems. close runs store, print and
 * printLabels in that order, so the printout carries the saved number. park saves a pending copy
 * that fromPending restores with its transaction id, and deletePending removes that copy before
 * any later save or cancel.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PrintParams;
import pl.com.galnolix.pcpos7.application.main.Services;

/**
 * The open sale document: its lines (ReceiptItem, with their prices, discounts and VAT), its
 * payments, the customer, description and table it is for. It is kept in memory until it is
 * closed (saved through ReceiptDao and printed on the fiscal printer), parked (saved pending, to be
 * loaded again) or cancelled. While it has lines the station counts it as an open receipt.
 */
public class Receipt implements ReceiptDocument {

    /**
     * Random for each receipt; fromPending replaces it with the parked copy's ExternalId, so a
     * resumed receipt keeps the id its kitchen orders were stored under.
     */
    private UUID transactionUuid = UUID.randomUUID();
    private final ReceiptCallback events;
    private final List<ReceiptItem> items = new ArrayList<>();
    private final DocumentSource payments = new DocumentSource(this);
    private final Header header = new Header();
    private final CustomerData customerData = new CustomerData();
    private final Description description = new Description();
    /**
     * Filled lazily by getExtension, with one Section per print type; the same object is returned
     * on every call.
     */
    private final Map<ReceiptPrintType, Section> sections = new EnumMap<>(ReceiptPrintType.class);
    /**
     * -1 means no table; sendToKitchen prints a dash for it.
     */
    private int tableNumber = -1;
    private int tableIndex = -1;
    private boolean multiReceipt = false;
    /**
     * False after store or fromStored; addItem and setCustomerDiscount refuse a receipt that is
     * not open.
     */
    private boolean open = true;
    private String documentNumber = "";
    /**
     * Set by store or fromStored; while it is null, getInvoice loads nothing and returns null.
     */
    private DocumentId id = null;
    /**
     * The parked copy's id, set by park and fromPending; deletePending removes that copy and
     * clears the field, so at most one parked copy is tied to the receipt.
     */
    private DocumentId pendingId = null;
    private DocumentId orderId = null;
    private String reservation = "";
    /**
     * Nesting depth of beginUpdate calls; only the outermost begin and end suspend and resume the
     * lines.
     */
    private int updates = 0;
    private final Buyer buyer = new Buyer();
    /**
     * Set by store and finish, and never cleared.
     */
    private boolean finished = false;
    /**
     * Decides where addItem takes each line's base price from.
     */
    private PriceGroup priceGroup = PriceGroup.RETAIL;

    public Receipt(ReceiptCallback events) {
        this.events = events;
    }

    @Override
    public ReceiptType getType() {
        return ReceiptType.RECEIPT;
    }

    public UUID getTransactionUuid() {
        return transactionUuid;
    }

    /** The number the receipt got when it was saved; empty before. */
    public String getDocumentNumber() {
        return documentNumber;
    }

    /** The id of the saved receipt, or null before it is saved. */
    public DocumentId getId() {
        return id;
    }

    public Header getHeader() {
        return header;
    }

    public CustomerData getCustomerData() {
        return customerData;
    }

    public Description getDescription() {
        return description;
    }

    /** The section of the receipt kept for the type (the gastronomy data), made when first asked. */
    public Section getExtension(ReceiptPrintType type) {
        return sections.computeIfAbsent(type, t -> new Section());
    }

    public Section getSection(ReceiptPrintType type) {
        return getExtension(type);
    }

    public void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    public int getTableNumber() {
        return tableNumber;
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    public void setMultiReceipt(boolean multiReceipt) {
        this.multiReceipt = multiReceipt;
    }

    public boolean isMultiReceipt() {
        return multiReceipt;
    }

    /** Whether lines may still be added. */
    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    /** The reservation number; empty when nothing is reserved. */
    public String getReservation() {
        return reservation;
    }

    public DocumentSource getPayments() {
        return payments;
    }

    /** Null when no invoice was issued to the receipt. */
    public InvoiceRef getInvoice() {
        // Loads the stored receipt again on every call.
        return id == null ? null : StoredReceipt.load(id, MainApplication.getDatabase().getSession()).getInvoice();
    }

    /** The petrol data of the receipt (the card and vehicle of its petrol WZ); empty when there is none. */
    public String getPetrolInfo() {
        Section petrol = getExtension(ReceiptPrintType.WZ_PETROL);
        // Example: description "ABC 123" with an empty note gives "ABC 123"; trim drops the
        // joining space when either part is empty.
        return (petrol.getDescription() + " " + petrol.getNote()).trim();
    }

    // --- the lines ---

    public List<ReceiptItem> getItems() {
        // A read-only view of all lines, voided ones included; lines change only through addItem
        // and voidItem.
        return Collections.unmodifiableList(items);
    }

    /** The price group the receipt's lines are sold at (retail unless the receipt is created with another). */
    public void setPriceGroup(PriceGroup priceGroup) {
        this.priceGroup = priceGroup;
    }

    /**
     * Adds a line of the product: the quantity at the price (the product's own of the receipt's
     * price group when null). The first line makes the receipt an open one of the station.
     *
     * @throws ItemException when the receipt is closed to new lines
     */
    public ReceiptItem addItem(Product product, CashbackAmount quantity, CashbackAmount price) throws ItemException {
        if (!open) {
            // A receipt that is not open throws the ITEM_PRODUCT_NOT_SET code before anything
            // changes.
            throw new ItemException(ErrorCode.ITEM_PRODUCT_NOT_SET);
        }
        ReceiptItem item = new ReceiptItem(ItemKindResolver.toCode(product.getProductType()), PriceMode.DISCOUNT_IN_PRICE,
                this);
        // The retail group uses the product's own price; any other group asks the price service
        // for this product's id and rounds the result to 2 decimals.
        CashbackAmount own = priceGroup == PriceGroup.RETAIL ? product.getPrice() : Services.getPriceService()
                .price(MainApplication.getDatabase().getSession(), (int) product.getIdentifier().getValue(), priceGroup)
                .setScale(2);
        item.setProduct(product);
        item.setBasePrice(own);
        item.setQuantity(quantity);
        // A null price sells the line at its base price.
        item.setGrossPrice(price == null ? own : price);
        // Checked before the add, so only the very first line calls opened; voided lines still
        // count as lines here.
        if (items.isEmpty()) {
            MainApplication.getReceiptService().opened(this);
        }
        items.add(item);
        // New lines take the customer rate at once; with a zero rate, only a line that already has
        // a rate discount is touched.
        giveCustomerDiscount(item, customerDiscount);
        return item;
    }

    /** Voids the line: it stays on the receipt, marked, and counts no more. */
    public void voidItem(ReceiptItem item) {
        // Voided lines drop out of getSoldItems, and so out of every total, VAT split, saved
        // document and printout.
        item.setStorno(true);
    }

    /** The lines that count: not voided. */
    public List<ReceiptItem> getSoldItems() {
        // A new list on each call, in the order the lines were added.
        List<ReceiptItem> sold = new ArrayList<>();
        for (ReceiptItem item : items) {
            if (!item.isStorno()) {
                sold.add(item);
            }
        }
        return sold;
    }

    /** The total to pay: the lines after their discounts and markups. */
    public CashbackAmount getTotal() {
        CashbackAmount total = Amount.ZERO;
        for (ReceiptItem item : getSoldItems()) {
            // Sums each line's getTotalMin, its value after any discount or markup.
            total = total.add(item.getTotalMin());
        }
        return total;
    }

    /** Whether a line that counts is on the receipt. */
    public boolean hasItems() {
        // False when every line is voided, even though items is not empty.
        return !getSoldItems().isEmpty();
    }

    /** The lines' totals by VAT rate: net, VAT and gross of each rate; the VAT from the rate's gross. */
    public Map<VatRate, CashbackAmount[]> getVatTotals() {
        Map<Integer, VatRate> rates = new LinkedHashMap<>();
        Map<VatRate, CashbackAmount[]> totals = new LinkedHashMap<>();
        for (ReceiptItem item : getSoldItems()) {
            // Lines are grouped by rate id, so equal rates held in different objects share one
            // entry, keyed by the first line's rate. LinkedHashMap keeps the order in which rates
            // were first seen, which becomes the order of the saved VAT lines.
            VatRate rate = rates.computeIfAbsent(item.getVatRate().getId(), k -> item.getVatRate());
            CashbackAmount[] sum = totals.computeIfAbsent(rate, k -> new CashbackAmount[] {Amount.ZERO, Amount.ZERO,
                Amount.ZERO});
            // VAT is worked out again from the rate's running gross after each line instead of
            // being summed per line, so per-line rounding does not add up. Net is gross minus VAT,
            // so the three always balance.
            sum[2] = sum[2].add(item.getTotalMin());
            sum[1] = rate.vatFromGross(sum[2]);
            sum[0] = sum[2].subtract(sum[1]);
        }
        return totals;
    }

    /** Holds back the recalculation of the lines until endUpdate. */
    public void beginUpdate() {
        // Post-increment: only the call that finds the depth at 0 suspends the lines. Lines added
        // after that call are not suspended.
        if (updates++ == 0) {
            for (ReceiptItem item : items) {
                item.setUpdatesSuspended(true);
            }
        }
    }

    public void endUpdate() {
        // Only the call that brings the depth back to 0 resumes the lines.
        if (--updates == 0) {
            for (ReceiptItem item : items) {
                item.setUpdatesSuspended(false);
            }
        }
    }

    /**
     * Cancels the receipt: its lines are dropped and it is no longer the station's open receipt; a
     * parked receipt is deleted.
     *
     * @param byOperator the cancel was asked for by the operator (not by an error)
     */
    public void cancel(boolean byOperator, String reason) throws SafeDocumentException {
        // Lines and payments are cleared first. If deleting the parked copy then fails, the
        // receipt is empty but the station still counts it, because closed is not reached.
        items.clear();
        payments.clear();
        deletePending();
        MainApplication.getReceiptService().closed(this);
    }

    // --- closing, parking, loading ---

    /**
     * Closes the paid receipt: saves it through ReceiptDao, numbered with the receipt pattern of
     * the numbering, and prints it on the fiscal printer. It is then no longer open.
     *
     * @throws SafeDocumentException when the payments do not cover the total, or saving fails
     * @throws PrinterException when the printer refuses the receipt (it stays saved)
     */
    public void close(Operator cashier) throws SafeDocumentException, PrinterException {
        // store must come first, because it gives the document number that the printout closes
        // with. A printer failure leaves the receipt saved and closed, and skips the labels.
        store(cashier);
        print(MainApplication.getFiscalPrinter());
        printLabels(new PrintParams(MainApplication.getSettingsStore()), MainApplication.getFiscalPrinter());
    }

    /** Saves the paid receipt, numbered, as close does, without printing it. */
    void store(Operator cashier) throws SafeDocumentException {
        // Only a positive amount left is refused; an exact payment, or one that leaves change,
        // passes.
        if (payments.getAmountLeft().isPositive()) {
            throw new SafeDocumentException("Płatności nie pokrywają wartości paragonu");
        }
        // the parked copy goes first: the receipt is saved under its transaction anew
        deletePending();
        // pending 0 makes a final, numbered save.
        DataRecord saved = save(cashier, 0);
        id = saved.getId("DocId");
        documentNumber = saved.getString("DocNumber");
        // From here on, addItem refuses new lines.
        open = false;
        finished = true;
        MainApplication.getReceiptService().closed(this);
    }

    /** Parks the receipt: it is saved pending, to be loaded again, and leaves the screen. */
    public void park(Operator cashier) throws SafeDocumentException {
        // Removing the earlier parked copy first means that parking twice leaves a single copy,
        // under the new id.
        deletePending();
        // pending 1 makes a parked save under the cashier's user name. The receipt itself stays
        // open with its lines; only the station stops counting it.
        DataRecord saved = save(cashier, 1);
        pendingId = saved.getId("DocId");
        MainApplication.getReceiptService().closed(this);
    }

    /** A parked receipt taken back: its lines from the stored one, which is deleted when this closes. */
    static Receipt fromPending(DocumentId pendingId, DataRecord stored, ReceiptCallback events, DbSession session)
            throws SafeDocumentException {
        // The lines go in through addItem, so the first one makes this the station's open receipt.
        Receipt receipt = new OrderReceipt(events);
        // Base prices follow the price group now in the settings; the lines still sell at their
        // stored gross prices.
        receipt.setPriceGroup(AppConfig.getSettings().getPriceGroup());
        receipt.importLines(stored, session);
        // Set after the import; the parked copy is then deleted at the next store, park or cancel.
        receipt.pendingId = pendingId;
        // Each field is used only when present and not null; otherwise the random uuid and the
        // empty cashier id stay.
        if (stored.has("ExternalId") && stored.getString("ExternalId") != null) {
            receipt.transactionUuid = UUID.fromString(stored.getString("ExternalId"));
        }
        if (stored.has("OperatorId") && stored.getValue("OperatorId") != null) {
            receipt.header.setCashier(stored.getId("OperatorId"));
        }
        return receipt;
    }

    /** Adds the lines of a stored document, each at its price and with its discount or markup. */
    void importLines(DataRecord stored, DbSession session) throws SafeDocumentException {
        ProductRepository products = new ProductRepository(session);
        try {
            RecordArray lines = stored.getArray("DocItems");
            for (int i = 0; i < lines.size(); i++) {
                DataRecord line = (DataRecord) lines.get(i);
                // The first product with the barcode is used. If none is found the import stops,
                // and the lines added before it stay on the receipt.
                Product[] found = products.findByCode(line.getString("Barcode"));
                if (found.length == 0) {
                    throw new SafeDocumentException("Brak towaru " + line.getString("Barcode"));
                }
                CashbackAmount quantity = Amount.of(line.getDecimal("CorrectedDeliveryQuantity"));
                ReceiptItem item = addItem(found[0], quantity, Amount.of(line.getDecimal("RetailPriceBrutto")));
                BigDecimal total = line.getDecimal("CorrectedTotalRetailBrutto");
                // Discount is the line's computed total minus the stored total. Example: 3 x 10.00
                // gives 30.00; a stored 27.00 gives a value discount of 3.00, while a stored 31.50
                // gives -1.50 and so a markup of 1.50. Equal totals give no discount.
                CashbackAmount discount = item.getTotalMin().subtract(Amount.of(total));
                if (discount.isNonZero()) {
                    item.setDiscount(discount.isPositive() ? DiscountType.VALUE : DiscountType.MARKUP_VALUE,
                            discount.isPositive() ? discount : discount.negate());
                }
            }
        } catch (ItemException | DbException | MissingFieldException e) {
            // Line, database and field failures reach the caller as SafeDocumentException with the
            // same message.
            throw new SafeDocumentException(e.getMessage(), e);
        }
    }

    /** Ties the receipt to the customer order it realises. */
    void setOrderId(DocumentId orderId) {
        this.orderId = orderId;
    }

    private void deletePending() throws SafeDocumentException {
        if (pendingId != null) {
            try {
                // Removes the document through ReceiptDao, then its row in the Receipt table,
                // found by the two numbers split from the id.
                ReceiptDao.deleteDocumentData(pendingId, getType().getCode(), MainApplication.getDatabase().getSession(),
                        PosCacheFactory.getInstance());
                ArrayList<SqlParam> params = DbUtil.newParams();
                int[] key = PosCacheFactory.getInstance().split(pendingId);
                params.add(DbUtil.param("PosId", key[0]));
                params.add(DbUtil.param("ReceiptId", key[1]));
                DbUtil.execute(MainApplication.getDatabase().getSession(),
                        "DELETE FROM Receipt WHERE PosId = :PosId AND ReceiptId = :ReceiptId", params, "", false);
            } catch (DbException | RecordException e) {
                throw new SafeDocumentException(e.getMessage(), e);
            }
            // Cleared only after both deletes succeed, so after a failure a later call tries
            // again.
            pendingId = null;
        }
    }

    /**
     * Saves the receipt as a document of ReceiptDao, its goods out of the stock; pending 1 keeps it
     * parked and unnumbered, the stock as it is.
     */
    private DataRecord save(Operator cashier, int pending) throws SafeDocumentException {
        PosCache cache = PosCacheFactory.getInstance();
        // The station's number serves as both location arguments of the save.
        DocumentId pos = cache.fromInt(MainApplication.getPosNumber());
        try {
            // Only the user name (parked saves) and the flag after the empty string (final saves)
            // depend on pending; every other argument is the same for every save.
            return ReceiptDao.saveDocument(toDocument(cashier), pos, pos, MainApplication.getDatabase().getNumberPattern(getType()), MainApplication.getDatabase()
                    .getSession(), pending == 1 ? cashier.getUser(false).getName() : "", cache, pending, "", pending == 0,
                    MainApplication.getPosNumber(), true, false, null, MainApplication.getPosNumber(), false, false,
                    false);
        } catch (DocumentSaveException | TransactionException e) {
            throw new SafeDocumentException(e.getMessage(), e);
        }
    }

    /** The receipt as a document of ReceiptDao: header, lines, VAT totals and payments. */
    DataRecord toDocument(Operator cashier) {
        PosCache cache = PosCacheFactory.getInstance();
        MutableDataRecord document = new MutableDataRecord();
        // fromPending reads this back to restore the transaction id.
        document.put("ExternalId", transactionUuid.toString());
        CashbackAmount total = getTotal();
        CashbackAmount net = Amount.ZERO;
        ArrayValue vat = new ArrayValue(ColumnType.STRUCT);
        for (Map.Entry<VatRate, CashbackAmount[]> rate : getVatTotals().entrySet()) {
            MutableDataRecord line = new MutableDataRecord();
            // A tax-free rate is written as -1 here, whereas retailLine writes the rate itself and
            // sets VatRateTaxFree.
            line.put("VatRateValue", rate.getKey().isTaxFree() ? new BigDecimal("-1") : rate.getKey().getRate()
                    .toBigDecimal());
            line.put("TotalRetailNetto", rate.getValue()[0].toBigDecimal());
            line.put("TotalRetailVat", rate.getValue()[1].toBigDecimal());
            line.put("TotalRetailBrutto", rate.getValue()[2].toBigDecimal());
            vat.add(line);
            // The document's net is the sum of the nets of its rates.
            net = net.add(rate.getValue()[0]);
        }
        document.put("DocumentType", getType().getCode());
        document.put("WarehouseId", cache.fromInt(MainApplication.getPosNumber()));
        document.put("OperatorId", cashier.getId());
        Customer receiptCustomer = getCustomerOrAssigned();
        if (receiptCustomer != null) {
            document.put("CustomerId", receiptCustomer.getId());
        }
        // With a tax id, the payer is the first contractor that has that id. Otherwise a new
        // contractor is created, named after the buyer, or after the tax id when no name was
        // given.
        if (buyer.getNip() != null) {
            List<Contractor> payers = Contractor.findByTaxId(buyer.getNip());
            document.put("TaxPayerId", (payers.isEmpty() ? Contractor.create(buyer.getName() == null ? buyer.getNip()
                    : buyer.getName(), buyer.getNip(), "", "", "") : payers.get(0)).getId());
        }
        // The document's description comes from the gastro section, not from getDescription.
        document.put("Description", getExtension(ReceiptPrintType.RECEIPT_GASTRO).getDescription());
        CashierContext.CashierShift shift = MainApplication.getCashierContext().getCurrentShift();
        // ShiftId is written only while the current cashier shift is open.
        if (shift.isOpen()) {
            document.put("ShiftId", cache.fromInt(shift.getId()));
        }
        document.put("OperationDate", new Date());
        document.put("IssueDateTime", new Date());
        document.put("DeliveryDateTime", null);
        document.put("TotalRetailBrutto", total.toBigDecimal());
        document.put("TotalRetailNetto", net.toBigDecimal());
        // VAT is total minus net, so net plus VAT equals the gross exactly.
        document.put("TotalRetailVat", total.subtract(net).toBigDecimal());
        document.put("TotalToPay", total.toBigDecimal());
        document.put("CustomerDocumentNumber", null);
        document.put("VatRateRetailInfo", vat);
        ArrayValue lines = new ArrayValue(ColumnType.STRUCT);
        int ordinal = 0;
        // Only sold lines are saved, numbered 0, 1, 2 in order; voided lines leave no gap in the
        // numbering.
        for (ReceiptItem item : getSoldItems()) {
            MutableDataRecord line = retailLine((int) item.getProduct().getIdentifier().getValue(), ordinal++,
                    item.getVatRate(), ItemKindResolver.toCode(item.getItemKind()), item.getBarcode(),
                    item.getQuantityUnit(), item.getPrice(), item.getTotalMin(), item.getTotalNetto());
            // The sell price and the discount type and value come from the line's own properties.
            DataRecord record = item.toProperties();
            line.put("SellPrice", record.getDecimal("SellPrice"));
            line.put("DiscountItemType", record.getInt("DiscountType"));
            line.put("DiscountItemValue", record.getDecimal("DiscountValue"));
            lines.add(line);
        }
        document.put("DocItems", lines);
        document.put("CurrencyInfo", payments.toCurrencyInfo());
        if (orderId != null) {
            // Links the sale to the customer order given by setOrderId.
            document.put("OrderFromCustomerDocumentId", orderId);
        }
        return document;
    }

    /**
     * Prints the closed receipt: the buyer's tax id, the customer and the description, its lines, total,
     * payments and change.
     */
    void print(FiscalPrinter printer) throws PrinterException {
        printer.openReceipt();
        Customer receiptCustomer = getCustomerOrAssigned();
        // The buyer's tax id, the customer's name and the gastro description are each printed only
        // when not empty.
        for (String info : new String[] {buyer.getNip() == null ? "" : "NIP nabywcy: " + buyer.getNip(),
            receiptCustomer == null ? "" : "Klient: " + receiptCustomer.getName(),
            getExtension(ReceiptPrintType.RECEIPT_GASTRO).getDescription()}) {
            if (!info.isEmpty()) {
                printer.printInfoLine(info);
            }
        }
        for (ReceiptItem item : getSoldItems()) {
            printer.printReceiptLine(item.getProduct().getName(), item.getQuantityUnit(), item.getPrice(),
                    item.getTotalMin(), ((VatRateDto) item.getVatRate()).getSymbol());
        }
        for (DocumentSource.Entry payment : payments.getEntries()) {
            printer.printPayment(payment.getForm().getName(), payment.getValue());
        }
        // Closed with the number that store gave; if called before store, the number would be
        // empty.
        printer.closeReceipt(documentNumber, getTotal(), payments.getChange());
    }

    // --- the parts the frame reads ---

    /** The header: the shift and the cashier of the receipt (the operator who parked it, or none). */
    public static class Header {

        /**
         * Starts as the empty id until setCashier, for example from fromPending, sets one.
         */
        private DocumentId cashier = PosCacheFactory.getInstance().emptyId();

        /** The shift of the cashier the receipt belongs to. */
        public Shift getShift() {
            // A new Shift on each call, wrapping the current cashier id.
            return new Shift(new CashierId(cashier));
        }

        /** The cashier's id, or the logged-in operator (CashierClearing) whose id it is. */
        public void setCashier(Object cashier) {
            // Takes a CashierClearing's id, or a DocumentId as it is; null sets null, and any
            // other type throws ClassCastException.
            this.cashier = cashier instanceof CashierClearing ? ((CashierClearing) cashier).getId() : (DocumentId) cashier;
        }
    }

    /** The cashier shift a receipt belongs to. */
    public static class Shift {

        private final CashierId cashierId;

        Shift(CashierId cashierId) {
            this.cashierId = cashierId;
        }

        public CashierId getCashierId() {
            return cashierId;
        }
    }

    /** The id of the cashier of a shift. */
    public static class CashierId {

        private final DocumentId id;

        CashierId(DocumentId id) {
            this.id = id;
        }

        /** Negative, zero or positive as this id is lower than, equal to or higher than other. */
        public int compareWith(DocumentId other) {
            // Delegates to DocumentId.compareTo.
            return id.compareTo(other);
        }
    }

    /** The customer of the receipt: the code it was chosen by, or none. */
    public static class CustomerData {

        private String code = null;

        public void assign(String code, Object value) {
            // Only the code is kept; getPendingCustomer returns it.
            this.code = code;
        }

        public void assign(String code, Object value, boolean flag) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /** The description of the receipt, edited in the receipt description dialog. */
    public static class Description {

        private boolean editable = false;
        private String text = "";

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public boolean isEditable() {
            return editable;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /** A section of the receipt kept for one receipt type (the gastro data). */
    public static class Section {

        private String description = "";
        private String note = "";

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getNote() {
            return note;
        }
    }

    // --- the receipt as the remote sale peer drives it (PeerReceiptSession) ---

    /** The receipt is the station's open receipt from now on. */
    public void begin() {
        // Opens the receipt for the station even with no lines yet; addItem otherwise opens it
        // only at the first line.
        MainApplication.getReceiptService().opened(this);
    }

    public ReceiptLines getLines() {
        // A new ReceiptLines view on each call.
        return new ReceiptLines(this);
    }

    /** Who the receipt is for: the tax id and name printed on it. */
    public Buyer getBuyer() {
        return buyer;
    }

    /** The number of the station's next receipt. */
    public int getNumber() {
        // Asked from the receipt service each time; it is separate from getDocumentNumber.
        return MainApplication.getReceiptService().getReceiptNumber();
    }

    public String getUniqueNumber() {
        return transactionUuid.toString();
    }

    /**
     * Ends the receipt unless it is closed: kept, it is parked (when it has lines), else cancelled.
     */
    public void finish(boolean keep, String reason) throws SafeDocumentException {
        Operator cashier = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        // The receipt is parked only when kept, with a sold line and a logged-in operator;
        // otherwise cancel drops its lines.
        if (keep && hasItems() && cashier != null) {
            park(cashier);
        } else {
            cancel(false, reason);
        }
        // Reached only when park or cancel succeeded.
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** The station holds the receipt no more. */
    public void release() {
        // Only the station's hold is dropped; the lines, payments and any parked copy stay.
        MainApplication.getReceiptService().closed(this);
    }

    /**
     * Cancelled by the customer: its lines and payments are dropped.
     *
     * @throws DbException when its parked copy cannot be deleted
     */
    public void cancel() {
        try {
            cancel(true, null);
        } catch (SafeDocumentException e) {
            // Rethrown as the unchecked DbException, because this overload declares no checked
            // exception.
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * A discount of the whole receipt: a rate on each line, or a value shared by the lines in
     * proportion to their values (the last line takes what rounding leaves).
     */
    public void setDiscount(DiscountType type, CashbackAmount value, DiscountScope scope) throws ItemException {
        List<ReceiptItem> sold = getSoldItems();
        CashbackAmount total = getTotal();
        CashbackAmount left = value;
        for (int i = 0; i < sold.size(); i++) {
            ReceiptItem item = sold.get(i);
            // Any type other than VALUE gives every line the same value.
            if (type != DiscountType.VALUE) {
                item.setDiscount(type, value);
            } else if (total.isPositive()) {
                // Example: 10.00 over lines of 30.00 and 70.00 gives 3.00 and 7.00; over three
                // lines of 10.00 it gives 3.33, 3.33 and the rest, 3.34. Shares use the totals
                // taken before this call; a zero or negative receipt total gives no value
                // discount.
                CashbackAmount share = i == sold.size() - 1 ? left
                        : value.multiply(item.getTotalMin()).divide(total, 2);
                left = left.subtract(share);
                item.setDiscount(DiscountType.VALUE, share);
            }
        }
    }

    /** What the discounts take off the lines. */
    public CashbackAmount getTotalDiscount() {
        CashbackAmount discount = Amount.ZERO;
        for (ReceiptItem item : getSoldItems()) {
            // Sums each sold line's discount as ReceiptLine.discountOf reports it.
            discount = discount.add(ReceiptLine.discountOf(item));
        }
        return discount;
    }

    /**
     * Hands the paid receipt to the printout, each payment accepted by the callback first.
     *
     * @throws SafeDocumentException when the callback refuses a payment
     */
    public void print(VimReceiptPrint output, TenderCallback callback, ReceiptPrintType type) throws SafeDocumentException {
        for (DocumentSource.Entry payment : payments.getEntries()) {
            // Payments are offered in order, with amounts formatted to 2 decimals. The first
            // refusal stops before output gets the receipt, and the payments accepted before it
            // stay accepted.
            if (!callback.accept(new OperationContext(type, payment.getForm().getName()),
                    payment.getValue().format(2))) {
                throw new SafeDocumentException("Odrzucono płatność " + payment.getForm().getName());
            }
        }
        output.add(this);
    }

    // --- the kitchen ---

    /**
     * Sends the lines changed for the kitchen (ReceiptItem.save) as a kitchen order: a document of
     * the KitchenOrder table with its lines in the order of their kitchen position, printed on the
     * printer. The lines are then marked as sent.
     *
     * @return whether there was a line to send
     */
    public boolean sendToKitchen() throws SafeDocumentException, PrinterException {
        List<ReceiptItem> changed = new ArrayList<>();
        for (ReceiptItem item : getSoldItems()) {
            if (item.isModifiedForKitchen()) {
                changed.add(item);
            }
        }
        if (changed.isEmpty()) {
            return false;
        }
        // Lines go to the kitchen ordered by their kitchen position.
        changed.sort((a, b) -> Integer.compare(a.getKitchenOrder(), b.getKitchenOrder()));
        DbSession session = MainApplication.getDatabase().getSession();
        List<String> printout = new ArrayList<>();
        // Example header: "Stolik: 5"; a negative table number prints a dash.
        printout.add("Stolik: " + (tableNumber >= 0 ? String.valueOf(tableNumber) : "-"));
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("TransactionUuid", transactionUuid.toString()));
            params.add(DbUtil.param("TableNumber", tableNumber));
            params.add(DbUtil.param("Created", new Date()));
            DbUtil.execute(session, "INSERT INTO KitchenOrder (TransactionUuid, TableNumber, Created)"
                    + " VALUES (:TransactionUuid, :TableNumber, :Created)", params, "", false);
            params = DbUtil.newParams();
            params.add(DbUtil.param("TransactionUuid", transactionUuid.toString()));
            // The order just inserted is read back as the highest id for this transaction uuid.
            DeviceIterator last = DbUtil.query(session, "SELECT MAX(KitchenOrderId) AS Id FROM KitchenOrder"
                    + " WHERE TransactionUuid = :TransactionUuid", params, null, false);
            int orderId;
            try {
                orderId = last.next().getInt("Id");
            } finally {
                last.close();
            }
            printout.add("Zamówienie nr " + orderId);
            for (ReceiptItem item : changed) {
                params = DbUtil.newParams();
                params.add(DbUtil.param("KitchenOrderId", orderId));
                params.add(DbUtil.param("Position", item.getKitchenOrder()));
                params.add(DbUtil.param("ProductName", item.getProduct().getName()));
                params.add(DbUtil.param("Quantity", item.getQuantityUnit().toBigDecimal()));
                DbUtil.execute(session, "INSERT INTO KitchenOrderItem (KitchenOrderId, Position, ProductName, Quantity)"
                        + " VALUES (:KitchenOrderId, :Position, :ProductName, :Quantity)", params, "", false);
                printout.add("(" + item.getKitchenOrder() + ") " + item.getProduct().getName() + " x "
                        + item.getQuantityUnit().format(3));
            }
        } catch (DbException e) {
            throw new SafeDocumentException(e.getMessage(), e);
        }
        // Lines are marked as sent only after every row is stored; a database failure leaves them
        // marked as changed, so the next call sends them again.
        for (ReceiptItem item : changed) {
            item.setModifiedForKitchen(false);
            item.setSentToKitchen(true);
        }
        // Printed after the marking, so a printer failure leaves the lines counted as sent.
        MainApplication.getFiscalPrinter().printText("Zamówienie kuchenne", printout);
        return true;
    }

    /**
     * The shelf labels of the saved receipt: of every line when the settings print a saved
     * receipt's labels, else of the lines of the products chosen when those print; at most the
     * settings' number of labels (0: no limit).
     */
    void printLabels(PrintParams params, FiscalPrinter printer) throws PrinterException {
        // With neither setting on, no labels are printed at all.
        if (!params.isPrintOnReceiptSave() && !params.isPrintSelectedItems()) {
            return;
        }
        java.util.Set<RecordId> chosen = params.getSelectedProducts();
        List<String> labels = new ArrayList<>();
        int count = 0;
        for (ReceiptItem item : getSoldItems()) {
            // Stops once count reaches a positive maximum. Example: a maximum of 2 with five lines
            // prints two labels; a maximum of 0 prints all of them.
            if (params.getMaxLabels() > 0 && count == params.getMaxLabels()) {
                break;
            }
            // Printing on save takes every sold line; otherwise only lines whose product is among
            // the selected ones.
            if (params.isPrintOnReceiptSave() || chosen.contains(item.getProduct().getIdentifier())) {
                labels.add(item.getProduct().getName() + "  " + item.getPrice().format(2) + " zł  " + item.getBarcode());
                count++;
            }
        }
        if (!labels.isEmpty()) {
            printer.printText("Etykiety", labels);
        }
    }

    // --- the customer and discounts of a VAT invoice issued instead of the receipt ---

    private ContractorLookup customerContext = null;
    /**
     * Made lazily by getDiscountManager.
     */
    private DiscountManager discountManager = null;
    /**
     * Starts as JakParagon; only setSaleMode changes it.
     */
    private SaleMode saleMode = SaleMode.JakParagon;

    /** The customer chosen for the receipt (the recipient of its VAT invoice). */
    public ContractorLookup getCustomerContext() {
        if (customerContext == null) {
            // Made on first use and reused after that.
            customerContext = new ContractorLookup(this);
        }
        return customerContext;
    }

    public void setSaleMode(SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public SaleMode getSaleMode() {
        return saleMode;
    }

    /** Works the lines out again. */
    public void recalculate() {
        // Outside any update, the pair suspends and then resumes every line; inside an open update
        // it only raises and lowers the depth.
        beginUpdate();
        endUpdate();
    }

    public DiscountManager getDiscountManager() {
        if (discountManager == null) {
            discountManager = new DiscountManager(this);
        }
        return discountManager;
    }

    /** The discounts of the lines kept last (when a VAT invoice of the receipt was begun). */
    public DiscountState getDiscountState() {
        return getDiscountManager().getSavedState();
    }

    /**
     * The stored receipt (or other document of the sale) again, with its number and lines, to be
     * printed again: it is no open receipt of the station.
     *
     * @throws SafeDocumentException when a product of it is gone
     */
    public static Receipt fromStored(StoredReceipt stored, DbSession session) throws SafeDocumentException {
        // No callback is given; the price group from the settings gives the base prices.
        Receipt receipt = new Receipt(null);
        receipt.setPriceGroup(AppConfig.getSettings().getPriceGroup());
        receipt.importLines(stored.getRecord(), session);
        // importLines opened the receipt through addItem; closed undoes that at once.
        MainApplication.getReceiptService().closed(receipt);
        receipt.documentNumber = stored.getRecord().getString("DocNumber");
        receipt.id = stored.getId();
        // Closed to new lines, like a saved receipt.
        receipt.open = false;
        return receipt;
    }

    /**
     * A line of a document of ReceiptDao at retail prices: the product in the quantity at the gross
     * price, with its gross and net totals; a sale knows no purchase prices.
     */
    static MutableDataRecord retailLine(int productId, int ordinal, VatRate rate, int productType, String barcode,
            CashbackAmount quantity, CashbackAmount price, CashbackAmount total, CashbackAmount totalNet) {
        MutableDataRecord line = new MutableDataRecord();
        line.put("ProductId", PosCacheFactory.getInstance().fromInt(productId));
        line.put("Ordinal", ordinal);
        line.put("VatRateTaxFree", rate.isTaxFree() ? 1 : 0);
        // The rate is written even when it is tax-free; the flag above tells the two cases apart.
        line.put("VatRateValue", rate.getRate().toBigDecimal());
        line.put("ProductType", productType);
        line.put("Barcode", barcode);
        line.put("CorrectedDeliveryQuantity", quantity.toBigDecimal());
        line.put("OriginalDeliveryQuantity", quantity.toBigDecimal());
        line.put("RetailPriceBrutto", price.toBigDecimal());
        // The net price is derived from the gross price by the line's rate.
        line.put("RetailPriceNetto", rate.netFromGross(price).toBigDecimal());
        line.put("CorrectedTotalRetailBrutto", total.toBigDecimal());
        line.put("CorrectedTotalRetailNetto", totalNet.toBigDecimal());
        // Old and original values equal the current ones.
        line.put("OldRetailPriceBrutto", price.toBigDecimal());
        // Reads back the net price put above, so the two puts must stay in this order.
        line.put("OldRetailPriceNetto", line.getDecimal("RetailPriceNetto"));
        line.put("OriginalTotalRetailBrutto", total.toBigDecimal());
        line.put("OriginalTotalRetailNetto", totalNet.toBigDecimal());
        for (String name : new String[] {"CorrectedPurchasePriceBrutto", "CorrectedPurchasePriceNetto",
            "DefaultPurchasePriceNetto", "DefaultPurchasePriceBrutto", "PurchasePriceNetto", "PurchasePriceBrutto",
            "OriginalTotalPurchaseBrutto", "OriginalTotalPurchaseNetto", "CorrectedTotalPurchaseBrutto",
            "CorrectedTotalPurchaseNetto"}) {
            line.put(name, BigDecimal.ZERO);
        }
        line.put("IsSourcePurchaseValueBrutto", false);
        line.put("IsSourceRetailValueBrutto", true);
        line.put("IsSourcePriceValueQuantity", 0);
        line.put("IsPriceRetailPurchase", 0);
        line.put("IsActive", 1);
        return line;
    }

    // --- the receipt's customer (ReceiptCustomer) ---

    private Customer customer = null;
    private CustomerCandidate candidate = null;
    /**
     * The rate addItem gives each new line; setCustomerDiscount changes it only after every line
     * has taken the new rate.
     */
    private CashbackAmount customerDiscount = Amount.ZERO;
    private String currentName = "";
    private final CustomerDetails customerDetails = new CustomerDetails();

    /** The customer of the receipt, or null. */
    public Customer getCustomer() {
        return customer;
    }

    /** The customer of the receipt; its name is the one the receipt goes by. */
    public void setCustomer(Customer customer) {
        this.customer = customer;
        // The name follows the customer, or is empty without one; setCurrentName may change it
        // afterwards.
        this.currentName = customer == null ? "" : customer.getName();
    }

    /** The receipt has no customer, card nor customer's discount any more. */
    public void clearCustomer() throws SafeDocumentException {
        setCustomer(null);
        candidate = null;
        try {
            // Returns at once when no discount is set; otherwise it takes the rate off every line,
            // and on a closed receipt it throws.
            setCustomerDiscount(Amount.ZERO);
        } catch (PricingException e) {
            throw new SafeDocumentException(e.getMessage(), e);
        }
    }

    public CustomerDetails getCustomerSet() {
        return customerDetails;
    }

    public boolean hasCustomerDiscount() {
        return customerDiscount.isPositive();
    }

    /** The customer of the receipt, else the one of the code assigned to it (a table's bill), or null. */
    private Customer getCustomerOrAssigned() {
        // The receipt's own customer comes first; without one, the pending code is looked up on
        // every call; with neither, the result is null.
        return customer != null || getPendingCustomer() == null ? customer
                : AppConfig.getViewFactory().getLookupService().findCustomer(getPendingCustomer());
    }

    /** The code of the customer assigned to the receipt before it is taken (a table's bill), or null. */
    public String getPendingCustomer() {
        return customerData.getCode();
    }

    /** The card the customer was taken by. */
    public void setCandidate(CustomerCandidate candidate) {
        this.candidate = candidate;
    }

    public CustomerCandidate getCandidate() {
        return candidate;
    }

    /** The card was taken as a loyalty card. */
    public void setCardSelected(boolean selected) {
        customerDetails.setCardSelected(selected);
    }

    /** The name the receipt's customer goes by; empty without one. */
    public String getCustomerName() throws ItemException {
        return currentName;
    }

    public void setCurrentName(String name) {
        this.currentName = name;
    }

    public String getCurrentName() {
        return currentName;
    }

    /** The phone number typed for the customer. */
    public void setPhone(String phone) {
        customerDetails.setPhone(phone);
    }

    /** The name typed for the customer. */
    public void setName(String name) {
        customerDetails.setName(name);
    }

    /** The cashier selling. */
    public Operator getOperator() {
        return MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
    }

    /**
     * The rate of the customer's (card's) discount on every line, now and of lines sold later; a
     * line's price is held at its product's minimum.
     *
     * @throws SafeDocumentException when the receipt no longer takes changes
     * @throws PricingException when the rate cannot be given (over 100)
     */
    public void setCustomerDiscount(CashbackAmount rate) throws PricingException, SafeDocumentException {
        // A change from zero to zero does nothing, even on a closed receipt.
        if (rate.isZero() && customerDiscount.isZero()) {
            return;
        }
        if (!open) {
            throw new SafeDocumentException("Paragon " + documentNumber + " jest zamknięty");
        }
        for (ReceiptItem item : getSoldItems()) {
            try {
                // A failing line stops the loop: the lines before it keep the new rate, while
                // customerDiscount keeps the old one.
                giveCustomerDiscount(item, rate);
            } catch (ItemException e) {
                throw new PricingException("Rabat klienta " + rate.format(2) + "% nie może być udzielony");
            }
        }
        customerDiscount = rate;
    }

    private static void giveCustomerDiscount(ReceiptItem item, CashbackAmount rate) throws ItemException {
        // A zero rate touches only a line whose discount is a rate, setting that rate to 0; a
        // value discount or markup is kept.
        if (rate.isZero() && item.getDiscountInfo().getType() != DiscountType.RATE) {
            return;
        }
        try {
            item.setDiscount(DiscountType.RATE, rate);
        } catch (Exception e) {
            // A WarningException counts as success. Anything else is rethrown, and Java's precise
            // rethrow lets only ItemException or unchecked exceptions out.
            if (!(e instanceof WarningException)) {
                throw e;
            }
        }
    }
}
