/*
 * Immutable settings holder. The provider array is copied on the way in and again on the way out,
 * so no caller can change the names another caller sees.
 */
package unnamed;

/**
 * Prepaid top-up settings: whether top-ups are on, whether top-up codes may be imported, and the
 * names of the top-up providers in menu order.
 */
public class PrepaidInfo {

    private final boolean enabled;
    private final boolean importEnabled;
    private final String[] providerNames;

    public PrepaidInfo(boolean enabled, boolean importEnabled, String[] providerNames) {
        this.enabled = enabled;
        this.importEnabled = importEnabled;
        // clone throws NullPointerException when providerNames is null.
        this.providerNames = providerNames.clone();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isImportEnabled() {
        return importEnabled;
    }

    /** A copy: the index of a name is the provider's index. */
    public String[] getProviderNames() {
        return providerNames.clone();
    }
}
