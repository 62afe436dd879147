/*
 * Two regions, Data and Master, passed to the table-model methods to pick which table a value is
 * for.
 */
package unnamed;

/**
 * The part of a printed table whose rows a table model gives: the data table, or the master
 * table above it.
 */
public enum RowRegion {
    Data, Master
}
