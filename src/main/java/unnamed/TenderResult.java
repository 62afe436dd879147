/*
 * Mutable result bean returned by TransactionEngine.tender. Until a setter runs, every field holds
 * its Java default of 0, null or false, so an amount or message that was never set reads as null.
 */
package unnamed;

/** The outcome of a lane tender (TransactionEngine.tender). */
public class TenderResult {

    private int transactionId;
    private PaymentState totals;
    /**
     * Kept as text, like the amounts that TransactionEngine takes, and not parsed into a number.
     */
    private String amount;
    /**
     * Completion and voiding are separate flags, so a caller must test both; neither setter clears
     * the other.
     */
    private boolean transactionComplete;
    private boolean transactionVoided;
    /**
     * Independent of the two transaction flags; message is a free text that is set alongside them.
     */
    private boolean accepted;
    private String message;

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public PaymentState getTotals() {
        return totals;
    }

    public void setTotals(PaymentState totals) {
        this.totals = totals;
    }

    /** The amount paid, in grosze. */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** The receipt was paid, printed and closed. */
    public boolean isTransactionComplete() {
        return transactionComplete;
    }

    public void setTransactionComplete(boolean transactionComplete) {
        this.transactionComplete = transactionComplete;
    }

    /** The paid receipt could not be closed: the lane's transaction is voided. */
    public boolean isTransactionVoided() {
        return transactionVoided;
    }

    public void setTransactionVoided(boolean transactionVoided) {
        this.transactionVoided = transactionVoided;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
