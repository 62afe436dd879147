/*
 * The kinds of band a print layout can hold, which set when and how often a band is printed.
 */
package unnamed;

/**
 * Kind of a print band: printed once (Basic), as the head or foot of a table, once for each row of
 * the table's data (TableLine), at the head of every page but the first, or at the foot of a page.
 */
public enum BandType {
    Basic, TableHeader, TableLine, TableFooter, NotFirstPageHeader, PageFooter
}
