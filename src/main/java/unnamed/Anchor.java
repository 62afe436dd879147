/*
 * Which corner of a print element its given point fixes.
 */
package unnamed;

/**
 * The corner of a print element that its point gives: a right corner is the right end of the
 * element's width.
 */
public enum Anchor {
    atLeftTop, atRightTop, atLeftBottom, atRightBottom
}
