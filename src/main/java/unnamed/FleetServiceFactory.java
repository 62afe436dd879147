/*
 * Static helpers behind a private constructor. Each one reads one named section of the settings
 * file into ServiceParameter entries, and only the section name differs between the two.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The parameters of the fleet systems PC-FLOTA (DefaultFleetLoyalty) and UTA (UTAFleetLoyalty):
 * the keys of their settings sections.
 */
final class FleetServiceFactory {

    private FleetServiceFactory() {
    }

    static ServiceParameter[] createPcFleet(PosDatabase database, SettingsFile config) {
        return ServiceParameter.ofSection(config, "DefaultFleetLoyaltyService");
    }

    static ServiceParameter[] createUta(PosDatabase database, SettingsFile config) {
        return ServiceParameter.ofSection(config, "UTAFleetLoyaltyService");
    }
}
