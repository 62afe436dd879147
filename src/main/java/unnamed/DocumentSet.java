package unnamed;

/**
 * The set of documents shown by a document list. Joined with the document lists job.
 */
public class DocumentSet {
}
