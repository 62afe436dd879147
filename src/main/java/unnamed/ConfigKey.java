/*
 * Holds the Konfig key names of the loyalty settings; read them through ConfigStore together with
 * the section named in ConfigGroup.
 */
package unnamed;

/** Keys of the settings the back office shares with the station (Konfig). */
final class ConfigKey {

    static final String PC_LOYALTY_ADDRESS = "PCLoyaltyAddress";
    static final String PC_LOYALTY_SHOP_NUMBER = "PCLoyaltyShopNumber";
    static final String LOYALTY_POINT_TIMESTAMP = "LoyaltyPointTimestamp";

    private ConfigKey() {
    }
}
