/*
 * Left, centre or right placement of a text within its printed width.
 */
package unnamed;

/**
 * Horizontal alignment of a text in its width on a printout.
 */
public enum Alignment {
    Left, Center, Right
}
