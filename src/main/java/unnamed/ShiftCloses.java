/*
 * Answers the shift close store's two queries from one database session. findShiftCloseDocument
 * reads the station's latest closed shift and nests one currency, holding one cash form, into a
 * record. findPayIns reads one station's pay-in payments for a calendar day. The station number
 * given at construction is used only by the close query.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The closes of the station's cashier shifts (CashierShift) as the documents the daily report takes
 * the cash into the safe from: the default currency's cash form with the cash counted at the close
 * (Total) and the cash the drawer should have held (TotalCashier); and the station's pay-ins.
 */
public class ShiftCloses implements PosDatabase.ShiftCloseStore {

    private final DbSession session;
    private final int posNumber;

    public ShiftCloses(DbSession session, int posNumber) {
        this.session = session;
        this.posNumber = posNumber;
    }

    /**
     * The close of the station's last closed shift: of today only when today.
     *
     * @throws DocumentNotFoundException when there is none
     */
    @Override
    public DataRecord findShiftCloseDocument(boolean today) throws DocumentNotFoundException, ConfigException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosNumber", posNumber));
        // today limits the search to closes from the start of the current day; otherwise a fixed
        // early lower bound takes in every close.
        params.add(DbUtil.param("From", today ? ChangeSetFactory.now().startOfDay() : ChangeSetFactory.of(1900, 1, 1)));
        // Ordered by close time, newest first; a null result means no close falls in the range.
        DataRecord shift = DbUtil.querySingle(session, "SELECT ShiftId, OperatorId, OpenCash, CloseCash FROM CashierShift"
                + " WHERE PosNumber = :PosNumber AND CloseTime >= :From ORDER BY CloseTime DESC", params, null, false);
        if (shift == null) {
            throw new DocumentNotFoundException("Brak dokumentu zamknięcia zmiany", null);
        }
        try {
            // The first loaded currency is taken as the default one; with none loaded, get(0)
            // throws and the catch reports a ConfigException.
            DocumentSource.Currency currency = DocumentSource.loadCurrencies(session).get(0);
            ArrayValue forms = new ArrayValue(ColumnType.STRUCT);
            for (DocumentSource.Form form : DocumentSource.loadForms(session)) {
                // forms.size() == 0 keeps only the first cash form, so later cash forms and all
                // other forms are skipped.
                if (form.getKind() == PaymentKind.CASH && forms.size() == 0) {
                    // The expected drawer cash is worked out again from the shift's id, operator
                    // and opening cash, then read from its takings under the entry Gotówka w
                    // szufladzie.
                    CashbackAmount expected = new CashierContext(session, posNumber).new CashierShift(
                            shift.getInt("ShiftId"), PosCacheFactory.getInstance().fromInt(shift.getInt("OperatorId")),
                            null, Amount.of(shift.getDecimal("OpenCash"))).getTakings().get("Gotówka w szufladzie");
                    MutableDataRecord cash = new MutableDataRecord();
                    cash.put("PaymentFormId", (int) form.getId().getValue());
                    cash.put("Total", shift.getDecimal("CloseCash"));
                    cash.put("TotalCashier", expected.toBigDecimal());
                    forms.add(cash);
                }
            }
            MutableDataRecord info = new MutableDataRecord();
            info.put("CurrencyId", (int) currency.getId().getValue());
            info.put("PaymentForms", forms);
            ArrayValue currencies = new ArrayValue(ColumnType.STRUCT);
            currencies.add(info);
            MutableDataRecord close = new MutableDataRecord();
            close.put("CurrencyInfo", currencies);
            return close;
        } catch (DbException | IndexOutOfBoundsException e) {
            throw new ConfigException("Brak aktywnej waluty lub formy płatności: " + e.getMessage(), e);
        }
    }

    /** The pay-ins of the station on the day: PaymentFormId, CurrencyId and ValueInCurrency of each payment. */
    @Override
    public RecordArray findPayIns(ChangeSet day, int stationId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // The range is half-open, from the day's start up to but not including the next day's
        // start, so a pay-in exactly at midnight belongs to the following day.
        ChangeSet from = day.startOfDay();
        ChangeSet to = from.copy();
        to.addDays(1);
        params.add(DbUtil.param("PosId", stationId));
        params.add(DbUtil.param("From", from));
        params.add(DbUtil.param("To", to));
        // Only receipts of type 3 are read, each joined to its payments by station and receipt id.
        DeviceIterator rows = DbUtil.query(session, "SELECT p.PaymentFormId, p.CurrencyId, p.ValueInCurrency FROM Receipt r"
                + " JOIN ReceiptPayment p ON p.PosId = r.PosId AND p.ReceiptId = r.ReceiptId WHERE r.Type = 3"
                + " AND r.PosId = :PosId AND r.OperationDate >= :From AND r.OperationDate < :To", params, null, false);
        ArrayValue payIns = new ArrayValue(ColumnType.STRUCT);
        try {
            while (rows.hasNext()) {
                payIns.add(rows.next());
            }
        } finally {
            // The iterator is closed even when reading a row fails.
            rows.close();
        }
        return payIns;
    }
}
