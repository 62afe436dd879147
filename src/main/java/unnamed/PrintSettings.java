package unnamed;

/**
 * The print settings of the document lists.
 */
public class PrintSettings {
}
