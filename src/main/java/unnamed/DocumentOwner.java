package unnamed;

/**
 * The program variant that owns the documents of the document editor (DocumentOwners holds one per
 * variant).
 */
public interface DocumentOwner {
}
