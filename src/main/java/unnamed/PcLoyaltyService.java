/*
 * Connects the point of sale to the PC-Loyalty service: it opens loyalty sessions, prints coupons
 * and vouchers on the fiscal printer, and forwards per-session calls to a PcLoyaltySession. A card
 * session asks the gateway for the card's rate and limit, and if that fails it falls back to a
 * zero-rate offline session or to an error session holding the exception. Each forwarding method
 * unwraps the CardResult, directly or from a SessionWrapper, and returns a neutral value when
 * neither fits. Every session receives the inherited buffer, printer, controller, journal,
 * notifier and logger, plus the gateway, terminal config and print flag set here.
 */
package unnamed;

import java.net.SocketTimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;

/**
 * Implementacja interfejsu {@link LoyaltyService} dla systemu PC-Loyalty.
 * Tworzy sesje lojalnościowe oraz obsługuje wydruk kuponów i bonów.
 */
public class PcLoyaltyService extends LoyaltyServiceBase implements LoyaltyService {

	/**
	 * Shared with each session created here and closed through its client by disconnect.
	 */
	protected LoyaltyGateway gateway;
	protected boolean autoCommit = true;
	protected TerminalConfig terminalConfig = null;
	private boolean printEnabled = true;
	/**
	 * Sent as text with every printed coupon and voucher; nothing shown here changes it.
	 */
	private int transactionSeq = 0;
	

	/**
	 * Base-class state (buffer, printer, controller, journal, notifier, modes, logger, receipt
	 * sequence) goes to the super constructor; only gateway, terminal config, print flag and
	 * autoCommit are kept here.
	 */
	public PcLoyaltyService(CouponBuffer couponBuffer, LoyaltyGateway gateway, FiscalPrinter printer, TerminalConfig tcfg, LoyaltyController newPcLoyaltyController, EventJournal journal, boolean allegroMode, boolean ticketMode, boolean printEnabled, int receiptSeq, ButtonFactory notifier, AppLogger logger, boolean autoCommit) {
		super(couponBuffer, printer, newPcLoyaltyController, journal, notifier, allegroMode, ticketMode, logger, receiptSeq);
		this.gateway = gateway;
		this.terminalConfig = tcfg;
		this.printEnabled = printEnabled;
        this.autoCommit = autoCommit;
	}
	

	/**
	 * Builds a session with no request and no change set, a zero customer rate, scope ALL and
	 * limit -1, for use when no card is involved.
	 */
	@Override
	public CardResult createDefaultSession() {

		final  DiscountInfo discountInfo = DiscountInfoFactory.create(DiscountType.RATE, Amount.ZERO, DiscountOrigin.RABAT_KONTRAHENTA);
		return new PcLoyaltySession(
				null, 
				discountInfo, 
				couponBuffer, 
				new   PromotionRule[0],
				DiscountScope.ALL,
				Integer.valueOf(-1),
				true,
				null,
				-1,
				false,
				new   PromotionRule[0],
				new   PromotionRule[0],
				logger,
				gateway, 
				controller,
				terminalConfig, 
				journal,
				printer,
				notifier, 
				allegroMode, 
				true, 
				printEnabled
		);
	}

	/**
	 * An empty array returns before any printer check. A printer without coupon printing throws
	 * CouponPrintException, while a null printer passes that check and every coupon is then
	 * skipped in the loop.
	 */
	@Override
	public void printCoupons(Coupon[] coupons, int currentSaleNumber, int currentTransactionType) throws CouponPrintException {
		if (coupons.length == 0) {
			return;
		}
		if ( printer != null && !printer.supportsCouponPrinting() ) {
			throw new CouponPrintException(Messages.getBundle().getString( "TPCLoyaltyService.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow" ), false);
		}
		for(Coupon coupon : coupons) {
			// Skips null entries, the thirteen-zero number, values that are not positive, and
			// every coupon when there is no printer; skipped coupons are not logged.
			if(coupon == null || coupon.getNumber().equalsIgnoreCase("0000000000000") || !coupon.getValue().isPositive() || printer == null) {
				continue;
			}
			else {
				printer.printCoupon(coupon, String.valueOf(transactionSeq));
				StringBuilder msg =  new StringBuilder();
				msg.append("[PC-Loyalty] Wydruk kuponu ");
				msg.append(coupon.isDiscount() ? 
						" rabatowego " :
						" punktowego " );
				msg.append(" [");
				msg.append(coupon.getValueType() == CouponValueType.kwota ? 
						"Kwotowego" : 
						"Procentowego");
				msg.append("] o wartości: ");
				msg.append(coupon.getValue());
				msg.append(" dla ");
				// Transaction type 31 is logged as a VAT invoice and any other type as a receipt.
				msg.append(currentTransactionType == 31 ? "faktury VAT" : "paragonu");
				msg.append(" o numerze systemowym: ");
				msg.append(currentSaleNumber);
				logger.log(Level.INFO, msg.toString());
			}

		}
	}
	
	/**
	 * Unlike printCoupons, a missing printer returns quietly before the support check, and entries
	 * are filtered only by the thirteen-zero number, so null entries and non-positive values are
	 * not skipped.
	 */
	@Override
	public void printVouchers(Coupon[] vouchers, int currentSaleNumber) throws CouponPrintException {
		if ( vouchers.length == 0 ){
			return;
		}
		if (printer == null){
			return;
		}
		if ( !printer.supportsCouponPrinting() ) {
			throw new CouponPrintException(Messages.getBundle().getString( "TPCLoyaltyService.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow" ), false);
		}
		for(Coupon voucher : vouchers ) {
			if(voucher.getNumber().equalsIgnoreCase("0000000000000")) {
				continue;
			}
			else {			
				printer.printCoupon(voucher, String.valueOf(transactionSeq));
				StringBuilder msg =  new StringBuilder();
				// Kind kupon is logged as a coupon and any other kind as a voucher.
				if(voucher.getKind() == CouponKind.kupon) {
					msg.append("[PC-Loyalty] Wydruk kuponu kwotowego o wartości ");
				}
				else {
					msg.append("[PC-Loyalty] Wydruk bonu kwotowego o wartości ");
				}
				msg.append(voucher.getValue());
				msg.append(" dla paragonu o numerze systemowym: ");
				msg.append(currentSaleNumber);
				logger.log(Level.INFO, msg.toString());
			}
		}
	}

	/**
	 * Has three outcomes. A successful card lookup gives a session with the card's rate and limit,
	 * scoped BY_CARD_TYPE. A CardValidationException gives an error session with scope NONE. Any
	 * other failure falls through to the offline checks below. For example, a socket timeout leads
	 * to a zero-rate offline session, while an unexpected exception with customer id -1 and no
	 * offline permission yields an error session that carries that exception.
	 */
	@Override
	public CardResult startSessionByNumber(String pan, boolean newSessionButtonPriority) {

		SessionRequest request =   SessionRequests.forCard(pan, requestContext, cardOptions);
		Exception primaryException = null;
		// set when the server could not be reached; a session is then created offline
		boolean isOnline = false;
		try {
			CardInfo lon = gateway.lookupCard(request.getCardNumber());
			CashbackAmount rate = lon.getRate();
			Integer limit = new Integer(lon.getLimit());
			ChangeSet changeSet = request.getChangeSet();
			final  DiscountInfo discountInfo = DiscountInfoFactory.create(DiscountType.RATE, rate, DiscountOrigin.RABAT_KONTRAHENTA);
			return new PcLoyaltySession(
					request,
					discountInfo,
					couponBuffer,
					new   PromotionRule[0],
					DiscountScope.BY_CARD_TYPE,
					limit,
					true,
					changeSet,
					1,
					true,
					new   PromotionRule[0],
					new   PromotionRule[0],
					logger,
					gateway,
					controller,
					terminalConfig, 
					journal,
					printer,
					notifier,
					allegroMode,
					ticketMode,
					printEnabled
				);
			
		}catch ( CardValidationException ve ) {
			return new PcLoyaltySession( 
					journal,
					logger,
					controller,
					printer,
					notifier, 
					allegroMode, 
					ticketMode,
					ve, 
					null,
					gateway,
					terminalConfig,
					printEnabled,
					DiscountScope.NONE);
		}catch ( ServerOfflineException | SocketTimeoutException ose ){
			// Recorded so that the offline branch below runs; primaryException stays null in this
			// case.
			isOnline = true;
		}catch ( Exception ste) {
			ste.getMessage();
			// Kept for the error session returned at the end when no offline session is built.
			primaryException = ste;
		}
		
		// An offline session is tried when the server was unreachable, when the request already
		// names a customer (an id other than -1), or when the request permits offline work.
		if (isOnline || request.getCustomerId() != -1 || request.isOfflineAllowed()) {
			try{
				final  DiscountInfo offlineDiscountInfo = 
					DiscountInfoFactory.create(
						DiscountType.RATE, 
						Amount.ZERO, 
						DiscountOrigin.RABAT_KONTRAHENTA);
				
				final   PromotionRule	returnAll[] = 
					new  	PromotionRule[0];
				
				return new PcLoyaltySession(request, 
					offlineDiscountInfo, 
					couponBuffer, 
					returnAll,
					DiscountScope.ALL, 
					-1, 
					true,
					request.getChangeSet(),
					-1,
					false,
					new   PromotionRule[0],
					new   PromotionRule[0],
					logger,
					gateway, 
					controller, 
					terminalConfig, 
					journal,
					printer,
					notifier,
					allegroMode, 
					ticketMode,
					printEnabled);
			}catch ( Exception ex ) {
				// A failure here is only logged, and control falls through to the error session.
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
		
		// primaryException is null here only when the server was unreachable and building the
		// offline session then threw.
		return new PcLoyaltySession( 
				journal,
				logger,
				controller,
				printer,
				notifier, 
				allegroMode, 
				ticketMode,
				primaryException, 
				null,
				gateway,
				terminalConfig,
				printEnabled,
				DiscountScope.NONE);
		
	}
	
	/**
	 * Uses only the PAN from the pinpad verification, so pinpad cards and typed card numbers
	 * follow the same path.
	 */
	@Override
	public CardResult startSessionByPinpad( IPinpadVerifyInfo cardInfo, boolean newSessionButtonPriority ) {
		return startSessionByNumber( cardInfo.getCardPAN(), newSessionButtonPriority );
	}
	
	/**
	 * Builds a terminal request from requestContext rather than from the Customer, which
	 * contributes only its discount sequence; the session gets a zero rate, scope ALL and limit
	 * -1.
	 */
	@Override
	public CardResult startSessionFromRequest( Customer request ) {
		SessionRequest response =   SessionRequests.forTerminal( requestContext );
		ChangeSet changeSet = response.getChangeSet();
		
		final  DiscountInfo discountInfo = DiscountInfoFactory.create(DiscountType.RATE, Amount.ZERO, DiscountOrigin.RABAT_KONTRAHENTA);
		return new PcLoyaltySession( 
				response,
				discountInfo,
				couponBuffer,
				new   PromotionRule[0],
				DiscountScope.ALL,
				-1,
				true,
				changeSet,
				request.getDiscountSequence(),
				false,
				new   PromotionRule[0],
				new   PromotionRule[0],
				logger,
				gateway,
				controller,
				terminalConfig, 
				journal,
				printer,
				notifier,
				allegroMode, 
				ticketMode, 
				printEnabled
			);
	}

	/**
	 * Closes the gateway's client directly, with no null check.
	 */
	@Override
	public void disconnect() {
		gateway.client.close(); 
	}

	@Override
	public String getSystemName() {
		return "System lojalno\u015bciowy Acme";
	}


	@Override
	public String getSystemCode() {
		return "PcLoyalty";
	}

	/**
	 * Returns null when the argument is neither a PcLoyaltySession nor a SessionWrapper holding
	 * one; otherwise the session builds the data from the amount and a context derived from the
	 * document.
	 */
	public SessionData getSessionData( PricingContext amount, CardResult session, DocumentContext context) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return null;
		}
		return loyaltySession.createSessionData(amount, SessionContexts.from(context));
	}

	public   LoyaltyItem[] getItems( CardResult session ) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return new   LoyaltyItem[0];
		}
		// Returns the session's own array, so any change a caller makes to it reaches the session.
		return loyaltySession.items;
	}

	public void attachCard(PricingContext amount, CardResult session) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return;
		}
		loyaltySession.attachCard(amount);
	}

	/**
	 * detachCard runs before attachCardAtRate; when there is no session the call does nothing and
	 * throws nothing.
	 */
	public void attachCardAtRate( PricingContext amount, CardResult session, CashbackAmount rate)	throws CardRateException {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return;
		}
		loyaltySession.detachCard(amount);
		loyaltySession.attachCardAtRate(amount, rate);
	}

	public void detachCard( PricingContext amount, CardResult session) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return;
		}
		loyaltySession.detachCard(amount);
	}

	public CashbackAmount getRateForCard(PricingContext amount, CardResult session, CashbackAmount rate) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			// With no session the result is zero, not the rate passed in.
			return Amount.ZERO;
		}
		return loyaltySession.getRateForCard(amount, rate);
	}

	public boolean isCardPresent( CardResult session) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return false;
		}
		return loyaltySession.isCardPresent();
	}

	public boolean isReady(CardResult session) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return false;
		}
		return loyaltySession.isReady();
	}

	/**
	 * The three values are wrapped into one LoyaltyCredentials and stored on the session before
	 * applyCredentials runs against the amount; when there is no session nothing is stored or
	 * applied.
	 */
	public void setCredentials( PricingContext amount, CardResult session,
			CashbackAmount discount, CashbackAmount banknote, DocumentId printData) throws PricingException {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return;
		}
		loyaltySession.setCredentials(new  	LoyaltyCredentials( discount, banknote, printData ) );
		loyaltySession.applyCredentials(amount);
	}
	
	public LoyaltyCredentials getCredentials(CardResult session) {
		PcLoyaltySession loyaltySession = null;

		if(session instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) session;
		}
		else if (session instanceof SessionWrapper && ((SessionWrapper) session).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) session).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			return null;
		}
		return loyaltySession.getCredentials();
	}

	/**
	 * Unlike the other forwarding methods, this one treats a missing session as an error and
	 * throws instead of returning a neutral value.
	 */
	public CustomerSession createSession(CardResult state, PricingContext amount) throws Exception {
		PcLoyaltySession loyaltySession = null;

		if(state instanceof PcLoyaltySession) {
			loyaltySession = (PcLoyaltySession) state;
		}
		else if (state instanceof SessionWrapper && ((SessionWrapper) state).getPcLoyaltySession() != null) {
			loyaltySession = ((SessionWrapper) state).getPcLoyaltySession();
		}
		if( loyaltySession == null ) {
			throw new Exception("Błąd tworzenia sesji lojalnościowej klienta");
		}
		return loyaltySession.createCustomerSession( amount );
	}
}
