package unnamed;

/**
 * Kind of a print band: printed once (Basic), as the head of a table, or once for each row of
 * the table's data (TableLine).
 */
public enum BandType {
    Basic, TableHeader, TableLine
}
