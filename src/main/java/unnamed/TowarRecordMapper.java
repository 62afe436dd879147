/*
 * Extends the plain Towar mapping. defineColumns keeps every input column, but drops the extra
 * code columns unless showBarcodes is set. mapRow starts from the parent's trimmed copy and
 * patches it in a fixed order: joined prices over product prices, then the stock default, then the
 * Przydzial flag, then the inactive check. The Emperia part of that check reads the database
 * through session once per row.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Maps a row of the register's product sync (TowarRepository.loadTowarPage, loadTowarsForAsort) to
 * the product record sent to the register: the row as TowarRowMapper gives it, with the country's
 * rate and prices (Kraj*) and then the shop's prices (SklepCena*) in place of the product's own
 * where they are given, and StanMag 0 where the warehouse has no stock row. Aktywny is 0 for
 * products the register must not sell: without a CKU code when only CKU products are sent, and
 * (for Emperia) weighed products without a warehouse price.
 */
class TowarRecordMapper extends TowarRowMapper {

    /** Joined value and the product column it replaces, in the order they are applied. */
    private static final String[][] PRICES = {
        { "KrajStawka", "Stawka" }, { "KrajCenaDet", "CenaDet" }, { "KrajCenaHurt", "CenaHurt" },
        { "KrajCenaDod", "CenaDod" }, { "KrajCenaNoc", "CenaNoc" },
        { "SklepCenaDet", "CenaDet" }, { "SklepCenaHurt", "CenaHurt" }, { "SklepCenaNoc", "CenaNoc" },
        { "SklepCenaDod", "CenaDod" }, { "SklepCenaOtwarta", "CenaOtwarta" } };

    /** The extra code columns, sent only with showBarcodes. */
    private static final String[] BARCODES = { "KodDod", "PoziomCenDod", "IleWKodzieDod", "SkrotDod" };

    /**
     * Used only for the per-row Emperia code lookup in mapRow.
     */
    private final DbSession session;
    private final boolean showBarcodes;
    private final int magId;
    private final boolean emperia;
    private final boolean handlePrzydzial;
    private final boolean onlyCkuProducts;

    /**
     * @param session read for the Emperia codes and warehouse prices
     * @param showBarcodes whether the records carry the extra code columns
     * @param magId the register's warehouse
     * @param emperia whether weighed products are told by their Emperia code
     * @param handlePrzydzial whether Przydzial becomes 1 or 0 (group assigned to the register or not)
     * @param onlyCkuProducts whether products without a CKU code are sent inactive
     */
    TowarRecordMapper(DbSession session, boolean showBarcodes, int magId, boolean emperia,
            boolean handlePrzydzial, boolean onlyCkuProducts) {
        this.session = session;
        this.showBarcodes = showBarcodes;
        this.magId = magId;
        this.emperia = emperia;
        this.handlePrzydzial = handlePrzydzial;
        this.onlyCkuProducts = onlyCkuProducts;
    }

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        for (Map.Entry<String, ColumnInfo> column : inputColumns.entries().entrySet()) {
            // isBarcode matches names case-insensitively, so "koddod" is dropped as well.
            if (showBarcodes || !isBarcode(column.getKey())) {
                columns.addColumn(column.getKey(), column.getValue());
            }
        }
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        Object[] row = super.mapRow(inputColumns, inputRow);
        // Later pairs overwrite earlier ones, so a shop price beats a country price. Example:
        // CenaDet 10.00, KrajCenaDet 9.50 and SklepCenaDet 9.00 give 9.00; with SklepCenaDet null
        // the result is 9.50.
        for (String[] price : PRICES) {
            ColumnInfo from = inputColumns.getColumn(price[0]);
            // A joined column missing from the result, or a null joined value, leaves the
            // product's own value in place.
            if (from != null && row[from.getIndex()] != null) {
                row[inputColumns.getColumn(price[1]).getIndex()] = row[from.getIndex()];
            }
        }
        // Unlike the price columns, StanMag, Przydzial, CKU, TowId and Aktywny are looked up
        // without a null check, so the query must return them.
        int stanMag = inputColumns.getColumn("StanMag").getIndex();
        if (row[stanMag] == null) {
            row[stanMag] = BigDecimal.ZERO;
        }
        if (handlePrzydzial) {
            int przydzial = inputColumns.getColumn("Przydzial").getIndex();
            // Any non-null value becomes 1, and only null becomes 0.
            row[przydzial] = row[przydzial] == null ? 0 : 1;
        }
        Object cku = row[inputColumns.getColumn("CKU").getIndex()];
        int towId = ColumnMapFactory.toInt(row[inputColumns.getColumn("TowId").getIndex()]);
        // Aktywny is only ever lowered to 0 here and never raised, so a product that is already
        // inactive stays inactive. A blank CKU such as "   " counts as missing. The CKU test runs
        // first and short-circuits, so the database is read only when emperia is set and the CKU
        // test has not already decided.
        if ((onlyCkuProducts && (cku == null || cku.toString().isBlank()))
                || (emperia && TowarRepository.codeFlag(towId, magId, session) == 0)) {
            row[inputColumns.getColumn("Aktywny").getIndex()] = 0;
        }
        return row;
    }

    private static boolean isBarcode(String column) {
        for (String barcode : BARCODES) {
            if (barcode.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }
}
