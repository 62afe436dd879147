/*
 * A holder for the constant values of an item's Tag field.
 */
package unnamed;

/**
 * Values of the "Tag" field of a document item.
 */
public final class DocItemTags {

    /**
     * An item coupled with another one of the same document (CoupledItemId), e.g. the income and
     * outcome side of a conversion; the two share their lot numbers.
     */
    public static final int COUPLED_ITEM = 1;

    /**
     * Private, so no instance is made.
     */
    private DocItemTags() {
    }
}
