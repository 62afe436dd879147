/*
 * Three strictness levels with no data, from no check to an error.
 */
package unnamed;

/**
 * How strictly a tax id is checked: not at all, with a warning, or as an error.
 */
public enum CheckMode {
    NO, WARNING, YES
}
