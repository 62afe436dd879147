package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The cashier context: the shift of the operator logged in at this station (table CashierShift),
 * opened with the cash counted in the drawer and closed with the cash counted at its end.
 */
public class CashierContext {

    private final DbSession session;
    private final int posNumber;

    public CashierContext(DbSession session, int posNumber) {
        this.session = session;
        this.posNumber = posNumber;
    }

    /** The open shift of the operator logged in, or a shift that is not open when there is none. */
    public CashierShift getCurrentShift() {
        Operator operator = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        if (operator == null) {
            return new CashierShift(0, PosCacheFactory.getInstance().emptyId(), null, Amount.ZERO);
        }
        ArrayList<SqlParam> params = params(operator.getId());
        DataRecord row = DbUtil.querySingle(session, "SELECT ShiftId, OpenCash FROM CashierShift WHERE PosNumber"
                + " = :PosNumber AND OperatorId = :OperatorId AND CloseTime IS NULL", params, null, false);
        return new CashierShift(row == null ? 0 : row.getInt("ShiftId"), operator.getId(), operator.getUser(false),
                row == null ? Amount.ZERO : Amount.of(row.getDecimal("OpenCash")));
    }

    /** As getCurrentShift. @throws LoginRequiredException when no operator is logged in */
    public CashierShift getShift() {
        if (MainApplication.getSessionManager().getOperatorContext().getCurrentOperator() == null) {
            throw new LoginRequiredException("Kasjer niezalogowany");
        }
        return getCurrentShift();
    }

    /**
     * Opens the shift of the operator logged in, with the cash counted in the drawer.
     *
     * @throws ShiftCloseException (shift open) when the operator's shift is open already
     */
    public CashierShift openShift(CashbackAmount cash) throws ShiftCloseException {
        if (getCurrentShift().isOpen()) {
            throw new ShiftCloseException(false, "Zmiana kasjera jest już otwarta", null);
        }
        Operator operator = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        ArrayList<SqlParam> params = params(operator.getId());
        params.add(DbUtil.param("OpenTime", new Date()));
        params.add(DbUtil.param("OpenCash", cash.toBigDecimal()));
        DbUtil.execute(session, "INSERT INTO CashierShift (PosNumber, OperatorId, OpenTime, OpenCash) VALUES"
                + " (:PosNumber, :OperatorId, :OpenTime, :OpenCash)", params, "", false);
        return getCurrentShift();
    }

    /** Prints the cashier's report of the closed shift again, with the cash it closed with. */
    public void printReport(int shiftId) throws PrinterException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("ShiftId", shiftId));
        DataRecord row = DbUtil.querySingle(session, "SELECT OperatorId, OpenCash, CloseCash FROM CashierShift WHERE"
                + " ShiftId = :ShiftId", params, null, false);
        DocumentId cashierId = PosCacheFactory.getInstance().fromInt(row.getInt("OperatorId"));
        CashierShift shift = new CashierShift(shiftId, cashierId, MainApplication.getDatabase().getOperators()
                .getOperator(cashierId), Amount.of(row.getDecimal("OpenCash")));
        shift.printReport(shift.getTakings(), Amount.of(row.getDecimal("CloseCash")));
    }

    private ArrayList<SqlParam> params(DocumentId operatorId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosNumber", posNumber));
        params.add(DbUtil.param("OperatorId", PosCacheFactory.getInstance().toInt(operatorId)));
        return params;
    }

    /** A cashier's shift: its id (0 when none is open), the cashier and the cash it opened with. */
    public class CashierShift implements MainApplication.Shift {

        private final int id;
        private final DocumentId cashierId;
        private final CashierClearing cashier;
        private final CashbackAmount openCash;

        CashierShift(int id, DocumentId cashierId, CashierClearing cashier, CashbackAmount openCash) {
            this.id = id;
            this.cashierId = cashierId;
            this.cashier = cashier;
            this.openCash = openCash;
        }

        public boolean isOpen() {
            return id > 0;
        }

        @Override
        public DocumentId getCashierId() {
            return cashierId;
        }

        public CashierClearing getCashier() {
            return cashier;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * The takings of the shift by payment form (sales less change, cash in and out by their
         * sign), its pay-outs, and the cash that should be in the drawer: the opening cash with the
         * cash takings.
         */
        public Map<String, CashbackAmount> getTakings() {
            Map<String, CashbackAmount> takings = new LinkedHashMap<>();
            CashbackAmount cash = openCash;
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("ShiftId", id));
            DeviceIterator rows = DbUtil.query(session, "SELECT r.Type, f.Name, f.Type AS Kind, p.Value, p.Change"
                    + " FROM Receipt r JOIN ReceiptPayment p ON p.PosId = r.PosId AND p.ReceiptId = r.ReceiptId"
                    + " JOIN PaymentForm f ON f.PaymentFormId = p.PaymentFormId"
                    + " WHERE r.ShiftId = :ShiftId AND r.IsPending = 0 AND COALESCE(r.isActive, 1) = 1"
                    + " ORDER BY f.PaymentFormId", params, null, false);
            try {
                while (rows.hasNext()) {
                    DataRecord row = rows.next();
                    BigDecimal change = row.getDecimal("Change");
                    CashbackAmount value = Amount.of(row.getDecimal("Value")).subtract(Amount.of(change == null
                            ? BigDecimal.ZERO : change));
                    if (row.getInt("Type") == ReceiptType.PAY_OUT.getCode()) {
                        takings.merge("Wypłaty", value, CashbackAmount::add);
                        value = value.negate();
                    }
                    takings.merge(row.getString("Name"), value, CashbackAmount::add);
                    if (row.getInt("Kind") == 0) {
                        cash = cash.add(value);
                    }
                }
            } finally {
                rows.close();
            }
            takings.put("Gotówka w szufladzie", cash);
            return takings;
        }

        /**
         * Closes the shift with the cash counted in the drawer and prints the cashier's report of
         * it (the takings, the cash expected and counted).
         */
        public void close(CashbackAmount counted) throws ShiftCloseException {
            if (!isOpen()) {
                throw new ShiftCloseException(true, "Zmiana nie jest otwarta", null);
            }
            Map<String, CashbackAmount> takings = getTakings();
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("ShiftId", id));
            params.add(DbUtil.param("CloseTime", new Date()));
            params.add(DbUtil.param("CloseCash", counted.toBigDecimal()));
            DbUtil.execute(session, "UPDATE CashierShift SET CloseTime = :CloseTime, CloseCash = :CloseCash WHERE"
                    + " ShiftId = :ShiftId", params, "", false);
            try {
                printReport(takings, counted);
            } catch (PrinterException e) {
                throw new ShiftCloseException(false, e.getMessage(), e);
            }
        }

        /** Prints the cashier's report of the shift: its takings, pay-outs and the cash expected and counted. */
        void printReport(Map<String, CashbackAmount> takings, CashbackAmount counted) throws PrinterException {
            List<String> lines = new ArrayList<>();
            lines.add("Kasjer: " + cashier.getName());
            lines.add("Gotówka na początek: " + openCash.format(2));
            for (Map.Entry<String, CashbackAmount> taking : takings.entrySet()) {
                lines.add(taking.getKey() + ": " + taking.getValue().format(2));
            }
            lines.add("Gotówka policzona: " + counted.format(2));
            lines.add("Różnica: " + counted.subtract(takings.get("Gotówka w szufladzie")).format(2));
            MainApplication.getFiscalPrinter().printText("RAPORT KASJERA - zmiana " + id, lines);
        }
    }
}
