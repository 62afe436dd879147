/*
 * Immutable carrier of one ReceiptPromptMode, set at construction and returned unchanged by the
 * getter.
 */
package unnamed;

/**
 * What the CRM models read of the session: the receipt prompt mode it started with.
 */
public class SessionInfo {

    private final ReceiptPromptMode receiptPromptMode;

    public SessionInfo(ReceiptPromptMode receiptPromptMode) {
        this.receiptPromptMode = receiptPromptMode;
    }

    public ReceiptPromptMode getReceiptPromptMode() {
        return receiptPromptMode;
    }
}
