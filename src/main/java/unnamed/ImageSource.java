/*
 * Two constants; ImageCardEntry holds one of them and can switch it through setSource.
 */
package unnamed;

/** Where the image of a card's entry comes from: a file still to be imported, or the image store. */
public enum ImageSource {
    ManualByFile, Database
}
