/*
 * The constant names are capitalised, so valueOf needs exactly Auto or Manual.
 */
package unnamed;

/**
 * How the canvas of the card-panel editor is edited: Auto moves and resizes the panel's area with
 * the mouse (CanvasMouseHandler), Manual drags the cards to their cells (DropTransferHandler).
 */
public enum EditMode {
    Auto, Manual
}
