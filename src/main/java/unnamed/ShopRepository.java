/*
 * Reads and writes the shop number under section Sklep, key Numer, of a settings store, and turns
 * every store or parse failure into a ConfigException.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.SettingsStore;

/**
 * The shop's data kept in the database: its number (Konfig section Sklep, key Numer).
 */
public class ShopRepository {

    private final SettingsStore store;

    public ShopRepository(SettingsStore store) {
        this.store = store;
    }

    /** @throws ConfigException when the shop's number is not set or is not a number */
    public ShopInfo loadShopInfo() throws ConfigException {
        try {
            // The stored text is trimmed before parsing, so spaces around it are accepted, but any
            // other non-number fails.
            return new ShopInfo(Integer.parseInt(store.getValue("Sklep", "Numer").trim()));
        } catch (SettingsException | NumberFormatException e) {
            throw new ConfigException("Brak numeru sklepu: " + e.getMessage(), e);
        }
    }

    public void saveShopPrefs(ShopInfo shop) throws ConfigException {
        try {
            // The number is written as plain decimal text.
            store.setValue("Sklep", "Numer", String.valueOf(shop.getShopNumber()));
        } catch (SettingsException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }
}
