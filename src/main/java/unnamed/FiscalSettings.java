package unnamed;

/**
 * The fiscal settings of the document lists.
 */
public class FiscalSettings {
}
