/*
 * Picks the loyalty service a station uses from the settings, and always holds exactly one. A
 * PcLoyalty entry in [Application] LoyaltyService, together with the program's enabled check,
 * selects the service from PcLoyaltyServiceFactory; otherwise a DefaultLoyaltyService is used.
 * getDefault and findService both go to that single service.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The loyalty systems a receipt's cards and customers go to, as the settings list them
 * ([Application] LoyaltyService): PC-Loyalty online when it is listed and its module is on
 * ([Modules] PcLoyalty), as it works alone; else the permanent customer's card (DefaultLoyalty).
 */
public class CardServices {

    /**
     * Always one element, set in the constructor.
     */
    private final LoyaltyService[] services;

    public CardServices(SettingsFile config) {
        boolean pcLoyalty = false;
        for (String service : config.getList("Application", "LoyaltyService")) {
            // Any entry matching PcLoyalty, case ignored, selects that service, wherever it stands
            // in the list.
            pcLoyalty |= service.equalsIgnoreCase("PcLoyalty");
        }
        // Both the listing and MainApplication.isPcLoyaltyEnabled must hold; otherwise the default
        // service is used.
        services = new LoyaltyService[] {pcLoyalty && MainApplication.isPcLoyaltyEnabled()
                ? PcLoyaltyServiceFactory.create(config, null) : new DefaultLoyaltyService()};
    }

    public LoyaltyService[] getServices() {
        return services;
    }

    /** The result of a receipt without a card. */
    public CardResult getDefault() throws PricingException {
        // The no-card result comes from the single service's default session.
        return services[0].createDefaultSession();
    }

    /**
     * The service of the card number: the station works with one system, so it is that one's
     * (anyService asks for it even when the number is none of its own).
     */
    public LoyaltyService findService(String number, boolean anyService) {
        // The arguments are not consulted; every number gets the one service.
        return services[0];
    }
}
