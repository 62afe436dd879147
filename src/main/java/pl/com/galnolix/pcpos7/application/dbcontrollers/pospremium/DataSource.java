/*
 * Declares what the master-data refresh reads from one source: its name, a shutdown flag it polls,
 * its cached client tasks by index, up to four database links, and cursors for each kind of
 * record. Most kinds come in pairs: a full read, and a Since read limited to records changed after
 * a change marker. Every read reports failure as OperationException.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.ChangeSet;
import unnamed.ClientTask;
import unnamed.DeviceIterator;
import unnamed.OperationException;

/**
 * Where DataUpdater reads master data from: its caches (tasks), the up to four database links it
 * keeps connected, and cursors over all records of a kind or over those changed since a moment.
 */
interface DataSource {

    String getName();

    /** Once true, the refresh stops. */
    boolean isShuttingDown();

    /**
     * The number of tasks getTask can be asked for.
     */
    int getTaskCount();

    ClientTask getTask(int index);

    /** The links may be null when the source has fewer. */
    DatabaseLink getPrimaryLink();

    /**
     * Like the primary link, this is null when the source has fewer links, so check before use.
     */
    DatabaseLink getSecondaryLink();

    DatabaseLink getTertiaryLink();

    DatabaseLink getQuaternaryLink();

    /** Checks the state of the source; run on every eleventh read of products. */
    void runPeriodicCheck();

    /**
     * A full read of products; readProductsSince returns only those changed after the marker.
     */
    DeviceIterator readProducts() throws OperationException;

    DeviceIterator readProductsSince(ChangeSet since) throws OperationException;

    DeviceIterator readUnitNames() throws OperationException;

    DeviceIterator readUnitNamesSince(ChangeSet since) throws OperationException;

    DeviceIterator readVatRates() throws OperationException;

    DeviceIterator readVatRatesSince(ChangeSet since) throws OperationException;

    DeviceIterator readOperators() throws OperationException;

    DeviceIterator readOperatorsSince(ChangeSet since) throws OperationException;

    /**
     * Payment forms have only a full read, so they cannot be fetched incrementally through this
     * interface.
     */
    DeviceIterator readPaymentForms() throws OperationException;

    /**
     * The only full read that takes an argument: withDeleted chooses whether deleted customers are
     * included.
     */
    DeviceIterator readCustomers(boolean withDeleted) throws OperationException;

    DeviceIterator readCustomersSince(ChangeSet since) throws OperationException;

    DeviceIterator readCurrencies() throws OperationException;

    DeviceIterator readCurrenciesSince(ChangeSet since) throws OperationException;

    DeviceIterator readFrozenReceipts() throws OperationException;

    DeviceIterator readFrozenReceiptsSince(ChangeSet since) throws OperationException;

    DeviceIterator readProductGroups() throws OperationException;

    DeviceIterator readProductGroupsSince(ChangeSet since) throws OperationException;

    DeviceIterator readCategories() throws OperationException;

    DeviceIterator readCategoriesSince(ChangeSet since) throws OperationException;

    DeviceIterator readCategoryGroups() throws OperationException;

    DeviceIterator readCategoryGroupsSince(ChangeSet since) throws OperationException;

    DeviceIterator readBarcodeFormats() throws OperationException;

    DeviceIterator readBarcodeFormatsSince(ChangeSet since) throws OperationException;

    DeviceIterator readCustomerCardFormats() throws OperationException;

    DeviceIterator readCustomerCardFormatsSince(ChangeSet since) throws OperationException;

    DeviceIterator readDiscountLevels() throws OperationException;

    DeviceIterator readDiscountLevelsSince(ChangeSet since) throws OperationException;

    /** The default rules changed since the moment; all of them when since is null. */
    DeviceIterator readDefaultRulesSince(ChangeSet since) throws OperationException;

    /** The rules changed since the moment; all of them when since is null. */
    DeviceIterator readRulesSince(ChangeSet since) throws OperationException;
}
