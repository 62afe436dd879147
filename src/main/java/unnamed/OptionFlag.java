/*
 * An enum with the single constant NO, passed where a builder expects a flag.
 */
package unnamed;

/**
 * Flag argument of the document builders.
 */
public enum OptionFlag {
    NO
}
