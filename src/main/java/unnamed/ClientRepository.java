/*
 * Declares how one contractor is loaded by a document id, with failures reported as ApiException.
 */
package unnamed;

/**
 * Stored contractors.
 */
public interface ClientRepository {

    Contractor load(DocumentId id) throws ApiException;
}
