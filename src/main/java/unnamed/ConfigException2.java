package unnamed;

/**
 * Checked failure while reading the value tables of a document list configuration.
 */
public class ConfigException2 extends Exception {

    public ConfigException2(String message, Throwable cause) {
        super(message, cause);
    }
}
