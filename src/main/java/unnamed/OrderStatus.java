/*
 * Maps the numeric Status column to three states; fromCode covers every int, so no code makes it
 * fail.
 */
package unnamed;

/**
 * State of an operator's order in the order queue; the code is the order's Status column.
 */
public enum OrderStatus {
    WAITING, PARTIALDONE, DONE;

    /** The state of the Status column: 1 partly done, 2 done, anything else waiting. */
    static OrderStatus fromCode(int code) {
        // E.g. 1 gives PARTIALDONE, 2 gives DONE, and 0, 3 or -5 give WAITING.
        return code == 1 ? PARTIALDONE : code == 2 ? DONE : WAITING;
    }
}
