/*
 * A static holder whose create reads the PimLoyaltyService section of the settings file into
 * service parameters.
 */
package unnamed;

/** The parameters of the loyalty system PIM (PimLoyalty): the keys of its settings section. */
final class PimServiceFactory {

    private PimServiceFactory() {
    }

    static ServiceParameter[] create(SettingsFile config) {
        return ServiceParameter.ofSection(config, "PimLoyaltyService");
    }
}
