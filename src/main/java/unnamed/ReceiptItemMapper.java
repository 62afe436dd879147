/*
 * Builds the output layout once in defineColumns by registering every column name in order in
 * names, and mapRow then writes each value by looking its name up in that list. Most values are
 * copied or converted from the input row by name, and input columns that are absent give null.
 * Three constructor options add work per row: withTexts and withConnection read item texts on the
 * session through ReceiptItemIndexService, and invoiceMode derives the VAT from the corrected
 * totals. The document type only decides whether Income and Outflow are filled. defineColumns must
 * run before mapRow, because the output array is sized from names.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pos72db.ItemIndexTypes;
import pl.com.galnolix.pos72db.ReceiptItemIndexService;

/**
 * Maps a ReceiptItem row joined with DocItemExt and the product (ReceiptDao's item query) to a
 * document item under the names ReceiptDao.saveItem takes: ProductId, CorrectedDeliveryQuantity,
 * OriginalDeliveryQuantity, VatRateValue and VatRateTaxFree, the discount (PercentDiscount or
 * DiscountItemType and DiscountItemValue), the prices and totals of DocItemExt, the source flags,
 * and the item's own ExternalId as externalpossition. Stock-taking items (type 1016) also get
 * Income and Outflow. The mapper reads on session: withTexts adds the item's texts
 * (Description, SerialNumber, Comment1, Comment2, BaseItemIndex, ItemRelatedInfo,
 * ChangedPriceRetail, LinkItemToOrderFromCustomer), withConnection adds receiptitemconnected
 * (PowiazaniePoz: the position of the matching item of the connected document, when known).
 * invoiceMode adds TotalRetailVat, the VAT of the line.
 */
class ReceiptItemMapper implements RowMapper {

    /** Amount columns copied from the row under the same name. */
    private static final String[] AMOUNTS = {"OldRetailPriceBrutto", "OldRetailPriceNetto", "RetailPriceBrutto",
        "RetailPriceNetto", "CorrectedPurchasePriceBrutto", "CorrectedPurchasePriceNetto", "DefaultPurchasePriceNetto",
        "DefaultPurchasePriceBrutto", "PurchasePriceNetto", "PurchasePriceBrutto", "OriginalTotalRetailBrutto",
        "OriginalTotalRetailNetto", "OriginalTotalPurchaseBrutto", "OriginalTotalPurchaseNetto",
        "CorrectedTotalRetailBrutto", "CorrectedTotalRetailNetto", "CorrectedTotalPurchaseBrutto",
        "CorrectedTotalPurchaseNetto", "RemainingQuantity", "SellPrice"};

    /** Integer columns copied from the row under the same name. */
    private static final String[] INTEGERS = {"ProductType", "PriceLevel", "Ordinal", "CalcType", "IsActive",
        "IsSourcePriceValueQuantity", "IsPriceRetailPurchase", "HideOnPos"};

    /** Text columns copied from the row under the same name. */
    private static final String[] TEXTS = {"Barcode", "Name", "ProductGroupName", "UnitName", "Indeks"};

    /** Item texts read with withTexts: output name and item index type. */
    private static final String[] TEXT_NAMES = {"Description", "SerialNumber", "Comment1", "Comment2",
        "ItemRelatedInfo", "ChangedPriceRetail", "LinkItemToOrderFromCustomer"};

    /**
     * Parallel to TEXT_NAMES: the type at index i is read into the column named at index i, so
     * both arrays must keep the same length and order.
     */
    private static final int[] TEXT_TYPES = {ItemIndexTypes.DESCRIPTION, ItemIndexTypes.SERIAL_NUMBER,
        ItemIndexTypes.COMMENT1, ItemIndexTypes.COMMENT2, 16, 20, 22};

    private final PosCache cache;
    /**
     * Only compared with 1016 in mapRow.
     */
    private final int documentType;
    private final boolean withTexts;
    private final boolean withConnection;
    private final boolean invoiceMode;
    private final DbSession session;
    /**
     * The output layout: a name's position here is its output index. defineColumns fills it, and
     * mapRow reads it through set.
     */
    private final ArrayList<String> names = new ArrayList<>();

    ReceiptItemMapper(PosCache cache, int documentType, boolean withTexts, boolean withConnection,
            boolean invoiceMode, DbSession session) {
        this.cache = cache;
        this.documentType = documentType;
        this.withTexts = withTexts;
        this.withConnection = withConnection;
        this.invoiceMode = invoiceMode;
        this.session = session;
    }

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        // Cleared first so that a second call rebuilds the same layout instead of appending a copy
        // after it.
        names.clear();
        // Required columns come first and optional ones after; each add takes the next index, so
        // ReceiptItemId is 0 and ProductId is 1.
        add(columns, "ReceiptItemId", ColumnType.IDENTIFIER, false);
        add(columns, "ProductId", ColumnType.IDENTIFIER, false);
        add(columns, "CorrectedDeliveryQuantity", ColumnType.BIGDECIMAL, false);
        add(columns, "OriginalDeliveryQuantity", ColumnType.BIGDECIMAL, false);
        add(columns, "VatRateValue", ColumnType.BIGDECIMAL, false);
        add(columns, "VatRateTaxFree", ColumnType.INTEGER, false);
        add(columns, "IsReturn", ColumnType.BOOLEAN, false);
        add(columns, "QuantityInBullPack", ColumnType.BIGDECIMAL, false);
        add(columns, "IsSourcePurchaseValueBrutto", ColumnType.BOOLEAN, false);
        add(columns, "IsSourceRetailValueBrutto", ColumnType.BOOLEAN, false);
        add(columns, "isSourceRetailVatFromValue", ColumnType.BOOLEAN, false);
        for (String name : AMOUNTS) {
            add(columns, name, ColumnType.BIGDECIMAL, false);
        }
        for (String name : INTEGERS) {
            add(columns, name, ColumnType.INTEGER, true);
        }
        for (String name : TEXTS) {
            add(columns, name, ColumnType.STRING, true);
        }
        // mapRow writes the item's ExternalId under this lowercase name.
        add(columns, "externalpossition", ColumnType.STRING, true);
        add(columns, "ExtReceiptItemId", ColumnType.IDENTIFIER, true);
        add(columns, "GroupId", ColumnType.IDENTIFIER, true);
        add(columns, "ExpireDate", ColumnType.DATE, true);
        add(columns, "PercentDiscount", ColumnType.BIGDECIMAL, true);
        add(columns, "DiscountItemType", ColumnType.INTEGER, true);
        add(columns, "DiscountItemValue", ColumnType.BIGDECIMAL, true);
        add(columns, "StockQuantity", ColumnType.BIGDECIMAL, true);
        add(columns, "Income", ColumnType.BIGDECIMAL, true);
        add(columns, "Outflow", ColumnType.BIGDECIMAL, true);
        add(columns, "TotalRetailVat", ColumnType.BIGDECIMAL, true);
        for (String name : TEXT_NAMES) {
            add(columns, name, ColumnType.STRING, true);
        }
        add(columns, "BaseItemIndex", ColumnType.INTEGER, true);
        // Declared even without withConnection, in which case the slot stays null.
        add(columns, "receiptitemconnected", ColumnType.STRUCT, true);
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        // One slot per registered name, and any column mapRow skips stays null.
        Object[] row = new Object[names.size()];
        // The three ids are kept as plain ints because the text reads need them separately to
        // rebuild the document and item identifiers.
        int posId = ColumnMapFactory.toInt(value(inputColumns, inputRow, "PosId"));
        int receiptId = ColumnMapFactory.toInt(value(inputColumns, inputRow, "ReceiptId"));
        int receiptItemId = ColumnMapFactory.toInt(value(inputColumns, inputRow, "ReceiptItemId"));
        CashbackAmount quantity = Amount.of(value(inputColumns, inputRow, "Quantity"));
        CashbackAmount originalQuantity = Amount.of(value(inputColumns, inputRow, "OriginalQuantity"));
        // A negative VatRate marks the line tax free: with -1 the output gets VatRateValue 0 and
        // VatRateTaxFree 1, and with 23 it gets 23 and 0.
        CashbackAmount vatRate = Amount.of(value(inputColumns, inputRow, "VatRate"));
        set(row, "ReceiptItemId", cache.fromInt(receiptItemId));
        set(row, "ProductId", cache.fromInt(ColumnMapFactory.toInt(value(inputColumns, inputRow, "ProductId"))));
        set(row, "CorrectedDeliveryQuantity", quantity);
        set(row, "OriginalDeliveryQuantity", originalQuantity);
        set(row, "VatRateValue", vatRate.isNegative() ? Amount.ZERO : vatRate);
        set(row, "VatRateTaxFree", vatRate.isNegative() ? 1 : 0);
        set(row, "IsReturn", Amount.of(value(inputColumns, inputRow, "IsReturn")).isNonZero());
        set(row, "QuantityInBullPack", Amount.of(value(inputColumns, inputRow, "BulkPackQuantity")));
        set(row, "IsSourcePurchaseValueBrutto",
                Amount.of(value(inputColumns, inputRow, "IsSourcePurchaseValueBrutto")).isNonZero());
        // saveItem stores 1 for a brutto source, 2 for VAT from the value, 3 for both
        int retailSource = Amount.of(value(inputColumns, inputRow, "IsSourceRetailValueBrutto")).toInteger();
        set(row, "IsSourceRetailValueBrutto", retailSource == 1 || retailSource == 3);
        set(row, "isSourceRetailVatFromValue", retailSource == 2 || retailSource == 3);
        // Each AMOUNTS name is read from the input under the same name and wrapped with Amount.of,
        // while the INTEGERS and TEXTS loops below copy the raw values unchanged.
        for (String name : AMOUNTS) {
            set(row, name, Amount.of(value(inputColumns, inputRow, name)));
        }
        for (String name : INTEGERS) {
            set(row, name, value(inputColumns, inputRow, name));
        }
        for (String name : TEXTS) {
            set(row, name, value(inputColumns, inputRow, name));
        }
        set(row, "externalpossition", value(inputColumns, inputRow, "ExternalId"));
        // Null ids stay null instead of going through toInt and the cache, and GroupId below is
        // handled the same way.
        Object extReceiptItemId = value(inputColumns, inputRow, "ExtReceiptItemId");
        set(row, "ExtReceiptItemId",
                extReceiptItemId == null ? null : cache.fromInt(ColumnMapFactory.toInt(extReceiptItemId)));
        Object groupId = value(inputColumns, inputRow, "GroupId");
        set(row, "GroupId", groupId == null ? null : cache.fromInt(ColumnMapFactory.toInt(groupId)));
        set(row, "ExpireDate", value(inputColumns, inputRow, "ExpireDate"));
        // Type 1 stores the value as PercentDiscount. Any other non-zero type fills
        // DiscountItemType and DiscountItemValue, so type 2 with value 5 gives 2 and 5. Type 0 or
        // null leaves all three empty.
        Integer discountType = ColumnMapFactory.toInteger(value(inputColumns, inputRow, "DiscountType"));
        CashbackAmount discount = Amount.of(value(inputColumns, inputRow, "Discount"));
        if (discountType != null && discountType.intValue() == 1) {
            set(row, "PercentDiscount", discount);
        } else if (discountType != null && discountType.intValue() != 0) {
            set(row, "DiscountItemType", discountType);
            set(row, "DiscountItemValue", discount);
        }
        // The input name is lowercase stockQuantity, and the value is parsed from its toString
        // text rather than through Amount.of; null stays null.
        Object stockQuantity = value(inputColumns, inputRow, "stockQuantity");
        set(row, "StockQuantity", stockQuantity == null ? null : Amount.parse(stockQuantity.toString()));
        // Only for this document type does Income take the current quantity and Outflow the
        // original quantity; for other types both stay null.
        if (documentType == 1016) {
            set(row, "Income", quantity);
            set(row, "Outflow", originalQuantity);
        }
        // The line's VAT is corrected brutto minus corrected netto, so 123.00 and 100.00 give
        // 23.00.
        if (invoiceMode) {
            set(row, "TotalRetailVat", Amount.of(value(inputColumns, inputRow, "CorrectedTotalRetailBrutto"))
                    .subtract(Amount.of(value(inputColumns, inputRow, "CorrectedTotalRetailNetto"))));
        }
        if (withTexts || withConnection) {
            // Read once and shared by both branches, so with withTexts a row costs eight text
            // reads: seven from TEXT_TYPES plus this one.
            String connectedIndex = text(ItemIndexTypes.CONNECTED_ITEM, posId, receiptId, receiptItemId);
            // BaseItemIndex and PowiazaniePoz both parse the connected text with Integer.valueOf,
            // so that text must be a decimal integer or NumberFormatException is thrown.
            if (withTexts) {
                for (int i = 0; i < TEXT_NAMES.length; i++) {
                    set(row, TEXT_NAMES[i], text(TEXT_TYPES[i], posId, receiptId, receiptItemId));
                }
                set(row, "BaseItemIndex", connectedIndex == null ? null : Integer.valueOf(connectedIndex));
            }
            if (withConnection) {
                // Always set when withConnection is on: an empty record when no connected item is
                // stored, never null.
                MutableDataRecord connection = new MutableDataRecord();
                if (connectedIndex != null) {
                    connection.put("PowiazaniePoz", Integer.valueOf(connectedIndex));
                }
                set(row, "receiptitemconnected", connection);
            }
        }
        return row;
    }

    private void add(ColumnMap columns, String name, ColumnType type, boolean optional) {
        // Optional columns use OptionalColumn and required ones a plain ColumnInfo; both take the
        // current size of names as their index before the name is appended.
        columns.addColumn(name, optional ? OptionalColumn.of(names.size(), type) : new ColumnInfo(names.size(), type));
        names.add(name);
    }

    private void set(Object[] row, String name, Object value) {
        // The name must have been added by defineColumns, because indexOf gives -1 otherwise and
        // the array write throws.
        row[names.indexOf(name)] = value;
    }

    /** The item's text of the type, or null. */
    private String text(int type, int posId, int receiptId, int receiptItemId) {
        try {
            // For every text read, the document id is rebuilt from PosId and ReceiptId and the
            // item id from ReceiptItemId.
            return ReceiptItemIndexService.get(session, type, cache.fromParts(posId, receiptId),
                    cache.fromInt(receiptItemId), cache, false);
        } catch (RecordException e) {
            // The checked RecordException is rethrown as DbException with its message and cause,
            // so mapRow declares no checked exception.
            throw new DbException(e.getMessage(), e);
        }
    }

    /** The row's value of the column, or null when the row has no such column. */
    private static Object value(ColumnMap inputColumns, Object[] inputRow, String name) {
        ColumnInfo column = inputColumns.getColumn(name);
        // When getColumn gives null for a name the result is null, so input columns such as
        // ExternalId, GroupId or stockQuantity may be absent.
        return column == null ? null : inputRow[column.getIndex()];
    }
}
