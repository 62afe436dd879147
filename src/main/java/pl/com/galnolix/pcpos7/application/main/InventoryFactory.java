package pl.com.galnolix.pcpos7.application.main;

import unnamed.InventoryDocument;

/**
 * Makes the inventory document of a warehouse.
 */
public final class InventoryFactory {

    private InventoryFactory() {
    }

    public static InventoryDocument create(int warehouse, PosDatabase database) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
