package unnamed;

/**
 * The current page of the document store, for the document lists.
 */
public class PageRef {
}
