package unnamed;

/**
 * The columns chosen in the column configuration. Joined with the column configuration job.
 */
public class ColumnCollector {
}
