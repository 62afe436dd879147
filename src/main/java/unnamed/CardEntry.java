/*
 * A read-only view of one card entry. CardItem.copy and CardLayoutFile rebuild entries through
 * these three accessors.
 */
package unnamed;

/** An entry of a card: a product (its code) with its image. */
public interface CardEntry {

    String code();

    ImageSource source();

    /** The image: a file path (ManualByFile) or the name in the image store (Database); may be empty. */
    String path();
}
