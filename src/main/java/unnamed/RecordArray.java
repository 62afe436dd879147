/*
 * A minimal read-only indexed view: size gives the count, and get returns an untyped element by
 * 0-based index.
 */
package unnamed;

/**
 * A read-only list of record values (records, or plain values such as texts).
 */
public interface RecordArray {

    int size();

    /** The element at index (0-based); callers cast it to its kind, e.g. DataRecord. */
    Object get(int index);
}
