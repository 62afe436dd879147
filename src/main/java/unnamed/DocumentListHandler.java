/*
 * Declares what a document list frame asks its handler for: the window title and the document
 * types to list.
 */
package unnamed;

/**
 * The handler of a list frame of documents: the title of its window and the types of the
 * documents it lists (none: the types of its window's filter).
 */
public interface DocumentListHandler {

    String getTitle();

    String[] getTypes();
}
