/*
 * Copies the answer's document fields onto the export cursor, and reads one flag of an export
 * request.
 */
package unnamed;

/**
 * Applies the head office's answer to a document part: a Status it gives becomes the document's
 * status, an IsPending its pending state. Tells also whether an export request asks only for the
 * documents not exported yet (NotExportedOnly).
 */
public final class DocumentApplier {

    private DocumentApplier() {
    }

    public static void apply(ExportCursor documents, DocumentId documentId, DataRecord answer) throws ExportException {
        // Each field is applied only when present, so an answer with neither field changes
        // nothing.
        if (answer.has("Status")) {
            documents.setDocumentStatus(documentId, answer.getInt("Status"));
        }
        if (answer.has("IsPending")) {
            documents.setPendingState(documentId, answer.getInt("IsPending"));
        }
    }

    public static boolean isEligible(DataRecord command) {
        // A missing NotExportedOnly gives false, the same as an explicit false.
        return command.has("NotExportedOnly") && command.getBoolean("NotExportedOnly");
    }
}
