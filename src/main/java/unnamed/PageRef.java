package unnamed;

/**
 * The current page of the document store, for the document lists. Joined with the document lists
 * job.
 */
public class PageRef {
}
