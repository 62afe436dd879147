package unnamed;

/**
 * The magnetic stripe reader of the station ([Devices] MsrReader names its driver class).
 */
public interface MsrReader {

    /**
     * Waits for a card swiped through the reader and returns its track 2, or an empty text when
     * no card was swiped within the reader's waiting time.
     */
    String readTrack2();
}
