/*
 * Adapts a client to the tender callback interface: currency lookup and storage pass straight to
 * the client, and every value is accepted.
 */
package unnamed;

class TenderCallbackAdapter implements TenderCallback{

    VimClient context;

    final PaymentHandler handler;

    public TenderCallbackAdapter(PaymentHandler owner, VimClient client) { 
        handler = owner;
        context = client;
    }

    @Override
    public CurrencyInfo findCurrency(String CurrencyId, String CurrencyName) {
        return context.findCurrency(CurrencyId, CurrencyName);
    }

    @Override
    public void storeCurrency(String CurrencyId, String CurrencyName) {
        context.storeCurrency(CurrencyId, CurrencyName);
    }

    @Override
    public boolean accept(OperationContext operationContext, String value){
        // Neither the operation context nor the value is inspected, so this check never rejects
        // input.
        return true;
    }
}
