package unnamed;

import java.util.Deque;

/**
 * An invoice issued to receipts: its recipient and payer, items, payments, dates and number.
 * Joined with the invoices job; until then it throws.
 */
public class Invoice {

    public InvoiceNumbering getNumbering() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setNumber(String number) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDate(ChangeSet date) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ChangeSet getDocumentDate() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ChangeSet getIssueDate() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Null when no due date is set. */
    public ChangeSet getDueDate() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDueDate(ChangeSet dueDate) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isDuplicate() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDuplicate(boolean duplicate) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isCommentRequired() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getComment() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Options getOptions() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentId getCashierId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Password getPassword() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Customer getCustomerRecord() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setCustomer(Contractor customer) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The recipient; the id is empty while none is chosen. */
    public DocumentId getClientId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ContractorLookup getClient() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getClientDescription() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ContractorLookup getPayer() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getPayerDescription() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void copyClientToPayer() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Vehicle getVehicle() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Deque<StoredReceipt> getSourceReceipts() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addReceipt(StoredReceipt receipt) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ReceiptSelection getReceiptSelection() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getReceiptNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean hasItems() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getItemCount() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Item getItem(int index) throws ItemException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isDiscountLocked() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDiscount(int index, int mode) throws ItemException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getInvoicedAmount() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getTotal() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getPaidInCash() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setPaidInCash(CashbackAmount amount) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Payment[] getPayments() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The payment forms an invoice without payments may take. */
    public PaymentForm[] getPaymentTypes() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Null when no form is chosen. */
    public PaymentKind getPaymentForm() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setPaymentForm(PaymentKind kind) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void refresh() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void prepare() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void save(CashierUser cashier) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void print(ProgressMonitor progress, String number, boolean vatPayer)
            throws PrintException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void close() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Options of the invoice. */
    public static class Options {

        public boolean isPayerFromClient() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** The password the invoice was issued under. */
    public static class Password {

        public DocumentId getId() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** The receipt chosen for the invoice. */
    public static class ReceiptSelection {

        /** Null while no receipt is chosen. */
        public StoredReceipt getReceipt() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** An item of the invoice. */
    public static class Item {

        public String getReceiptNumber() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }
}
