/*
 * A holder that cannot be instantiated, with one call: it reads the parameters of the
 * LoyaltyPointService section of the given settings.
 */
package unnamed;

/** The parameters of the loyalty system Loyalty Point (LoyaltyPoint): the keys of its settings section. */
final class LoyaltyPointServiceFactory {

    private LoyaltyPointServiceFactory() {
    }

    static ServiceParameter[] create(SettingsFile config) {
        return ServiceParameter.ofSection(config, "LoyaltyPointService");
    }
}
