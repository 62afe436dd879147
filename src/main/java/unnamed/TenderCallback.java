/*
 * The two currency methods take an id and a name. accept answers yes or no for a value within an
 * OperationContext.
 */
package unnamed;

/** Asked while a receipt is printed: the currencies of its payments, and whether a payment passes. */
public interface TenderCallback {

    CurrencyInfo findCurrency(String currencyId, String currencyName);

    void storeCurrency(String currencyId, String currencyName);

    boolean accept(OperationContext operationContext, String value);
}
