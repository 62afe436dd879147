package unnamed;

/**
 * A station of the shop (POS printer, back office, label scale). Joined with the jobs that list
 * the stations; until then its members throw.
 */
public class PosDevice {

    public RecordId getId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Number of the station; 999 is the back office. */
    public int getNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public PosType getType() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getDisplayName() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
