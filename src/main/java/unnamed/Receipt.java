package unnamed;

import java.util.UUID;

/**
 * An open sale document: its header, customer, description, table and payments. Joined with the
 * sales job; until then it throws.
 */
public class Receipt {

    public UUID getTransactionUuid() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getDocumentNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Header getHeader() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CustomerData getCustomerData() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Description getDescription() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Section getExtension(ReceiptType2 type) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Section getSection(ReceiptType2 type) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setTableNumber(int tableNumber) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setTableIndex(int tableIndex) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setMultiReceipt(boolean multiReceipt) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setOpen(boolean open) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The reservation number; empty when nothing is reserved. */
    public String getReservation() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentSource getPayments() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Null when no invoice was issued to the receipt. */
    public InvoiceRef getInvoice() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The petrol data of the receipt; empty when there is none. */
    public String getPetrolInfo() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The header: the shift and the cashier of the receipt. */
    public static class Header {

        public Shift getShift() {
            throw new UnsupportedOperationException("not joined yet");
        }

        public void setCashier(Object cashier) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** The cashier shift a receipt belongs to. */
    public static class Shift {

        public CashierId getCashierId() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** The id of the cashier of a shift. */
    public static class CashierId {

        /** Negative, zero or positive as this id is lower than, equal to or higher than other. */
        public int compareWith(DocumentId other) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** The customer of the receipt. */
    public static class CustomerData {

        public void assign(String code, Object value) {
            throw new UnsupportedOperationException("not joined yet");
        }

        public void assign(String code, Object value, boolean flag) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** The description of the receipt, edited in the receipt description dialog. */
    public static class Description {

        public void setEditable(boolean editable) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** A section of the receipt kept for one receipt type (the gastro data). */
    public static class Section {

        public void setDescription(String description) {
            throw new UnsupportedOperationException("not joined yet");
        }

        public void setNote(String note) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }
}
