package unnamed;

/**
 * One entry of an EntryStore.
 */
public class StoreEntry {
}
