/*
 * Holds one ResourceBundle that a subclass loads by calling createBundle, which asks the subclass
 * for the base name; getString then reads from it.
 */
package unnamed;

import java.util.ResourceBundle;

/**
 * Base of the bundle holders that name their bundle through {@link #getBundleNameJar()}.
 */
public abstract class ResourceBundleBase {

    private ResourceBundle bundle;

    /**
     * Base name of the bundle on the class path, with dots (e.g. {@code a.b.messages}).
     */
    public abstract String getBundleNameJar();

    /**
     * Loads the bundle named by {@link #getBundleNameJar()} for the default locale;
     * throws MissingResourceException when it is not found.
     */
    protected void createBundle() {
        bundle = ResourceBundle.getBundle(getBundleNameJar());
    }

    /**
     * Text for the key; throws MissingResourceException for an unknown key.
     */
    public String getString(String key) {
        // createBundle must have run first; until then bundle is null and the call fails with
        // NullPointerException.
        return bundle.getString(key);
    }
}
