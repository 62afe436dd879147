/*
 * Rebuilds one receipt header row into a fixed document layout: 28 required columns declared from
 * the parallel COLUMNS and TYPES arrays, then five optional ones. mapRow fills the output by
 * position, so every index it writes must stay aligned with those arrays. Ids become identifiers
 * through the shared PosCache, and the document id is built from the PosId and ReceiptId pair.
 * Besides copying values, each row costs one description read on the session to decide the stock
 * flag.
 */
package unnamed;

import pl.com.galnolix.pos72db.DocumentService;

/**
 * Maps a Receipt row joined with its DocExt row (ReceiptDao.readReceipt) to a document header
 * under the names documents use: DocId, DocumentType, DocNumber, OperationDate, CreationDateTime,
 * LastUpdate, IssueDateTime, DeliveryDateTime, totals (TotalRetailBrutto, TotalRetailNetto,
 * TotalRetailVat, TotalToPay), ids (OperatorId, ShiftID, WarehouseId = StoreId, CustomerId,
 * TaxPayerId), ExternalId ("" when none), ExternalDocNumber, Value1-Value3, Status and the
 * Receipt flags. A document with text type 15 gets NotChangeStockOnPcmSynchronization true, read
 * on session. CustomerId, TaxPayerId, OperatorExtId, Value3 and that flag are left out when null.
 */
class ReceiptDocumentMapper implements RowMapper {

    /** Text type that marks a document whose items must not change the stock. */
    private static final int STOCK_CHANGE_DISABLED_TYPE = 15;

    /**
     * Index i here pairs with TYPES[i] and with row[i] in mapRow, so adding, removing or
     * reordering a name means changing all three.
     */
    private static final String[] COLUMNS = {"DocId", "DocumentType", "DocNumber", "OperationDate",
        "CreationDateTime", "LastUpdate", "IssueDateTime", "DeliveryDateTime", "TotalRetailBrutto", "TotalRetailNetto",
        "TotalRetailVat", "TotalToPay", "OperatorId", "ShiftID", "WarehouseId", "StoreId", "ExternalId",
        "ExternalDocNumber", "Value1", "Value2", "Status", "isActive", "IsPending", "DocumentSource", "ExtType",
        "PriceLevel", "DocCounter", "PendingOwner"};

    private static final ColumnType[] TYPES = {ColumnType.IDENTIFIER, ColumnType.INTEGER, ColumnType.STRING,
        ColumnType.DATE, ColumnType.DATE, ColumnType.DATE, ColumnType.DATE, ColumnType.DATE, ColumnType.BIGDECIMAL,
        ColumnType.BIGDECIMAL, ColumnType.BIGDECIMAL, ColumnType.BIGDECIMAL, ColumnType.IDENTIFIER,
        ColumnType.IDENTIFIER, ColumnType.IDENTIFIER, ColumnType.IDENTIFIER, ColumnType.STRING, ColumnType.STRING,
        ColumnType.BIGDECIMAL, ColumnType.BIGDECIMAL, ColumnType.INTEGER, ColumnType.INTEGER, ColumnType.INTEGER,
        ColumnType.INTEGER, ColumnType.INTEGER, ColumnType.INTEGER, ColumnType.INTEGER, ColumnType.STRING};

    private final PosCache cache;
    /**
     * Used only for the description read in mapRow.
     */
    private final DbSession session;

    ReceiptDocumentMapper(PosCache cache, DbSession session) {
        this.cache = cache;
        this.session = session;
    }

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        for (int i = 0; i < COLUMNS.length; i++) {
            columns.addColumn(COLUMNS[i], new ColumnInfo(i, TYPES[i]));
        }
        // Optional columns follow the required ones: with 28 names they take indexes 28 to 32.
        int next = COLUMNS.length;
        columns.addColumn("CustomerId", OptionalColumn.of(next, ColumnType.IDENTIFIER));
        columns.addColumn("TaxPayerId", OptionalColumn.of(next + 1, ColumnType.IDENTIFIER));
        columns.addColumn("OperatorExtId", OptionalColumn.of(next + 2, ColumnType.STRING));
        columns.addColumn("Value3", OptionalColumn.of(next + 3, ColumnType.BIGDECIMAL));
        columns.addColumn("NotChangeStockOnPcmSynchronization", OptionalColumn.of(next + 4, ColumnType.BOOLEAN));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        // 33 slots: 28 required plus 5 optional, matching defineColumns.
        Object[] row = new Object[COLUMNS.length + 5];
        int posId = ColumnMapFactory.toInt(value(inputColumns, inputRow, "PosId"));
        int receiptId = ColumnMapFactory.toInt(value(inputColumns, inputRow, "ReceiptId"));
        // The document id combines PosId and ReceiptId, and the same id is reused for the
        // description read below.
        DocumentId documentId = cache.fromParts(posId, receiptId);
        Object externalId = value(inputColumns, inputRow, "ExternalId");
        row[0] = documentId;
        // Several input names differ from the output names: Type, DocNr, Creation, TotalBrutto,
        // TotalNetto and ShiftId feed DocumentType, DocNumber, CreationDateTime,
        // TotalRetailBrutto, TotalRetailNetto and ShiftID.
        row[1] = value(inputColumns, inputRow, "Type");
        row[2] = value(inputColumns, inputRow, "DocNr");
        row[3] = value(inputColumns, inputRow, "OperationDate");
        row[4] = value(inputColumns, inputRow, "Creation");
        row[5] = value(inputColumns, inputRow, "LastUpdate");
        row[6] = value(inputColumns, inputRow, "IssueDateTime");
        row[7] = value(inputColumns, inputRow, "DeliveryDateTime");
        row[8] = value(inputColumns, inputRow, "TotalBrutto");
        row[9] = value(inputColumns, inputRow, "TotalNetto");
        row[10] = value(inputColumns, inputRow, "TotalRetailVat");
        row[11] = value(inputColumns, inputRow, "TotalToPay");
        // id() keeps a null key as null, so an empty operator, shift or store id stays empty
        // instead of being converted.
        row[12] = id(value(inputColumns, inputRow, "OperatorId"));
        row[13] = id(value(inputColumns, inputRow, "ShiftId"));
        row[14] = id(value(inputColumns, inputRow, "StoreId"));
        // WarehouseId and StoreId share the same identifier object.
        row[15] = row[14];
        // A missing ExternalId becomes an empty string, so this output column is never null.
        row[16] = externalId == null ? "" : externalId;
        row[17] = value(inputColumns, inputRow, "ExternalDocNumber");
        row[18] = value(inputColumns, inputRow, "Value1");
        row[19] = value(inputColumns, inputRow, "Value2");
        row[20] = value(inputColumns, inputRow, "Status");
        row[21] = value(inputColumns, inputRow, "isActive");
        row[22] = value(inputColumns, inputRow, "IsPending");
        row[23] = value(inputColumns, inputRow, "DocumentSource");
        row[24] = value(inputColumns, inputRow, "ExtType");
        row[25] = value(inputColumns, inputRow, "PriceLevel");
        row[26] = value(inputColumns, inputRow, "DocCounter");
        row[27] = value(inputColumns, inputRow, "PendingOwner");
        int next = COLUMNS.length;
        row[next] = id(value(inputColumns, inputRow, "CustomerId"));
        row[next + 1] = id(value(inputColumns, inputRow, "TaxPayerId"));
        // Only OperatorExtId is checked with hasColumn; value() has no such check, so every other
        // name read here must exist in the input.
        row[next + 2] = inputColumns.hasColumn("OperatorExtId") ? value(inputColumns, inputRow, "OperatorExtId") : null;
        row[next + 3] = value(inputColumns, inputRow, "Value3");
        // When the description of that type is non-empty the flag is TRUE; otherwise the slot
        // stays null, so the flag is never FALSE.
        if (DocumentService.getDescription(session, documentId, STOCK_CHANGE_DISABLED_TYPE, cache, false).length() > 0) {
            row[next + 4] = Boolean.TRUE;
        }
        return row;
    }

    private DocumentId id(Object key) {
        // Null keys stay null, and other keys go through toInt and then the cache.
        return key == null ? null : cache.fromInt(ColumnMapFactory.toInt(key));
    }

    private static Object value(ColumnMap inputColumns, Object[] inputRow, String name) {
        // Looks the name up in the input map on every call and returns the raw input value,
        // unconverted.
        return inputRow[inputColumns.getColumn(name).getIndex()];
    }
}
