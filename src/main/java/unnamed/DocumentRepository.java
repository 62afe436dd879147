package unnamed;

/**
 * The local documents the data exchange reads and writes.
 */
public interface DocumentRepository {
}
