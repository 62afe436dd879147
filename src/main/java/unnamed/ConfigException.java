/*
 * Checked exception for failures reading the configuration of a document, device or station, with
 * its cause.
 */
package unnamed;

/**
 * Checked failure while reading the configuration of a document, device or station.
 */
public class ConfigException extends Exception {

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
