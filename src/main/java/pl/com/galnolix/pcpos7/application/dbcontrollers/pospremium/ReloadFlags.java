/*
 * Gathers which kinds of data have changed, plus a selected product and a full-reload switch, and
 * exposes them through the ReloadInfo getters. Package code raises each change flag with its mark
 * method; every flag starts false and no method here lowers one, so an instance only accumulates
 * changes.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.ReloadInfo;
import unnamed.DocumentId;

/**
 * Informuje co należy przeładować.
 */
class ReloadFlags implements ReloadInfo {

    private boolean productsChanged = false;
    private boolean unitsChanged = false;
    private boolean pricesChanged = false;
    private boolean vatRatesChanged;
    private boolean operatorsChanged;
    private boolean customersChanged;
    private boolean currenciesChanged;

    /**
     * Stored by its setter but returned by no getter here; the name, by contrast, defaults to an
     * empty string and is exposed.
     */
    private DocumentId selectedProductId = null;
    private String selectedProductName = "";

    /**
     * Unlike the change flags, this can be switched back off through setFullReload.
     */
    private boolean fullReload = false;

    ReloadFlags() {
        vatRatesChanged = false;
        operatorsChanged = false;
        customersChanged = false;
        currenciesChanged = false;
    }

    void markProductsChanged() {
        productsChanged = true;
    }

    void markUnitsChanged() {
        unitsChanged = true;
    }

    void markPricesChanged() {
        pricesChanged = true;
    }

    void markVatRatesChanged() {
        vatRatesChanged = true;
    }

    void markOperatorsChanged() {
        operatorsChanged = true;
    }

    void markCustomersChanged() {
        customersChanged = true;
    }

    void markCurrenciesChanged() {
        currenciesChanged = true;
    }

    /**
     * Raises only the VAT rate, operator, customer and currency flags; products, units and prices
     * keep their values, so callers needing those must mark them separately.
     */
    void markAllChanged() {
        vatRatesChanged = operatorsChanged = customersChanged = currenciesChanged = true;
    }

    void setSelectedProductId(DocumentId selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    void setSelectedProductName(String selectedProductName) {
        this.selectedProductName = selectedProductName;
    }

    @Override
    public boolean isProductsChanged() {
        return productsChanged;
    }

    @Override
    public boolean isUnitsChanged() {
        return unitsChanged;
    }

    @Override
    public boolean isPricesChanged() {
        return pricesChanged;
    }

    @Override
    public boolean isVatRatesChanged() {
        return vatRatesChanged;
    }

    @Override
    public boolean isOperatorsChanged() {
        return operatorsChanged;
    }

    @Override
    public boolean isCustomersChanged() {
        return customersChanged;
    }

    @Override
    public boolean isCurrenciesChanged() {
        return currenciesChanged;
    }

    @Override
    public String getSelectedProductName() {
        return selectedProductName;
    }

    @Override
    public boolean isFullReload() {
        return fullReload;
    }

    void setFullReload(boolean reload) {
        this.fullReload = reload;
    }
}
