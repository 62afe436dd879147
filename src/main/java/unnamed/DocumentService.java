package unnamed;

/**
 * The document service of the database: contractors, the active document source and the
 * reported shifts.
 */
public class DocumentService {

    public ContractorList getContractors() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ActiveSource getActiveSource() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void markShiftReported(int shiftId) throws ShiftUpdateException {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The source of the document being edited. */
    public interface ActiveSource {
        DocumentId getDocumentId();
    }
}
