/*
 * Gives the online loyalty services the collaborators they share, all fixed at construction.
 * Printing coupons and vouchers and disconnecting are left to subclasses. The constructor reads
 * OfflineAllowed from the PcLoyaltyService parameters once, defaulting to false. A later change to
 * that setting therefore reaches only services built after it.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * What the loyalty services of the online systems share: the coupons of the receipt, the printer
 * they print on, the controller that keeps their data, the journal of their events, where they
 * tell the cashier, the modes of the station, the log, and how their requests go: numbered from
 * the station's receipt sequence, and whether a card the server cannot answer for is taken
 * offline ([PcLoyaltyService] OfflineAllowed).
 */
public abstract class LoyaltyServiceBase {

    protected final CouponBuffer couponBuffer;
    protected final FiscalPrinter printer;
    protected final LoyaltyController controller;
    protected final EventJournal journal;
    protected final ButtonFactory notifier;
    protected final boolean allegroMode;
    protected final boolean ticketMode;
    protected final AppLogger logger;
    /**
     * The station's receipt sequence as it was passed in; requests are numbered starting from it.
     */
    protected final int requestContext;
    protected final boolean cardOptions;

    protected LoyaltyServiceBase(CouponBuffer couponBuffer, FiscalPrinter printer, LoyaltyController controller,
            EventJournal journal, ButtonFactory notifier, boolean allegroMode, boolean ticketMode, AppLogger logger,
            int receiptSeq) {
        this.couponBuffer = couponBuffer;
        this.printer = printer;
        this.controller = controller;
        this.journal = journal;
        this.notifier = notifier;
        this.allegroMode = allegroMode;
        this.ticketMode = ticketMode;
        this.logger = logger;
        this.requestContext = receiptSeq;
        this.cardOptions = MainApplication.getParams().getBoolean("PcLoyaltyService", "OfflineAllowed", false);
    }

    /**
     * Subclasses print the given coupons for the sale number and transaction type, and report any
     * failure as a CouponPrintException.
     */
    public abstract void printCoupons(Coupon[] coupons, int currentSaleNumber, int currentTransactionType)
            throws CouponPrintException;

    public abstract void printVouchers(Coupon[] vouchers, int currentSaleNumber) throws CouponPrintException;

    public abstract void disconnect();
}
