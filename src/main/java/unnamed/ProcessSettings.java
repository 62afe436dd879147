package unnamed;

/**
 * The processing settings of the document lists.
 */
public class ProcessSettings {
}
