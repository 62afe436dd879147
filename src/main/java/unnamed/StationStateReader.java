package unnamed;

/**
 * Reads the state of the station (tanks, dispensers) from the fuel automation server and saves it
 * as a station-state document. Joined with the fuel job; until then its members throw.
 */
public class StationStateReader {

    public void readState(ProgressMonitor progress) throws StationStateException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void saveState(ProgressMonitor progress) throws StationStateException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
