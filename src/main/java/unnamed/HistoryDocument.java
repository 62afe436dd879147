/*
 * Builds a read-only view of one stored document for the receipt history. load reads the document
 * record through ReceiptDao, and the constructor walks it once. The header gives the type, the
 * number and the customers. Each item line adds a display line and is sorted into packaging issued
 * or returned, prepaid bills, or a VAT row chosen by its rate text. Each currency record adds to a
 * payment group. Last, the loyalty rows of the same station and receipt are summed. The totals
 * start at zero and change only during construction; the getters return the results.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A printed document as the receipt history shows it, read from the database (ReceiptDao): its
 * type and number, customer and payer, the lines, the VAT by rate of the goods (packaging
 * deposits and prepaid bills apart), the payments by currency with their change, the discount
 * and the loyalty points granted with it.
 */
public class HistoryDocument {

    private final DocumentId id;
    private final int type;
    private final int extType;
    private final String systemNumber;
    private final Customer customer;
    private final Customer payer;
    private final CustomerCard customerCard;
    private final List<HistoryLine> items = new ArrayList<>();
    /**
     * Keyed by rate text, such as "zw" or a rate of 23 formatted as "23%", in the order the rates
     * first appear; lines with the same text share one row.
     */
    private final Map<String, VatRow> vatRows = new LinkedHashMap<>();
    /**
     * Keyed by currency code, or by the name when the code is missing, in first-seen order.
     */
    private final Map<String, PaymentGroup> paymentGroups = new LinkedHashMap<>();
    private CashbackAmount packagingIssued = Amount.ZERO;
    private CashbackAmount packagingReturned = Amount.ZERO;
    private CashbackAmount bills = Amount.ZERO;
    private CashbackAmount discount = Amount.ZERO;
    private CashbackAmount points = Amount.ZERO;
    private CashbackAmount pointsBalance = Amount.ZERO;
    private CashbackAmount parentAccountPoints = Amount.ZERO;
    private final List<String> messages = new ArrayList<>();
    private boolean loyaltyCard = false;

    private HistoryDocument(DocumentId id, DataRecord stored, DbSession session) {
        this.id = id;
        type = stored.getInt("DocumentType");
        // ExtType counts as 0 when the field is absent or null, so such a document is never a
        // fiscal gift.
        extType = stored.has("ExtType") && stored.getInt("ExtType") != null ? stored.getInt("ExtType") : 0;
        int[] key = key(id);
        // key[1] is the receipt number split from the id: DocNumber "A/5" with key {3, 120} gives
        // "A/5 (120)".
        systemNumber = stored.getString("DocNumber") + " (" + key[1] + ")";
        customer = customer(session, stored, "CustomerId");
        payer = customer(session, stored, "TaxPayerId");
        // The card is looked up only when a customer was found; a payer alone brings no card.
        customerCard = customer == null ? null : CustomerCard.of(session, PosCacheFactory.getInstance().toInt(stored
                .getId("CustomerId")));
        DocumentService names = new DocumentService(session);
        RecordArray lines = stored.getArray("DocItems");
        for (int i = 0; i < lines.size(); i++) {
            addLine((DataRecord) lines.get(i), names);
        }
        RecordArray currencies = stored.getArray("CurrencyInfo");
        for (int i = 0; i < currencies.size(); i++) {
            addPayments((DataRecord) currencies.get(i));
        }
        readPoints(session, key);
    }

    /**
     * Splits the id into two parts, key[0] being the station and key[1] the receipt number, as
     * readPoints binds them; a RecordException is rethrown as the unchecked DbException.
     */
    private static int[] key(DocumentId id) {
        try {
            return PosCacheFactory.getInstance().split(id);
        } catch (RecordException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * The document as it is stored.
     *
     * @throws DbException when it cannot be read
     */
    public static HistoryDocument load(DocumentId id, DbSession session) {
        // Both kinds of read failure are wrapped in DbException, so callers handle a single
        // exception type.
        try {
            return new HistoryDocument(id, ReceiptDao.readDocument(id, session, PosCacheFactory.getInstance(), false,
                    false, null), session);
        } catch (DocumentReadException | RecordException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /** The last document (the highest ReceiptId) printed at the station, or null when it printed none. */
    public static DocumentId findLast(DbSession session, int posNumber) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posNumber));
        // MAX over no matching rows gives one row with a null ReceiptId, and that null is how "no
        // document" is detected; pending and inactive receipts are excluded.
        DataRecord last = DbUtil.querySingle(session, "SELECT MAX(ReceiptId) AS ReceiptId FROM Receipt WHERE PosId"
                + " = :PosId AND IsPending = 0 AND isActive = 1", params, null, false);
        return last.getValue("ReceiptId") == null ? null
                : PosCacheFactory.getInstance().fromParts(posNumber, last.getInt("ReceiptId"));
    }

    /**
     * Returns null when the field is absent or null, or when no Customer row has that id.
     */
    private static Customer customer(DbSession session, DataRecord stored, String field) {
        if (!stored.has(field) || stored.getValue(field) == null) {
            return null;
        }
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("CustomerId", PosCacheFactory.getInstance().toInt(stored.getId(field))));
        DataRecord row = DbUtil.querySingle(session, "SELECT CustomerId, Name, TaxId, CardNumber FROM Customer WHERE"
                + " CustomerId = :CustomerId", params, null, false);
        if (row == null) {
            return null;
        }
        // The shown code is the card number when it is set and not empty, otherwise the tax id,
        // otherwise blank: an empty card with TaxId "123" gives "123".
        String code = row.getString("CardNumber") != null && !row.getString("CardNumber").isEmpty()
                ? row.getString("CardNumber") : row.getString("TaxId");
        return new Customer(row.getInt("CustomerId"), code == null ? "" : code, row.getString("Name"));
    }

    private void addLine(DataRecord item, DocumentService names) {
        // The quantity comes from Income for document type 1016 and from CorrectedDeliveryQuantity
        // for every other type.
        CashbackAmount quantity = Amount.of(item.getDecimal(type == 1016 ? "Income" : "CorrectedDeliveryQuantity"));
        CashbackAmount price = Amount.of(item.getDecimal("RetailPriceBrutto"));
        CashbackAmount value = Amount.of(item.getDecimal("CorrectedTotalRetailBrutto"));
        // The line discount is quantity times unit price, set to 2 decimals, less the line value:
        // 3 at 2.50 worth 7.00 gives 7.50 − 7.00 = 0.50; a value above the list price gives a
        // negative discount, which is a markup.
        CashbackAmount lineDiscount = quantity.multiply(price).setScale(2).subtract(value);
        boolean taxFree = item.getInt("VatRateTaxFree") == 1;
        CashbackAmount rate = Amount.of(item.getDecimal("VatRateValue"));
        String rateText = taxFree ? "zw" : rate.format("0.##") + "%";
        items.add(new HistoryLine(names.productName(item), quantity.format("0.###"), rateText, value.format("0.00"),
                lineDiscount.format("0.00"), quantity.format("0")));
        // Every line's discount counts toward the total whatever its kind, including packaging and
        // prepaid lines.
        discount = discount.add(lineDiscount);
        // A null ProductType is resolved as code 0.
        ItemKind kind = ItemKindResolver.fromCode(item.getInt("ProductType") == null ? 0 : item.getInt("ProductType"));
        if (kind == ItemKind.PACKAGE) {
            boolean returned = item.has("IsReturn") && Boolean.TRUE.equals(item.getBoolean("IsReturn"));
            if (returned) {
                // Returned packaging is always added as a positive amount: a stored value of −1.50
                // or of 1.50 both add 1.50.
                packagingReturned = packagingReturned.add(value.isNegative() ? value.negate() : value);
            } else {
                // Issued packaging is added with whatever sign it was stored with.
                packagingIssued = packagingIssued.add(value);
            }
        } else if (kind == ItemKind.PREPAID) {
            bills = bills.add(value);
        } else {
            VatRow row = vatRows.computeIfAbsent(rateText, r -> new VatRow(r));
            // The net amount is value × 100 / (100 + rate), to 2 decimals, so 123.00 at 23% gives
            // 100.00; a tax-free line counts its whole gross value as net.
            CashbackAmount net = taxFree ? value : value.multiply(Amount.valueOf(100))
                    .divide(Amount.valueOf(100).add(rate), 2);
            row.add(net, value);
        }
    }

    private void addPayments(DataRecord currency) {
        DataRecord info = currency.getRecord("Currency");
        String code = info.getString("Code") != null ? info.getString("Code") : info.getString("Name");
        // A group is created by the first currency record with that code and keeps that record's
        // rate; a later record with the same code adds its change and payments to the group under
        // the first rate.
        PaymentGroup group = paymentGroups.computeIfAbsent(code, c -> new PaymentGroup(c,
                Amount.of(currency.getDecimal("CurrencyRate"))));
        group.addChange(Amount.of(currency.getDecimal("Change")));
        RecordArray forms = currency.getArray("PaymentForms");
        for (int i = 0; i < forms.size(); i++) {
            DataRecord payment = (DataRecord) forms.get(i);
            // Each payment keeps both its amount in the currency and its value, as stored.
            group.add(new PaymentItem(payment.getRecord("PaymentForm").getString("Name"),
                    Amount.of(payment.getDecimal("ValueInCurrency")), Amount.of(payment.getDecimal("Value"))));
        }
    }

    /**
     * The points granted with the document, the balance of its card after it (the points of the
     * card's documents up to this one), the points booked to the card's parent account and the
     * messages of the loyalty system (ReceiptLoyaltyPoints).
     */
    private void readPoints(DbSession session, int[] key) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", key[0]));
        params.add(DbUtil.param("ReceiptId", key[1]));
        // The Balance subquery sums the points of every row with the same card number and a
        // ReceiptId up to this one, matching by card and ReceiptId only; with several cards on the
        // receipt, their balances are added together.
        DeviceIterator rows = DbUtil.query(session, "SELECT CardNumber, Points, ParentAccountPoints, Message,"
                + " (SELECT SUM(b.Points) FROM ReceiptLoyaltyPoints b WHERE b.CardNumber = p.CardNumber AND"
                + " b.ReceiptId <= p.ReceiptId) AS Balance FROM ReceiptLoyaltyPoints p WHERE PosId = :PosId AND"
                + " ReceiptId = :ReceiptId ORDER BY CardNumber", params, null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                // Any row at all marks the document as having a loyalty card, even when it grants
                // zero points.
                loyaltyCard = true;
                points = points.add(Amount.of(row.getDecimal("Points")));
                pointsBalance = pointsBalance.add(Amount.of(row.getDecimal("Balance")));
                parentAccountPoints = parentAccountPoints.add(Amount.of(row.getDecimal("ParentAccountPoints")));
                // Null and empty messages are skipped.
                if (row.getString("Message") != null && !row.getString("Message").isEmpty()) {
                    messages.add(row.getString("Message"));
                }
            }
        } finally {
            // Closing in finally releases the iterator even when reading a row throws.
            rows.close();
        }
    }

    public DocumentId getId() {
        return id;
    }

    public int getDocumentType() {
        return type;
    }

    /** A gift of a fiscal receipt: a gift document (type 17) of the fiscal kind (ExtType 1). */
    public boolean isFiscalGift() {
        return type == 17 && extType == 1;
    }

    public String getSystemNumber() {
        return systemNumber;
    }

    /** The customer, or null for none. */
    public Customer getCustomer() {
        return customer;
    }

    /** The payer (tax payer), or null for none. */
    public Customer getPayer() {
        return payer;
    }

    /** The card of the document's customer, or null when the customer has none. */
    public CustomerCard getCustomerCard() {
        return customerCard;
    }

    public int getItemCount() {
        return items.size();
    }

    public HistoryLine getItem(int index) {
        return items.get(index);
    }

    /**
     * Each call returns a new array in first-seen rate order, while the VatRow objects in it are
     * shared.
     */
    public VatRow[] getVatRows() {
        return vatRows.values().toArray(new VatRow[0]);
    }

    public CashbackAmount getPackagingIssued() {
        return packagingIssued;
    }

    public CashbackAmount getPackagingReturned() {
        return packagingReturned;
    }

    /** The bills (prepaid top-ups and bill payments) paid with the document. */
    public CashbackAmount getBills() {
        return bills;
    }

    public PaymentGroup[] getPaymentGroups() {
        return paymentGroups.values().toArray(new PaymentGroup[0]);
    }

    /** The discounts of the lines (less their markups). */
    public CashbackAmount getDiscount() {
        return discount;
    }

    public boolean hasLoyaltyCard() {
        return loyaltyCard;
    }

    public CashbackAmount getPoints() {
        return points;
    }

    public CashbackAmount getPointsBalance() {
        return pointsBalance;
    }

    public CashbackAmount getParentAccountPoints() {
        return parentAccountPoints;
    }

    /**
     * Returns the internal list itself, so a caller's changes to it show in this document.
     */
    public List<String> getMessages() {
        return messages;
    }
}
