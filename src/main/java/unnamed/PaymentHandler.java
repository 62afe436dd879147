/*
 * Locates a receipt's default currency and the payment that matches a tender type, and runs a card
 * sale through the application's card payment service. executeCardPayment builds an editor from
 * session, terminal and receipt data via createPaymentEditor, runs a transaction with a callback
 * tied to the client, and turns cancellation or decline into exceptions. Each public method that
 * can fail catches any Throwable and rethrows it through sneakyThrow, so checked exceptions reach
 * callers without being declared.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

public class PaymentHandler {
    private VimClient context;
    public PaymentHandler(VimClient vimClient) {
        context = vimClient;
    }    
    /**
     * Scans payments in index order and returns the first whose kind fits the tender type: "1"
     * selects cash and "2" selects card. For payments [CARD, CASH] with "1", index 0 is skipped
     * and index 1 is returned. Any failure during the scan is replaced by a fixed-message
     * exception, and a scan that finds no match throws a different one.
     */
    public Payment findPayment(Currency currency, String tenderId, String tenderType) {
        try {
            Payment result = null;
            try {
                for (int i = 0; i < currency.getPaymentCount(); i++) {
                    try {
                        result = currency.getPayment(i);
                    } catch (Exception e) {
                        throw new Exception(e.getMessage());
                    }

                    if (result.getForm().getKind() == PaymentKind.CASH && tenderType.equals("1")) return result;
                    else if (result.getForm().getKind() == PaymentKind.CARD && tenderType.equals("2")) return result;
                }
            } catch (Exception e) {
                throw new Exception("Błąd formy płatności");
            }
            
            throw new Exception("Nieobsługiwana forma płatności");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }   

    public Currency findDefaultCurrency(Receipt receipt) {
        try {
            Currency defaultCurrency=null;
            DocumentSource documentSource = receipt.getPayments();
            // Currencies whose lookup throws are skipped, and the first one flagged as default
            // wins.
            for (int i=0; i<documentSource.getCurrencyCount(); i++) {
                try {
                     Currency currency = documentSource.getCurrency(i);
                     if (currency.isDefault()) {
                         defaultCurrency = currency;
                         break;
                     }
                } catch(Exception ex) {

                }
            }
            if (defaultCurrency==null)
                throw new Exception("W programie nie zdefiniowano waluty domyślnej");
            return defaultCurrency;        
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns normally only when the terminal accepted and the callback was not cancelled.
     * Cancellation is checked first, so it overrides an acceptance.
     */
    public void executeCardPayment(String cardServiceName, CashbackAmount amount, Receipt receipt) {
        try {
            ICardPaymentService service = MainApplication.getCardPayments().getServiceByName(cardServiceName);
            PaymentCallback paymentCallback = new PaymentCallback(context);

            ICardPaymentEditor paymentEditor = createPaymentEditor(cardServiceName, amount, receipt);
            ICardPaymentTransaction transaction = service.createTransaction(paymentCallback);
            
            // *** Log Operation
            if (PaymentMonitor.instance!=null)
                PaymentMonitor.instance.log(MonitorChannel.CARD_PAYMENT,TCardPaymentFactory.TMonCardPaymentOperationTypes.ExecutePayment,"");
			
            transaction.executePayment(paymentEditor);
    
            // *** Log Operation
            if (PaymentMonitor.instance!=null)
                PaymentMonitor.instance.log(MonitorChannel.CARD_PAYMENT,TCardPaymentFactory.TMonCardPaymentOperationTypes.IsAcceptance,String.valueOf(paymentEditor.isAcceptance()));

            if (paymentCallback.isCancelled()) throw new Exception("Anulowano płatność");
        
            if (paymentEditor.isAcceptance()) return;
            else  throw new Exception(paymentEditor.getDeclinedMessage());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public ICardPaymentEditor createPaymentEditor(String cardServiceName, CashbackAmount amount, Receipt receipt) {
        // These fallbacks are used when the session or terminal lookups fail. The lookups run in
        // order, so a failure keeps the values already read; for example, a failing operator
        // lookup still passes the real station ID.
        int stationID = 0;
        String operatorID = "";
        String TPV = null;
        try {
            stationID = MainApplication.getSessionManager().getOperatorContext().getStationId();
            operatorID = MainApplication.getSessionManager().getOperatorContext().getOperatorId();
            TPV = MainApplication.getDeviceManager().getPaymentTerminal().getInfo();
        } catch (Exception e) {
            
        }

        // Always builds a sale editor with Amount.ZERO in the second amount slot, keyed to the
        // receipt's number and unique number.
        return TCardPaymentFactory.createCardPaymentEditor(
              ICardPaymentEditor.CP_Direction.CPD_Sale,
              false,
              amount,
              Amount.ZERO,
              MainApplication.getPosNumber(),
              receipt.getNumber(),
              stationID,
              operatorID,
              TPV,
              cardServiceName,
              receipt.getUniqueNumber(),
              MainApplication.getCardPaymentDisplay(),
              MainApplication.getCardPaymentPrinter(),
              MainApplication.getCardPayments());
    }

    /**
     * The adapter is bound to the client passed in, which need not be the handler's own context.
     */
    public TenderCallback createTenderCallback(VimClient client) {
        return new TenderCallbackAdapter(this, client);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // Callers write throw sneakyThrow(t) so the compiler sees that the catch block ends.
        throw (T) thrown;
    }
}
