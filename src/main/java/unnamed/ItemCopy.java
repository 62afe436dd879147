package unnamed;

/**
 * A sale line that can be copied; the copy is again such a line.
 */
public interface ItemCopy {

    /** A copy of the line; withState asks for the line's state as well. */
    ItemCopy copy(boolean withState);
}
