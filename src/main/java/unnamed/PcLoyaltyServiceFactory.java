/*
 * Builds a PcLoyaltyService from the settings. The address string is split into host and port, and
 * a connection with the configured timeout is wrapped in a gateway. The service is then assembled
 * around that gateway with the application-wide fiscal printer, POS number, receipt number, logger
 * and main frame.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Builds the PC-Loyalty online service of the settings: the server at [PcLoyaltyService] Address
 * (host:port; Timeout in milliseconds), the shop's number, coupons printed on the fiscal printer
 * unless PrintCoupons is false.
 */
final class PcLoyaltyServiceFactory {

    /**
     * The class holds only static factory methods and is never instantiated.
     */
    private PcLoyaltyServiceFactory() {
    }

    /** The service of the settings' address, for the shop's number (null: the PCLShopNumber setting). */
    static LoyaltyService create(SettingsFile config, String shopNumber) {
        // A non-null shop number passed in takes precedence over the PCLShopNumber setting. The
        // address always comes from the settings in this overload.
        return create(config, shopNumber != null ? shopNumber : config.getString("PcLoyaltyService", "PCLShopNumber",
                ""), config.getString("PcLoyaltyService", "Address", "127.0.0.1:7300"));
    }

    /** The service of the server at the address (host:port) for the shop of the number. */
    static LoyaltyService create(SettingsFile config, String shopNumber, String address) {
        AppLogger logger = MainApplication.getLogger();
        int colon = address.lastIndexOf(':');
        LoyaltyConnection connection = new LoyaltyConnection(colon < 0 ? address : address.substring(0, colon).trim(),
                colon < 0 ? 7300 : Integer.parseInt(address.substring(colon + 1).trim()),
                config.getInt("PcLoyaltyService", "Timeout", 10000), logger);
        // the station sells neither through Allegro nor tickets
        return new PcLoyaltyService(new CouponBuffer(), new LoyaltyGateway(connection), MainApplication.getFiscalPrinter(),
                new TerminalConfig(shopNumber, MainApplication.getPosNumber()), new LoyaltyController(),
                new EventJournal("PC-Loyalty", logger), false, false,
                config.getBoolean("PcLoyaltyService", "PrintCoupons", true),
                MainApplication.getReceiptService().getReceiptNumber(), AppConfig.getMainFrame(), logger, true);
    }
}
