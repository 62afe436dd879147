/*
 * Carries a message and an optional cause; ShopRepository turns it into a ConfigException.
 */
package unnamed;

/**
 * Checked failure while reading or writing a program setting.
 */
public class SettingsException extends Exception {

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
