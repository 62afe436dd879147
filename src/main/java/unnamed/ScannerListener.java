package unnamed;

/** Takes the codes of the barcode scanner before the receipt on the screen does. */
public interface ScannerListener {

    /** Whether the code is taken. */
    boolean notifyBarcode(String barcode);
}
