/*
 * Holds one card's state between the loyalty server and a receipt. It is built either accepted,
 * with the server's rate, or refused, with a zero rate. The rate in discountInfo is what
 * getCashback returns, and it is what attachCard, the rate checks and createSessionData use.
 * Points are never cached: the gateway is asked for the balance on every getLoyalty call.
 * setCredentials must run before applyCredentials.
 */
package unnamed;

import java.net.SocketTimeoutException;

/**
 * A session of a card with the PC-Loyalty online server. Accepted, it gives the receipt the
 * card's discount rate; when the receipt is paid it
 * sends the sale to the server, keeps the points the card earned with the receipt and returns the
 * coupons the server issued. A session the server could not be asked about (offline, or the
 * station's own) has no card present and sends nothing; a refused one carries the reason.
 */
public class PcLoyaltySession extends CardResult {

    private final SessionRequest request;
    private final DiscountInfo discountInfo;
    private final CouponBuffer couponBuffer;
    private final boolean accepted;
    private final boolean cardPresent;
    private final Exception error;
    private final LoyaltyGateway gateway;
    private final LoyaltyController controller;
    private final TerminalConfig terminalConfig;
    private final EventJournal journal;
    private final boolean printEnabled;
    /** The lines the server priced; none before the sale is sent. */
    final LoyaltyItem[] items = new LoyaltyItem[0];
    /**
     * Stays null until setCredentials is called. While it is null, applyCredentials throws a
     * PricingException.
     */
    private LoyaltyCredentials credentials = null;

    /**
     * An accepted session.
     *
     * @param discountInfo the card's discount rate
     * @param scope the lines the rate is for
     * @param limit the card's limit (-1: none)
     * @param sequence the order of the card's discount among the receipt's (-1: none)
     * @param cardPresent the server knows the card: the sale is sent to it
     */
    public PcLoyaltySession(SessionRequest request, DiscountInfo discountInfo, CouponBuffer couponBuffer,
            PromotionRule[] rules, DiscountScope scope, int limit, boolean accepted, ChangeSet changeSet, int sequence,
            boolean cardPresent, PromotionRule[] itemRules, PromotionRule[] couponRules, AppLogger logger,
            LoyaltyGateway gateway, LoyaltyController controller, TerminalConfig terminalConfig, EventJournal journal,
            FiscalPrinter printer, ButtonFactory notifier, boolean allegroMode, boolean ticketMode, boolean printEnabled) {
        this.request = request;
        this.discountInfo = discountInfo;
        this.couponBuffer = couponBuffer;
        this.accepted = accepted;
        this.cardPresent = cardPresent;
        // No error is kept here, so if accepted is false, getErrorMessage gives the fixed
        // unavailable text rather than a reason.
        this.error = null;
        this.gateway = gateway;
        this.controller = controller;
        this.terminalConfig = terminalConfig;
        this.journal = journal;
        this.printEnabled = printEnabled;
    }

    /** A refused session: the error is why (null: the server could not be reached). */
    public PcLoyaltySession(EventJournal journal, AppLogger logger, LoyaltyController controller, FiscalPrinter printer,
            ButtonFactory notifier, boolean allegroMode, boolean ticketMode, Exception error, SessionRequest request,
            LoyaltyGateway gateway, TerminalConfig terminalConfig, boolean printEnabled, DiscountScope scope) {
        this.request = request;
        // A refused session carries a zero rate, so attachCard gives no discount and
        // attachCardAtRate refuses any positive rate.
        this.discountInfo = DiscountInfoFactory.create(DiscountType.RATE, Amount.ZERO, DiscountOrigin.RABAT_KONTRAHENTA);
        // It gets its own empty coupon buffer and no card present, so finish returns no coupons
        // without calling the gateway.
        this.couponBuffer = new CouponBuffer();
        this.accepted = false;
        this.cardPresent = false;
        this.error = error;
        this.gateway = gateway;
        this.controller = controller;
        this.terminalConfig = terminalConfig;
        this.journal = journal;
        this.printEnabled = printEnabled;
    }

    private String cardNumber() {
        // A null request yields an empty card number, which also makes getRawData empty.
        return request == null ? "" : request.getCardNumber();
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public CustomerCandidate getCandidate() {
        return new CustomerCandidate(cardNumber(), null);
    }

    @Override
    public LoyaltyInfo getLoyalty() {
        // The balance is fetched from the gateway on every call. The customer option list is
        // always empty.
        return new LoyaltyInfo(getCashback(), new CustomerOptionData[0], new LoyaltyTransactions(gateway.getPoints(
                cardNumber())));
    }

    @Override
    public String getRawData() {
        return cardNumber().isEmpty() ? "" : "Karta PC-Loyalty " + cardNumber();
    }

    @Override
    public CashbackAmount getCashback() {
        return discountInfo.getValue();
    }

    @Override
    public String getErrorMessage() {
        if (accepted) {
            return "";
        }
        // Accepted sessions report no error. Refused ones give the exception's message or, when
        // there is no exception, the fixed unavailable text.
        return error == null ? "Serwis PC-Loyalty jest niedostępny" : error.getMessage();
    }

    public boolean isCardPresent() {
        return cardPresent;
    }

    public boolean isReady() {
        return accepted;
    }

    /**
     * Sends the sale of the card (the paid receipt of the sale it belongs to) to the server, keeps
     * the points the card earned with the receipt and returns the coupons the server issued (none
     * when coupons are not printed). Nothing is sent for a session without a card present.
     */
    public Coupon[] finish() throws CardValidationException, ServerOfflineException, SocketTimeoutException,
            RecordException {
        if (!cardPresent) {
            return new Coupon[0];
        }
        // The receipt is reached through the handler's sale; its owner is the paid document whose
        // total is sent.
        Receipt receipt = getHandler().getSale().getOwner();
        // With printing off, the server writes coupons into a throwaway buffer, so couponBuffer
        // gets nothing from this sale and take returns only what it already held.
        CouponBuffer earned = printEnabled ? couponBuffer : new CouponBuffer();
        int points = gateway.sale(cardNumber(), receipt.getTotal(), earned);
        // Points are saved under the receipt id before the journal entry, so they are recorded
        // even if writing the journal fails.
        controller.savePoints(receipt.getId(), cardNumber(), points);
        // The balance in the journal line comes from a second gateway call made after the sale was
        // sent.
        journal.record("Paragon " + receipt.getDocumentNumber() + " (sekwencja " + request.getSequence() + ") kasy "
                + terminalConfig.getPosNumber() + " sklepu " + terminalConfig.getShopNumber() + ", karta "
                + cardNumber() + ": punktów " + points + ", saldo " + gateway.getPoints(cardNumber()));
        return couponBuffer.take();
    }

    /** The card and the rate it gives the document. */
    SessionData createSessionData(PricingContext amount, SessionContexts context) {
        // Pairs the card number with the full card rate, even when attachCardAtRate gave the
        // receipt a lower rate.
        return new SessionData(cardNumber(), getCashback(), context);
    }

    /** The receipt's lines take the card's rate. */
    void attachCard(PricingContext amount) {
        give(amount, getCashback());
    }

    /** The receipt's lines lose the card's discount. */
    void detachCard(PricingContext amount) {
        give(amount, Amount.ZERO);
    }

    /** The receipt's lines take the rate, which may not be more than the card's. */
    void attachCardAtRate(PricingContext amount, CashbackAmount rate) throws CardRateException {
        // Only a rate above the card's is refused. With a card rate of 10, asking 10 passes, while
        // asking 12.5 throws a CardRateException naming both rates at two decimals.
        if (rate.compareTo(getCashback()) > 0) {
            throw new CardRateException("Rabat " + rate.format(2) + "% jest większy niż rabat karty "
                    + getCashback().format(2) + "%");
        }
        give(amount, rate);
    }

    /** The rate asked for, at most the card's. */
    CashbackAmount getRateForCard(PricingContext amount, CashbackAmount rate) {
        // Clamps to the card's rate: with a card rate of 10, asking 15 gives 10 and asking 7 gives
        // 7.
        return rate.compareTo(getCashback()) > 0 ? getCashback() : rate;
    }

    void setCredentials(LoyaltyCredentials credentials) {
        this.credentials = credentials;
    }

    /** The receipt's lines take the discount the session is paid with. */
    void applyCredentials(PricingContext amount) throws PricingException {
        if (credentials == null) {
            throw new PricingException("Sesja karty " + cardNumber() + " nie ma danych płatności");
        }
        try {
            // The discount comes from the credentials, not from the card rate held in
            // discountInfo.
            amount.getReceipt().setCustomerDiscount(credentials.getDiscount());
        } catch (SafeDocumentException e) {
            // A document failure is rethrown as a PricingException with only its message, so
            // callers handle one checked type.
            throw new PricingException(e.getMessage());
        }
    }

    LoyaltyCredentials getCredentials() {
        return credentials;
    }

    CustomerSession createCustomerSession(PricingContext amount) {
        return new CustomerSession(cardNumber(), amount.getReceipt());
    }

    /**
     * The receipt's lines take the rate.
     *
     * @throws IllegalStateException when the receipt takes no changes or the rate cannot be given
     */
    private static void give(PricingContext amount, CashbackAmount rate) {
        try {
            // Shared by attachCard, detachCard and attachCardAtRate, all of which set the
            // receipt-wide customer discount.
            amount.getReceipt().setCustomerDiscount(rate);
        } catch (PricingException | SafeDocumentException e) {
            // Checked pricing and document failures become an IllegalStateException that keeps the
            // cause, so attachCard and detachCard declare no checked exceptions.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
