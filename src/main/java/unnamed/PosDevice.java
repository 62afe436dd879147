/*
 * Immutable holder for one device row. The four values are set once in the constructor and only
 * read back through the getters, so a PosDevice never changes after PosDeviceFactory or another
 * caller builds it.
 */
package unnamed;

/**
 * A device of a station (table Device): its id, the station's number, its kind and its name.
 */
public class PosDevice {

    private final RecordId id;
    private final int number;
    private final PosType type;
    private final String displayName;

    /**
     * No argument is checked here; a null id, type or name is stored as given.
     */
    public PosDevice(RecordId id, int number, PosType type, String displayName) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.displayName = displayName;
    }

    public RecordId getId() {
        return id;
    }

    /** Number of the station; 999 is the back office. */
    public int getNumber() {
        return number;
    }

    public PosType getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }
}
