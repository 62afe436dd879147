package unnamed;

/**
 * A column name of a document list as the settings keep it: the bytes of the name.
 */
public interface RecordBytes {

    /** The name's bytes, in the platform's default charset. */
    byte[] getBytes();
}
