package unnamed;

/**
 * A contractor record (recipient or payer of an invoice).
 */
public interface Contractor {

    DocumentId getId();
}
