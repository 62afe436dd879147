package unnamed;

import java.util.ArrayList;

/**
 * The document service of the database: contractors, the active document source and the
 * reported shifts.
 */
public class DocumentService {

    private final DbSession session;

    public DocumentService(DbSession session) {
        this.session = session;
    }

    public ContractorList getContractors() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ActiveSource getActiveSource() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Marks the shift as taken into a daily fiscal report (CashierShift.Reported). */
    public void markShiftReported(int shiftId) throws ShiftUpdateException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("ShiftId", shiftId));
        try {
            DbUtil.execute(session, "UPDATE CashierShift SET Reported = 1 WHERE ShiftId = :ShiftId", params, "", false);
        } catch (DbException e) {
            throw new ShiftUpdateException(e.getMessage(), e);
        }
    }

    /** The source of the document being edited. */
    public interface ActiveSource {
        DocumentId getDocumentId();
    }
}
