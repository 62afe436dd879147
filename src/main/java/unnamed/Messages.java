/*
 * Gives static access to the unnamed.messages resource bundle. The private constructor prevents
 * instances, and each call asks ResourceBundle for the bundle of the default locale.
 */
package unnamed;

import java.util.ResourceBundle;

/**
 * Holder of the texts in the resource bundle {@code unnamed.messages}.
 */
public final class Messages {

    /**
     * This base name is resolved on the class path, e.g. unnamed/messages.properties or a locale
     * variant such as unnamed/messages_pl.properties.
     */
    private static final String BUNDLE_NAME = "unnamed.messages";

    private Messages() {
    }

    /**
     * Returns the bundle for the default locale (loaded once and cached by ResourceBundle);
     * throws MissingResourceException when it is not on the class path.
     */
    public static ResourceBundle getBundle() {
        return ResourceBundle.getBundle(BUNDLE_NAME);
    }
}
