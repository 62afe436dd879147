/*
 * Runs the point of sale without a screen, driven by a remote peer over a Vimana connection.
 * Commands arrive through the overridden callbacks and go to the receipt session or to the
 * operations object, and each reply, or error message on a VimanaException, is sent back over the
 * connection. Dialogs are only logged, except yes/no questions, which go to the peer as question
 * messages. start2 must run before any command, because it creates the connection, session and
 * operations that the other methods use; dispose undoes that. Scans run on their own threads and
 * poll volatile fields, which other callbacks set, to wait for verification results and responses.
 */
package unnamed;

import java.awt.Dimension;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;

import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosContext;
import pl.com.galnolix.pcpos7.application.main.PosUserInterface;
import pl.com.galnolix.pcpos7.application.main.ProgramState;
import pl.com.galnolix.posvimana.CheckReply;
import pl.com.galnolix.posvimana.CustomerReply;
import pl.com.galnolix.posvimana.ReceiptError;
import pl.com.galnolix.posvimana.MessageType;
import pl.com.galnolix.posvimana.OperationType;
import pl.com.galnolix.posvimana.QuestionMessage;
import pl.com.galnolix.posvimana.SessionStatus;
import pl.com.galnolix.posvimana.VimanaConnection;
import pl.com.galnolix.posvimana.VimanaConnectionFactory;
import pl.com.galnolix.posvimana.VimanaException;
import pl.com.galnolix.posvimana.VimanaListener;
import pl.com.galnolix.posvimana.VimanaMessage;

public class VimClient implements PosModule, PosUserInterface, VimanaListener, ScannerListener {

	/**
	 * Three minutes (180000 ms), the limit for both wait loops below.
	 */
	final int timeoutMs = 3 * 60 * 1000;
	private final TerminalContext config;
	protected final AppLogger logger;

	/**
	 * These stay null until start2 creates them, so start2 must run before any command or scan.
	 */
	private VimanaConnection vimConnection = null;
	private PeerReceiptSession cardHandler = null;
	private VimOperations operations = null;

	/**
	 * Handshake slots. Peer callbacks write them, and the wait loops read them and reset them to
	 * null. They are volatile so the polling scan thread sees each write.
	 */
	private volatile String verifyResult = null;
	private volatile String response = null;
	/**
	 * Set by cancel. Only waitForResponse acts on it, but both waits clear it when they end.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Read by BarcodeNotifier on the scan thread to choose the path for a code.
	 */
	volatile boolean forwardScans = false;
	volatile boolean manualMode = false;
	
	private final String host;
	private final int portRead;
	private final int portWrite;
	private final int heartBeatMs;

	/**
	 * Cleared while processBarcode runs if scanner state changes are not allowed then, so that
	 * setScannerState ignores the peer in the meantime.
	 */
	protected boolean scannerUnlocked = true;

	/**
	 * Operation codes passed to VimOperations. They can be configured and default to "100" through
	 * "104".
	 */
	protected final String fiscalReportCode;
	protected final String cashStatusReportCode;
	protected final String cardReceiptsCode;
	protected final String cardReportCode;
	protected final String cardLastTransactionCode;
	protected final boolean allowScannerDuringProcessing;

	public VimClient(TerminalContext config) {
		this.config = config;
		this.logger = ConfigFactory.create("VIM", MainApplication.getLogger());

		this.host = this.config.getString("Host", "127.0.0.1");
		this.portRead = this.config.getInt("PortRead", 46983);
		this.portWrite = this.config.getInt("PortWrite", 46982);
		// The setting is in seconds and defaults to 0. For example, 30 becomes 30000 ms.
		this.heartBeatMs = this.config.getInt("HeartBeat", 0) * 1000;

		this.fiscalReportCode = this.config.getString("OperationCodeFiscalReport", "100");
		this.cashStatusReportCode = this.config.getString("OperationCodeCashStatusReport", "101");
		this.cardReceiptsCode = this.config.getString("OperationCodePrintCardReceipts", "102");
		this.cardReportCode = this.config.getString("OperationCodePrintCardReport", "103");
		this.cardLastTransactionCode = this.config.getString("OperationCodePrintCardLastTransaction", "104");
		this.allowScannerDuringProcessing = this.config.getBoolean("AllowScannerStateDuringItemProcessing", true);

		// Registered here and unregistered in dispose.
		MainApplication.getUiRegistry().register(this);
	}

	/**
	 * No window is shown. Both variants ignore every argument and return a progress window built
	 * on a logging view.
	 */
	@Override
	public ProgressWindow showWindow(String icon, int windowType, boolean b3, boolean b2, boolean b7, boolean b4) {
		return new ProgressWindow(new LoggingProgressView(logger), 0, true, 0);
	}

	@Override
	public ProgressWindow showWindow(String icon, int windowType, boolean b3, boolean b2, boolean b7, boolean b4, ActionButton extraButton) {
		return new ProgressWindow(new LoggingProgressView(logger), 0, true, 0);
	}

	/**
	 * Each dialog method here only logs at FINE.
	 */
	@Override
	public void showMessage(String message, String title) {
		logger.log(Level.FINE, "Próba wyświetlenia okna: " + message + " | " + title);
	}

	/**
	 * Always answers no without asking the peer, unlike askYesNo.
	 */
	@Override
	public boolean showQuestion(String title, String message, String icon, boolean b) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z pytaniem: " + title + " | " + message + " | " + icon);
		return false;
	}

	@Override
	public void showOkMessage(String title, String message) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z przyciskiem OK: " + title + " | " + message);
	}

	@Override
	public void showException(String icon, String message, Exception e) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z wyjątkiem: " + icon + " | " + message + " | " + e.toString());
	}

	@Override
	public void showChoiceList(String title, String label, List<String> list) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z listą wyboru: " + title + " | " + label + " | " + list.toString());
	}

	@Override
	public void showErrorMessage(String title, String message) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z wyjątkiem: " + title + " | " + message);
	}

	@Override
	public void showForm(DialogIcon icon, Keyboard keyboard, String s1, String s2, String s3, String s4) {
		
	}

	/**
	 * Each askYesNo variant sends only the title and the message to the peer. An Enter reply maps
	 * to YES; any other reply, a cancel or a timeout maps to NO. The extra arguments are only
	 * logged or ignored.
	 */
	@Override
	public DialogResult askYesNo(String s1, String message) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z pytaniem: " + s1 + " | " + message);
		return confirmKeyPress(s1, message) ? DialogResult.YES : DialogResult.NO;
	}

	@Override
	public DialogResult askYesNo(String s1, String message, DialogIcon icon, String s7, String s4, DialogIcon icon2) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z pytaniem: " + s1 + " | " + message);
		return confirmKeyPress(s1, message) ? DialogResult.YES : DialogResult.NO;
	}

	@Override
	public DialogResult askYesNoWithKeyboard(String s1, String message, Keyboard keyboard) {
		logger.log(Level.FINE, "Próba wyświetlenia okna z pytaniem: " + s1 + " | " + message + " | " + keyboard.getName());
		return confirmKeyPress(s1, message) ? DialogResult.YES : DialogResult.NO;
	}

	@Override
	public void showPanel(String title, JPanel panel) {
		
	}

	/**
	 * There is no display, so a zero size is reported.
	 */
	@Override
	public Dimension getDisplaySize() {
		return new Dimension(0, 0);
	}

	@Override
	public void onSessionEvent(SessionEvent sessionEvent) {
		
	}

	@Override
	public void onPaymentEvent(PaymentEvent paymentEvent) {
		
	}

	@Override
	public void onItemEvent(ItemEvent itemEvent) {
		
	}

	@Override
	public void onItemRemoved(ItemEvent itemEvent) {
		
	}

	@Override
	public void onError(ErrorEvent errorEvent, Exception e) {
		
	}

	@Override
	public void onException(Exception e) {
		
	}

	@Override
	public ExportContext createReceiptHandler() {
		return new VimExportContext();
	}

	@Override
	public PosContext getContext() {
		return VimPosContext.create(this);
	}

	/**
	 * The state manager is set up before the connection opens. The scanner listener is added last,
	 * once the session and operations that scan handling needs exist.
	 */
	@Override
	public void start2() {

		MainApplication.getStateManager().initialize();

		vimConnection = VimanaConnectionFactory.create(logger, this, this.host, this.portRead, this.portWrite, this.heartBeatMs);
		cardHandler = new PeerReceiptSession(this, logger);
		operations = new VimOperations(this);

		MainApplication.getScanner().addListener(this);
	}

	/**
	 * Reverses start2: scans stop first, then the connection is closed.
	 */
	@Override
	public void dispose() {
		MainApplication.getScanner().removeListener(this);
		vimConnection.close();
		MainApplication.getUiRegistry().unregister(this);
	}
	
	@Override
	public void onMessage(String msg) {
		
	}

	/**
	 * Unlike runOperation, nothing is sent to the peer. Failures are only logged, and both flags
	 * are ignored.
	 */
	@Override
	public void runFiscalReport(boolean b, boolean b1) {
		try {
			operations.execute(fiscalReportCode);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}


	@Override
	public StateHandler getStateHandler() {
		return null;
	}

	@Override
	public void onQuantity(Integer quantity, boolean mOpened) {

	}

	@Override
	public void onIdle() {

	}

	/**
	 * Returns true at once and handles the code on a new thread per scan. The scanner callback
	 * therefore never waits the up to three minutes that verification can take.
	 */
	@Override
	public boolean notifyBarcode(String barcode) {
		
		logger.log(Level.INFO, "Zeskanowano kod [" + barcode + "]");
		(new Thread(new BarcodeNotifier(this, barcode))).start();
		
		return true;
	}
	
	@Override
	public void startTransaction(String storeId, String cashierId) {
		
		// Login data has to be on the context before login runs.
		VimPosContext context = ((VimPosContext)this.getContext());
		context.setLoginData(storeId, cashierId);
		
		try {
			// The starting state is set before login; any failure is reported as Authorising with
			// ReceiptError.Unknown.
			MainApplication.getStateManager().setState(ProgramState.LDC_ProgramStarting, new StartingStateListener());
			
			// After a successful login, the peer gets a logged-in status with the cashier's number
			// and name. Any failure is sent as an Authorising error with ReceiptError.Unknown.
			context.login();

			SessionStatus request = new SessionStatus();
			request.setLoggedIn(true);
			request.setCashierNumber(Integer.toString(context.getSession().getCashier().getNumber()));
			request.setCashierName(context.getSession().getCashier().getName());
			this.vimConnection.send(request);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			VimanaException ex2 = new VimanaException(ex);
			ex2.setOperation(OperationType.Authorising);
			ex2.setErrorCode(ReceiptError.Unknown);
			this.vimConnection.send(ex2.toErrorMessage());
		}
	}
	
	/**
	 * Closes the current receipt with true and discards its reply. It then runs a state task and
	 * tells the peer the session is logged out. Any failure is sent as an Authorising error.
	 */
	@Override
	public void startPaymentSession() {
		try {
			this.cardHandler.closeReceipt(true);

			MainApplication.getStateManager().runTask(new StateTask(), true);
			
			SessionStatus request = new SessionStatus();
			request.setLoggedIn(false);
			this.vimConnection.send(request);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			VimanaException ex2 = new VimanaException(ex);
			ex2.setOperation(OperationType.Authorising);
			ex2.setErrorCode(ReceiptError.Unknown);
			this.vimConnection.send(ex2.toErrorMessage());
		}
	}
	
	@Override
	public void fetchPaymentResult() {
		try {
			// Opens a receipt through the session and sends its reply. On failure the error
			// message is sent instead.
			VimanaMessage result = this.cardHandler.openReceipt();
			this.vimConnection.send(result);
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	@Override
	public void setForwardMode(String itemCode, String isForward) {
		try {
			
			// Any value other than exactly "true", including null, turns forwarding off.
			// BarcodeNotifier passes "true", so forwarding stays on for each forwarded scan.
			if ("true".equals(isForward)) {
				this.forwardScans = true;
			} else {
				this.forwardScans = false;
			}
			
			// Product info is looked up and sent only for a non-empty code.
			if (itemCode != null && itemCode.length() > 0) {
				VimanaMessage result = this.cardHandler.getProductInfo(itemCode);
				this.vimConnection.send(result);
			}
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	/**
	 * The steps must run in this order: open the receipt if needed, add the item, wait for
	 * verification, do the optional age check with a second wait, then send the item lines and the
	 * summary. A VimanaException at any step skips the rest, and the error is sent to the peer.
	 */
	@Override
	public void processBarcode(String kod) {
		try {
			
			if (!this.allowScannerDuringProcessing) {
				// Blocks setScannerState until the finally below sets the flag back.
				this.scannerUnlocked = false;
			}

			// A receipt is opened only when none is open, so normally only the first scan of a
			// receipt does this.
			if (!this.cardHandler.isOpen()) {
				VimanaMessage result = this.cardHandler.openReceipt();
				this.vimConnection.send(result);
			}
			
			VimanaMessage result = this.cardHandler.addProduct(kod);
			this.vimConnection.send(result);
			
			// Blocks this scan thread until setVerifyResult or setVerifyCode supplies a value, for
			// up to three minutes.
			this.waitForVerification();
			
			VimanaMessage checkResult = this.cardHandler.checkAgeVerification(kod);
			
			// An Unknown type means no age check is needed. Otherwise the check goes to the peer,
			// and a second verification must pass before the item is marked as age verified.
			if (checkResult.getType() != MessageType.Unknown) {
				this.vimConnection.send(checkResult);
				this.waitForVerification();
				this.cardHandler.setAgeVerified();
			}
			
			VimanaMessage[] itemLines = this.cardHandler.getItemLines(kod);
			this.vimConnection.send(itemLines);
			
			VimanaMessage summary = this.cardHandler.getSummary();
			this.vimConnection.send(summary);

		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		} finally {
			// Runs even after an error, so the peer can change the scanner state again.
			this.scannerUnlocked = true;
		}
	}
	
	/**
	 * Sets the item's quantity from the string and sends the changed lines, then the summary.
	 */
	@Override
	public void processCardReport(String itemCode, String quantityString) {

		VimanaMessage[] itemLines = this.cardHandler.setItemQuantity(itemCode, quantityString);
		this.vimConnection.send(itemLines);
		
		VimanaMessage summary = this.cardHandler.getSummary();
		this.vimConnection.send(summary);
	}
	
	/**
	 * Applies a discount with a reason to one item and sends the changed lines, then the summary.
	 */
	@Override
	public void processCardReceipt(String itemCode, String discount, String reason) {

		VimanaMessage[] itemLines = this.cardHandler.setItemDiscount(itemCode, discount, reason);
		this.vimConnection.send(itemLines);
		
		VimanaMessage summary = this.cardHandler.getSummary();
		this.vimConnection.send(summary);
	}
	
	/**
	 * Applies a discount to the whole receipt and sends only the summary.
	 */
	@Override
	public void sendCardTransaction(String discount, String reason) {
		
		try {
			this.cardHandler.setTotalDiscount(discount, reason);
			VimanaMessage summary = this.cardHandler.getSummary();
			this.vimConnection.send(summary);
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	/**
	 * Voids the item and sends the summary; no item lines are sent.
	 */
	@Override
	public void processCardCancel(String itemCode) {
		
		try {
			this.cardHandler.voidItem(itemCode);
			VimanaMessage summary = this.cardHandler.getSummary();
			this.vimConnection.send(summary);
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	/**
	 * Closes the receipt with false, where startPaymentSession passes true, and sends the reply.
	 */
	@Override
	public void checkCardStatus() {
		try {
			VimanaMessage result = this.cardHandler.closeReceipt(false);
			this.vimConnection.send(result);

		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	/**
	 * Only stores the tax number; nothing is sent when it succeeds.
	 */
	@Override
	public void confirmCardTransaction(String nip) {
		
		try {
			this.cardHandler.setNip(nip);
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	/**
	 * Both setters fill the one slot that waitForVerification polls. "Success" or "true" lets the
	 * item through, and any other value rejects it.
	 */
	@Override
	public void setVerifyResult(String result) {
		this.verifyResult = result;
	}
	
	@Override
	public void setVerifyCode(String code) {
		this.verifyResult = code;		
	}
	
	/**
	 * Fills the slot that waitForResponse polls; a reply of "Enter" makes confirmKeyPress return
	 * true.
	 */
	@Override
	public void setResponse(String message) {
		this.response = message;
	}

	/**
	 * Only ends waitForResponse, which then returns "Cancel". waitForVerification does not check
	 * the flag and only clears it.
	 */
	@Override
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Any value other than "true" turns manual mode off. BarcodeNotifier passes "false" with the
	 * scanned code, so in manual mode a scan is taken as a customer code.
	 */
	@Override
	public void handleScannerMode(String isManual, String customerCode) {
		
		if ("true".equals(isManual)) {
			this.manualMode = true;
		} else {
			this.manualMode = false;
			
			// Only a non-empty code is added as a customer.
			if (customerCode != null && customerCode.length() > 0) {
				try {
					VimanaMessage result = this.cardHandler.addCustomer(customerCode);
					this.vimConnection.send(result);
				} catch (VimanaException ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
					// If adding the customer fails, manual mode is switched back on and the peer
					// gets a rejecting reply with the code and the error text.
					this.manualMode = true;
					
					CustomerReply answerReply = new CustomerReply();
					answerReply.setCode(customerCode);
					answerReply.setMessage(ex.getLocalizedMessage());
					answerReply.setAccepted(false);
					this.vimConnection.send(answerReply);
				}
			}
		}	
	}

	/**
	 * Sends the current receipt summary.
	 */
	@Override
	public void sendStatus() {
		VimanaMessage summary = this.cardHandler.getSummary();
		this.vimConnection.send(summary);
	}
	
	/**
	 * Cancels the current receipt through the session and sends its reply.
	 */
	@Override
	public void readCardTotals() {
		try {
			VimanaMessage result = this.cardHandler.cancelReceipt();
			this.vimConnection.send(result);
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	/**
	 * Adds the tender and sends its reply. A printed receipt is then sent only when one exists,
	 * meaning its type is not Unknown.
	 */
	@Override
	public void processCardPayment(String paymentMethod, String amountString, String terminalCode) {
		
		try {
			VimanaMessage result = this.cardHandler.addTender(paymentMethod, amountString, terminalCode);
			this.vimConnection.send(result);
			
			VimanaMessage cardReceipt = this.cardHandler.printReceipt();
			if (cardReceipt.getType() != MessageType.Unknown) {
				this.vimConnection.send(cardReceipt);
			}
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	/**
	 * Sends the receipt from printReceipt, unless its type is Unknown.
	 */
	@Override
	public void readCardRecord() {
		try {
			VimanaMessage cardReceipt = this.cardHandler.printReceipt();
			if (cardReceipt.getType() != MessageType.Unknown) {
				this.vimConnection.send(cardReceipt);
			}
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	@Override
	public void sendCheckResult(String checkCode, String answer, String requestId) {
		boolean result = this.operations.check(checkCode, answer);
		// The reply carries the peer's request id back together with the true or false result of
		// the check.
		CheckReply answerReply = new CheckReply();
		answerReply.setRequestId(requestId);
		answerReply.setResult(result);
		this.vimConnection.send(answerReply);
	}
	
	/**
	 * Runs a peer-chosen operation code and sends the reply, or the error message when the
	 * operation fails.
	 */
	@Override
	public void runOperation(String opCode) {
		try {
			VimanaMessage result = this.operations.execute(opCode);
			this.vimConnection.send(result);
		} catch (VimanaException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			this.vimConnection.send(ex.toErrorMessage());
		}
	}
	
	@Override
	public void setScannerState(String state) {

		// This does nothing while processBarcode has scanner changes blocked. Only exactly "true"
		// or "false" changes the lock; any other value is ignored.
		if (!this.scannerUnlocked) {
			return;
		}

		if ("true".equals(state)) {
			logger.log(Level.INFO, "Odblokowanie czytnika - ScannerState");
			MainApplication.getScanner().setLocked(false);
		} else if ("false".equals(state)) {
			logger.log(Level.INFO, "Blokowanie czytnika - ScannerState");
			MainApplication.getScanner().setLocked(true);
		}
	}
	
	/**
	 * Sends the question, then blocks until the peer answers, cancels or three minutes pass.
	 */
	public boolean confirmKeyPress(String title, String message) {

		QuestionMessage question = new QuestionMessage();
		question.setTitle(title);
		question.setText(message);
		this.vimConnection.send(question);
		
		try {
			// Only "Enter" counts as yes. "Cancel", any other reply or a timeout gives false.
			if ("Enter".equals(this.waitForResponse())) {
				return true;
			}
			
			return false;
		} catch (VimanaException ex) {
			return false;
		}
	}

	private void waitForVerification() throws VimanaException {
		
		try {

			// Polls every 500 ms. With no answer, about 360 checks run before the 180000 ms limit
			// throws.
			long startTime = System.currentTimeMillis();
			while (this.verifyResult == null) {
				long currentTime = System.currentTimeMillis();
				if ((currentTime - startTime) >= this.timeoutMs) {
					String exception = "Przekroczono czas oczekiwania na weryfikację";
					logger.log(Level.SEVERE, exception);
					throw new VimanaException(exception);
				}
				
				ByteUtils.sleep(500);
			}
			
			// Either accepted value returns normally. Anything else throws a SellingItem error
			// with ReceiptError.Unknown.
			if ("Success".equals(this.verifyResult) || "true".equals(this.verifyResult)) {
				// verification successful
				return;
			}
			
			VimanaException ex = new VimanaException("Weryfikacja odrzucona");
			ex.setErrorCode(ReceiptError.Unknown);
			ex.setOperation(OperationType.SellingItem);
			throw ex;
		} finally {
			// Cleared on every exit, so one result serves only one wait. A result that arrived
			// before the wait began is still used.
			this.verifyResult = null;
			this.cancelled = false;
		}
	}
	
	private String waitForResponse() throws VimanaException {
		
		try {
			long startTime = System.currentTimeMillis();
			while (this.response == null) {
				
				// Cancel is checked only while no response has arrived. A response that is already
				// present wins over a cancel.
				if (this.cancelled) {
					return "Cancel";
				}
				
				long currentTime = System.currentTimeMillis();
				if ((currentTime - startTime) >= this.timeoutMs) {
					String exception = "Przekroczono czas oczekiwania na odpowiedź";
					logger.log(Level.SEVERE, exception);
					throw new VimanaException(exception);
				}
				
				ByteUtils.sleep(500);
			}
			
			// The value is copied before finally clears the field.
			return new String(response);
		} finally {
			this.response = null;
			this.cancelled = false;
		}
	}


	/** The active currency of the code (table Currency), or null when there is none. */
	public CurrencyInfo findCurrency(String currencyId, String currencyName) {
		// Only the code is bound to the query, and only an active row matches. Its id and code
		// become the returned value.
		java.util.ArrayList<SqlParam> params = DbUtil.newParams();
		params.add(DbUtil.param("Code", currencyId));
		DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(),
				"SELECT CurrencyId, Code FROM Currency WHERE Code = :Code AND isActive = 1", params, null, false);
		return row == null ? null : new CurrencyInfo(row.getInt("CurrencyId"), row.getString("Code"));
	}

	/** Adds the currency of the code and name (rate 1) unless there is one. */
	public void storeCurrency(String currencyId, String currencyName) {
		// A row with this code that is not active is not found, so another row is inserted. New
		// rows are active and not the default.
		if (findCurrency(currencyId, currencyName) == null) {
			java.util.ArrayList<SqlParam> params = DbUtil.newParams();
			params.add(DbUtil.param("Code", currencyId));
			params.add(DbUtil.param("Name", currencyName));
			DbUtil.execute(MainApplication.getDatabase().getSession(),
					"INSERT INTO Currency (Code, Name, Rate, isActive, isDefault) VALUES (:Code, :Name, 1, 1, 0)", params,
					"", false);
		}
	}
}
