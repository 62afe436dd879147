/*
 * Immutable bundle of the item configuration text and the fuel-station and licence flags, fixed at
 * construction.
 */
package unnamed;

/**
 * Settings of the item selection view of an invoice.
 */
class ItemContext {

    final String itemConfig;
    final boolean fuelStation;
    final boolean licensed;

    ItemContext(String itemConfig, boolean fuelStation, boolean licensed) {
        this.itemConfig = itemConfig;
        this.fuelStation = fuelStation;
        this.licensed = licensed;
    }
}
