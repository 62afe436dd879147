package unnamed;

/**
 * The printout of a stored receipt (as a receipt, WZ or RW). Joined with the printing job; until
 * then it throws.
 */
public class PrintableDocument {

    /** The petrol card text; empty when there is none. */
    public String getPetrolCard() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The vehicle text; empty when there is none. */
    public String getPetrolVehicle() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void print(ProgressMonitor progress, ReceiptType2 type, boolean copy, boolean confirm) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
