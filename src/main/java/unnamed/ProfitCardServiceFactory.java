/*
 * Reads the ProfitCardLoyaltyService section of the settings file into service parameters; no
 * instances are made.
 */
package unnamed;

/** The parameters of the loyalty system ProfitCard (ProfitCardLoyalty): the keys of its settings section. */
final class ProfitCardServiceFactory {

    private ProfitCardServiceFactory() {
    }

    static ServiceParameter[] create(SettingsFile config) {
        return ServiceParameter.ofSection(config, "ProfitCardLoyaltyService");
    }
}
