package unnamed;

/**
 * A safe or cash document (acceptance, pay-in, pay-out ...): per currency, the amounts of its
 * payment forms. Joined with the safe job; until then it throws.
 */
public class SafeDocument {

    public int getCurrencyCount() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CurrencyEntry getCurrencyEntry(int index) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void save() throws SafeDocumentException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The amounts of one currency. */
    public static class CurrencyEntry {

        public CurrencyInfo getCurrency() {
            throw new UnsupportedOperationException("not joined yet");
        }

        public int getPaymentCount() {
            throw new UnsupportedOperationException("not joined yet");
        }

        public PaymentEntry getPaymentEntry(int index) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** A currency of the document. */
    public static class CurrencyInfo {

        public RecordId getId() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** The amount of one payment form in one currency. */
    public static class PaymentEntry {

        public FormInfo getPaymentForm() {
            throw new UnsupportedOperationException("not joined yet");
        }

        public void setAmount(CashbackAmount amount) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }

    /** A payment form of the document. */
    public static class FormInfo {

        public PaymentKind getKind() {
            throw new UnsupportedOperationException("not joined yet");
        }

        public RecordId getId() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }
}
