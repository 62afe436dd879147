/*
 * Two answers only; the question dialog has no cancel result.
 */
package unnamed;

/**
 * Answer to a question dialog.
 */
public enum DialogResult {
    YES, NO
}
