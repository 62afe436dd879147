/*
 * Mutable holder of the values DocumentNumbers.format puts into a number pattern. format reads the
 * package-private fields directly, and instances come from DocumentNumbers.create because the
 * constructor is package-private.
 */
package unnamed;

/**
 * The values a document number pattern is filled with (see DocumentNumbers.format).
 */
public class DocumentNumberData {

    /**
     * Unset fields keep Java defaults: the number tokens then give 0 and CUSTOMER gives an empty
     * string, but date stays null, so date tokens need setDate first.
     */
    int counter;
    int sequence;
    ChangeSet date;
    int posNumber;
    int storeNumber;
    String customerNumber;

    DocumentNumberData() {
    }

    /** The document's counter within its type and year. */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** The issue date; its year, month and day go into the number. */
    public void setDate(ChangeSet date) {
        this.date = date;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public void setStoreNumber(int storeNumber) {
        this.storeNumber = storeNumber;
    }

    /** The customer's own number of the document (may be null). */
    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }
}
