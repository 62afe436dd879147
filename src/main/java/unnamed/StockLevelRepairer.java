/*
 * A single-method contract for rebuilding stock levels that reports failure as a checked
 * RepairException.
 */
package unnamed;

/**
 * Repairs the stock levels.
 */
public interface StockLevelRepairer {

    void repairStockLevels(CashierUser progress) throws RepairException;
}
