/*
 * Read-only answers about one master-data change: one flag for each kind of data to read again, a
 * full-reload flag for everything, and the product name selected at the time.
 */
package unnamed;

/**
 * What the point of sale must read again after a change of master data.
 */
public interface ReloadInfo {

    boolean isProductsChanged();

    boolean isUnitsChanged();

    boolean isPricesChanged();

    boolean isVatRatesChanged();

    boolean isOperatorsChanged();

    boolean isCustomersChanged();

    boolean isCurrenciesChanged();

    /** The name of the product that was selected when the change came. */
    String getSelectedProductName();

    /** Everything must be read again. */
    boolean isFullReload();
}
