package unnamed;

/**
 * A component of a set sold on a sale line.
 */
public interface ItemComponent {

    /** A copy of the component, for the copy of its line. */
    ItemComponent copy();
}
