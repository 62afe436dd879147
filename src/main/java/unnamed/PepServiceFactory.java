/*
 * A static holder whose create reads the PEPLoyaltyService section of the settings file into
 * service parameters.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/** The parameters of the loyalty system of Polskie ePłatności (PEPLoyalty): the keys of its settings section. */
final class PepServiceFactory {

    /**
     * Not instantiable; only create is called.
     */
    private PepServiceFactory() {
    }

    static ServiceParameter[] create(PosDatabase database, SettingsFile config) {
        return ServiceParameter.ofSection(config, "PEPLoyaltyService");
    }
}
