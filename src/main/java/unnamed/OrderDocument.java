package unnamed;

import java.math.BigDecimal;

/**
 * A correction document (of a receipt or of an invoice). Joined with the corrections job; until
 * then it throws.
 */
public class OrderDocument {

    /** The customer key as stored; CustomerUtil.toCustomerId makes an id of it. */
    public BigDecimal getCustomerKey() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentId getId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** What the document service registers the correction with. */
    public DataRecord toRequest() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDocNumber(String number) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ChangeSet getDate() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
