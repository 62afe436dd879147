/*
 * Enum with one constant: Data is the only section a TableStyleBase query can be asked about.
 */
package unnamed;

/**
 * The section of a printed table a style is asked about.
 */
public enum TableSection {
    Data
}
