/*
 * Stores a scanned code with the moment it was wrapped, in milliseconds since the epoch.
 */
package unnamed;

/**
 * A barcode read by the scanner and waiting for a receipt to take it: the code and when it was read.
 */
class ScannedItem {

    final String code;
    final long time;

    ScannedItem(String code) {
        this.code = code;
        this.time = System.currentTimeMillis();
    }
}
