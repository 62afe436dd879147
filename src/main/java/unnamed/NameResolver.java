/*
 * A one-method lookup from a document id to the text shown for it in the lists.
 */
package unnamed;

/**
 * Gives the display name of a record id in the document lists.
 */
public interface NameResolver {

    String resolveName(DocumentId id);
}
