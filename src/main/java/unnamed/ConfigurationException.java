package unnamed;

/**
 * Checked failure while building the column configuration.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
