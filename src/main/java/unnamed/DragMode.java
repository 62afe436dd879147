/*
 * The constant names are lower-case, so valueOf needs exactly none, resize or move.
 */
package unnamed;

/** What a drag on the card-panel canvas does: nothing, resize the panel's area or move it. */
public enum DragMode {
    none, resize, move
}
