package unnamed;

/**
 * Properties of the data exchange kept under a fixed name.
 */
public enum SettingKey {
    /** The external ids of the loyalty rules saved without the ids of their parts, joined by ';'. */
    JOINED_VALUES
}
