/*
 * Implements the editor as a plain holder. Request values are final and fixed by the constructor.
 * Acceptance, declined message and account number start as false, empty and empty, and cashback
 * starts as the value given to the constructor; all four change through the setters the
 * transaction calls. It keeps the references it was given to the logger, printer and service
 * registry. Ending the session is the one setter with a side effect: it writes the outcome line to
 * the card log, so the values that line reports must already be set.
 */
package pl.com.galnolix.cardpayment;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.AppLogger;
import unnamed.CashbackAmount;

/**
 * One card operation: the request as TCardPaymentFactory made it, and the result the transaction
 * writes; the end of the operation is written to the card log.
 */
final class TCardPaymentEditor implements ICardPaymentEditor {

    private final CP_Direction direction;
    private final boolean manualSale;
    private final CashbackAmount amount;
    private final int posNumber;
    private final int transactionNumber;
    private final int cashierNumber;
    private final String shopInfo;
    private final String serviceName;
    private final AppLogger display;
    private final ICardPaymentPrinter printer;
    private final MainApplication.CardPayments services;
    private boolean acceptance = false;
    private boolean sessionFinished = false;
    private String declinedMessage = "";
    private String accountNumber = "";
    /**
     * Not final, unlike amount: it starts as the requested cashback and is replaced through
     * setAmountCashback.
     */
    private CashbackAmount cashback;

    TCardPaymentEditor(CP_Direction direction, boolean manualSale, CashbackAmount amount, CashbackAmount cashback,
            int posNumber, int transactionNumber, int cashierNumber, String shopInfo, String serviceName,
            AppLogger display, ICardPaymentPrinter printer, MainApplication.CardPayments services) {
        this.direction = direction;
        this.manualSale = manualSale;
        this.amount = amount;
        this.cashback = cashback;
        this.posNumber = posNumber;
        this.transactionNumber = transactionNumber;
        this.cashierNumber = cashierNumber;
        this.shopInfo = shopInfo;
        this.serviceName = serviceName;
        this.display = display;
        this.printer = printer;
        this.services = services;
    }

    @Override
    public CP_Direction getDirection() {
        return direction;
    }

    @Override
    public boolean getManualSale() {
        return manualSale;
    }

    @Override
    public CashbackAmount getAmount() {
        return amount;
    }

    @Override
    public int getPOSNumber() {
        return posNumber;
    }

    @Override
    public int getPOSTransactionNumber() {
        return transactionNumber;
    }

    @Override
    public int getCashierNumber() {
        return cashierNumber;
    }

    @Override
    public String getShopInfo() {
        return shopInfo;
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public ICardPaymentService getService() throws ECardPaymentException {
        // Asks the registry by name on every call instead of holding the service, so the result is
        // whatever the registry returns at that moment.
        return services.getServiceByName(serviceName);
    }

    @Override
    public ICardPaymentPrinter getPrinter() {
        return printer;
    }

    @Override
    public boolean isAcceptance() {
        return acceptance;
    }

    @Override
    public void setAcceptance(boolean acceptance) {
        this.acceptance = acceptance;
    }

    @Override
    public boolean isSessionFinished() {
        return sessionFinished;
    }

    /** Writes the outcome to the card log when the operation ends. */
    @Override
    public void setSessionFinished(boolean finished) {
        // The flag is stored before logging. Passing false only clears it, with no log line;
        // passing true twice writes the outcome twice.
        sessionFinished = finished;
        if (finished) {
            // Reads acceptance and accountNumber as they are now. Accepted with an account number
            // gives e.g. "name: CPD_Sale <amount> zaakceptowana, konto <number>". Accepted without
            // one ends after zaakceptowana. Not accepted ends with odrzucona, and the declined
            // message is not logged.
            display.log(Level.INFO, serviceName + ": " + direction + " " + amount.format("0.00")
                    + (acceptance ? " zaakceptowana" + (accountNumber.isEmpty() ? "" : ", konto " + accountNumber)
                            : " odrzucona"));
        }
    }

    @Override
    public String getDeclinedMessage() {
        return declinedMessage;
    }

    @Override
    public void setDeclinedMessage(String message) {
        declinedMessage = message;
    }

    @Override
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public CashbackAmount getAmountCashback() {
        return cashback;
    }

    @Override
    public void setAmountCashback(CashbackAmount cashback) {
        this.cashback = cashback;
    }
}
