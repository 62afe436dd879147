/*
 * Reads the loyalty service's parameters from the NMVLoyaltyService section of the given settings;
 * the class only holds this static method and cannot be instantiated.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import unnamed.SettingsFile;
import unnamed.ServiceParameter;

/** The parameters of the loyalty system NMV (NMVLoyalty): the keys of its settings section. */
public final class NmvServiceFactory {

    private NmvServiceFactory() {
    }

    public static ServiceParameter[] create(SettingsFile config) {
        return ServiceParameter.ofSection(config, "NMVLoyaltyService");
    }
}
