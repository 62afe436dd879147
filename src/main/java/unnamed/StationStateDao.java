package unnamed;

/**
 * Store of the station-state documents. Joined with the fuel job; until then its members throw.
 */
public class StationStateDao {

    /** Whether at least one station-state document is stored. */
    public boolean hasDocuments() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
