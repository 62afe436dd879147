/*
 * Maps each order state to the number stored in DocExt.Status, so code writing that column never
 * hard-codes the numbers.
 */
package pl.com.galnolix.pos72db;

/**
 * The numbers order states are stored under in DocExt.Status.
 */
public final class DocumentStatusCodes {

    private DocumentStatusCodes() {
    }

    /** NEW 0, PARTLY_REALISED 4, REALISED 5. */
    public static int toCode(DocumentStatus status) {
        switch (status) {
        case PARTLY_REALISED:
            return 4;
        case REALISED:
            return 5;
        // NEW and any state without its own case end here and are stored as 0.
        default:
            return 0;
        }
    }
}
