/*
 * Names the one way list columns are rendered, DEFAULT.
 */
package pl.com.galnolix.pos72db;

/**
 * How the columns of a list are rendered.
 */
public enum ColumnTypes {
    DEFAULT
}
