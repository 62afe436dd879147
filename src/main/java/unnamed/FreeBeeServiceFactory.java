/*
 * Returns the FreeBee loyalty parameters as the entries of the FreeBeeLoyaltyService section of
 * the settings file.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/** The parameters of the loyalty system FreeBee (FreeBeeLoyalty): the keys of its settings section. */
final class FreeBeeServiceFactory {

    private FreeBeeServiceFactory() {
    }

    static ServiceParameter[] create(PosDatabase database, SettingsFile config) {
        return ServiceParameter.ofSection(config, "FreeBeeLoyaltyService");
    }
}
