package unnamed;

/**
 * Looks up the values of the spans of a print template. Joined with the printing job.
 */
public class SpanLookup {
}
