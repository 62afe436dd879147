package unnamed;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Main window that opens document, report and list panels through showPanel. Most entry points
 * check a permission first and return quietly when it is refused.
 */
public class MainAppFrame extends BaseFrame implements pl.com.galnolix.pcpos7.application.main.FrameActions, ReceiptTabListener {

	MainPanel contentPanel;
	MainPanel secondaryPanel;
	boolean active = false;

	private PanelSource currentDialog = null;
	/**
	 * This is read during field initialisation, so the application config must be available before
	 * the frame is constructed.
	 */
	private SessionInfo appSettings2 = pl.com.galnolix.pcpos7.application.main.Application.getConfig().getSessionInfo();

	/**
	 * Static, so one value is shared by every instance of this frame.
	 */
	protected static pl.com.galnolix.pcpos7.application.main.AppView activeView = null;

	private final String resourcesPath = "/pl/com/galnolix/pcpos7/application/resources/";

	/**
	 * Opens a refund invoice window that is not tied to any receipt. It needs the RECEIPT_REFUND
	 * permission. If the document settings cannot be read, it logs the error and opens nothing.
	 */
	public void issueRefundInvoice() {
		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.FramePermissions.RECEIPT_REFUND, Messages2.getBundle().getString("TMainAppFrame.Zwrot_do_paragonu"))) {
			return;
		}
		Invoice invcoiceForReceipt = null;
		DataRecord reason;
		try {
			reason = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getDocumentSettings(ReceiptType.RECEIPT_REFUND);
		} catch (ConfigException configException) {
			pl.com.galnolix.pcpos7.application.main.Application.getLogger().log(Level.SEVERE, Messages2.getBundle().getString("TMainAppFrame --> funInvoiceToReceipt() błąd odczytu sa do dokumentu"));
			return;
		}
		String comments[] = this.readCommentTexts(reason);
		// Stays false unless the settings record carries CommentObligatory.
		boolean isCommentObligatory = false;
		try {
			if (reason.has("CommentObligatory")) {
				isCommentObligatory = reason.getBoolean("CommentObligatory");
			}
		}
		catch (MissingFieldException ex) {
			// a missing flag means the comment is optional
		}
		invcoiceForReceipt = ArrayUtil.createRefundInvoice(
				comments, isCommentObligatory);
		InvoiceWindow mf = new InvoiceWindow(this, invcoiceForReceipt,
				AppConfig.getWindowFactory().getDefaults());
		showPanel(mf, true);
	}

	/**
	 * Opens a refund invoice window for the given receipt, with the same permission and settings
	 * rules as issueRefundInvoice. If the receipt already has an invoice, the user must confirm
	 * first.
	 */
	public void issueInvoiceForReceipt(Receipt that) throws SafeDocumentException {

		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.FramePermissions.RECEIPT_REFUND, Messages2.getBundle().getString("TMainAppFrame.Zwrot_do_paragonu"))) {
			return;
		}

		if (that.getInvoice() != null) {
			// Only a NO answer cancels. Any other answer goes on to issue the refund.
			if (askQuestion(Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura"),
					Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura") + ": " + that.getInvoice().getNumber() + ". \n " + Messages2.getBundle().getString("TVEReceiptRefund.Czy_na_pewno_chcesz_wystawic_zwrot")) == DialogAnswer.NO) {
				return;
			}
		}

		Invoice invcoiceForReceipt = null;
		DataRecord reason;
		try {
			reason = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getDocumentSettings(ReceiptType.RECEIPT_REFUND);
		} catch (ConfigException configException) {
			pl.com.galnolix.pcpos7.application.main.Application.getLogger().log(Level.SEVERE, Messages2.getBundle().getString("TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu"));
			return;
		}
		String comments[] = this.readCommentTexts(reason);
		// Stays false unless the settings record carries CommentObligatory.
		boolean isCommentObligatory = false;
		try {
			if (reason.has("CommentObligatory")) {
				isCommentObligatory = reason.getBoolean("CommentObligatory");
			}
		}
		catch (MissingFieldException ex) {
			// a missing flag means the comment is optional
		}
		invcoiceForReceipt = ArrayUtil.createRefundInvoice(
				comments, isCommentObligatory);
		InvoiceWindow mf = new InvoiceWindow(this, invcoiceForReceipt,
				AppConfig.getWindowFactory().getDefaults());
		// Attaching the source receipt is the only step that differs from issueRefundInvoice.
		mf.setReceipt(that);
		showPanel(mf, true);
	}

	public void printShiftReport() {
		ShiftReportSource shiftReportSource = new ShiftReportSource(pl.com.galnolix.pcpos7.application.main.Application.getDatabase());
		String[] columnNames = { Messages2.getBundle().getString("TMainAppFrame.Poczatek_zmiany"), Messages2.getBundle().getString("TMainAppFrame.Koniec_zmiany"), Messages2.getBundle().getString("TMainAppFrame.Kasjer") };
		// The names, types and widths arrays are parallel to the three field names. All four must
		// keep the same length and order.
		int[] columnTypes = { 2, 2, 2 };

		int[] columnWidths = { 150, 150, 100 };

		List columns = ColumnDefinition.create(new String[] { "ShiftStartDate", "ShiftEndDate", "OperatorName" }, columnTypes,
				columnWidths, columnNames);

		TableDisplayOptions displayOptions = new TableDisplayOptions(
				columns);

		showPanel(AppConfig.getWindowFactory().createListFrame(this, new ShiftReportHandler(this,
				shiftReportSource), false, null, null,
				null, true, null, null,
				displayOptions), true);

	}

	public void openCashierReport() {
		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permissions.CASHIER_REPORT, " ")) {
			return;
		}

		try {
			CashierReportDialog cashierReportDialog = new CashierReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(cashierReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	public void openPosAdminReport() {
		// This report is open in minimarket mode or to the PosAdmin role. No permission check is
		// made, and everyone else gets an information message only.
		if (!(pl.com.galnolix.pcpos7.application.main.Application.isMinimarket() || pl.com.galnolix.pcpos7.application.main.Application.getOperatorRole() == pl.com.galnolix.pcpos7.application.main.OperatorRole.PosAdmin)) {
			showInfo(Messages2.getBundle().getString("TMainAppFrame.Informacja"), Messages2.getBundle().getString("TMainAppFrame.Raport_dostepny_tylko_dla_PosAdmina_lub_Minimarketa"));
			return;
		}

		try {
			PosAdminReportDialog salesReportDialog = new PosAdminReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(salesReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	void openSalesReport() {
		try {
			// The permission is checked only in minimarket mode. Elsewhere the report opens
			// without calling checkPermission.
			if (pl.com.galnolix.pcpos7.application.main.Application.isMinimarket() && !checkPermission(pl.com.galnolix.pcpos7.application.main.Permissions.SALES_REPORT, " ")) {
				return;
			}
			SalesReportDialog salesReportDialog = new SalesReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(salesReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	void openPaymentsReport() {
		try {
			// The permission is checked only in minimarket mode. Elsewhere the report opens
			// without calling checkPermission.
			if (pl.com.galnolix.pcpos7.application.main.Application.isMinimarket() && !checkPermission(pl.com.galnolix.pcpos7.application.main.Permissions.PAYMENTS_REPORT, " ")) {
				return;
			}
			PaymentsReportDialog paymentsReportDialog = new PaymentsReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(paymentsReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	public void reprintCorrection(DocumentId id) {
		try {
			OrderDocument printed = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getCorrection(id);

			// the correction is still printed when the customer cannot be read
			Customer customer = null;
			// The customer lookup has its own try block, so a lookup failure leaves customer null
			// and does not cancel the print.
			try {
				customer = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getCustomers().getCustomer(
						CustomerUtil.toCustomerId(printed.getCustomerKey(),
								pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingScale(), pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingMode()));
			}
			catch (ConfigException ex) {
			}
			catch (CustomerDataException ex) {
			}
			catch (DocumentDataException ex) {
			}

			PrintContext printContext = new PrintContext();
			try {
				// The confirmation is shown only when printing returns normally. Print and config
				// failures go only to the stack trace, with no message.
				ArrayUtil.printCorrection(printed, customer, printContext);
				showInfo("", Messages2.getBundle().getString("TMainAppFrame.Korekta_do_paragonu_zostala_ponownie_wydrukowana"));
			}
			catch (PrintException ex) {
				ex.printStackTrace();
			}
			catch (ConfigException ex) {
				ex.printStackTrace();
			}

		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}



	public void reprintInvoice(DocumentId id) {
		try {
			Invoice that = buildInvoiceForReceipt(id);

			DialogAnswer answer = askQuestion(Messages2.getBundle().getString("TMainAppFrame.Pytanie")
					, Messages2.getBundle().getString("TMainAppFrame.Wydrukowac_jako_duplikat"));
			// Only an explicit YES marks the printout as a duplicate. Any other answer prints it
			// as an original.
			if (DialogAnswer.YES == answer) {
				that.setDuplicate(true);
			}
			// VAT payer status is judged at the invoice's document date, not at today's date.
			boolean inVat = (CustomerUtil.isVatPayer(that.getCustomerRecord(), that.getDocumentDate(), this));
			that.print(
					AppConfig.getDialogFactory().createProgress(
							Messages2.getBundle().getString("TReceiptListSelectionAccepter.Wystawianie_faktury_do_paragonu"),
							100,
							true,
							false,
							false,
							false),
					that.getNumber(),
					inVat);
		} catch (Exception exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void reprintCorrectionInvoice(DocumentId id) {
		try {
			// The attempt is logged before the read, so a failed read still leaves the id in the
			// log.
			getLogger().log(Level.INFO, "Proba ponownego wydruku faktury korygujacej: id=" + id.toString());
			OrderDocumentAlt printed = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getCorrectionInvoice(id);

			PrintContext printContext = new PrintContext();
			try {
				ArrayUtil.printCorrectionInvoice(printed, printContext);
				getLogger().log(Level.INFO, "Ponowny wydruk faktury korygujacej: nr=" + printed.getNumber() + " id=" + printed.getId().toString());
				showInfo("", Messages2.getBundle().getString("TMainAppFrame.Faktura_do_korekty_zostala_ponownie_wydrukowana"));
			}
			catch (PrintException ex) {
				ex.printStackTrace();
			}
			catch (ConfigException ex) {
				ex.printStackTrace();
			}

		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void openPaymentsList() {

		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permissions.PAYMENT_LIST, "Lista wpłat i wypłat")) {
			return;
		}

		try {
			PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getPaymentSource();

			DocumentPrinter documentPrinter = pl.com.galnolix.pcpos7.application.main.Application.getDocumentPrinter();
			PaymentListSource paymentListSource = new PaymentListSource(pl.com.galnolix.pcpos7.application.main.Application.getDatabase());
			PaymentListHandler paymentList = new PaymentListHandler(this, paymentListSource);

			// The key passed to getOperations must match the key given to saveSelection below.
			// Otherwise the saved operator selection lands under another list.
			ArrayList suitableOperations = OperationPermissions.getOperations("3", false, null);
			CashierUser allowOperator = OperationPermissions.selectOperator(this, suitableOperations, 3, false);
			TableDisplayOptions displayOptions = new TableDisplayOptions(
					suitableOperations);
			ColumnTypeTransform renderModelTransform = new ColumnTypeTransform(
					pl.com.galnolix.pos72db.ColumnTypes.DEFAULT);
			showPanel(AppConfig.getWindowFactory().createListFrame(this,
					paymentList, false, null, null,
					null, allowOperator, renderModelTransform, documentPrinter,
					paymentSource, true,
					displayOptions), true);
			// This runs only when showPanel returns without throwing. An exception from building
			// or showing the list skips the save.
			OperationPermissions.saveSelection(allowOperator, suitableOperations, "3");

		} catch (MissingFieldException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (pl.com.galnolix.pcpos7.application.main.ApplicationException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void openDailyReportsList() {

		try {
			// The check runs before any database access, so a denied user triggers no reads.
			if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permissions.DAILY_REPORT_LIST, "Brak uprawnienia na odczyt listy raportów dobowych")) {
				return;
			}

			PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getPaymentSource();

			DocumentPrinter documentPrinter = pl.com.galnolix.pcpos7.application.main.Application.getDocumentPrinter();
			DailyReportSource dailyReportSource = new DailyReportSource(pl.com.galnolix.pcpos7.application.main.Application.getDatabase());
			DailyReportHandler dailyReportList = new DailyReportHandler(this,
					dailyReportSource);
			ArrayList suitableOperations = OperationPermissions.getOperations("1998", false, null);
			CashierUser allowOperator = OperationPermissions.selectOperator(this, suitableOperations);
			TableDisplayOptions displayOptions = new TableDisplayOptions(
					suitableOperations);
			ColumnTypeTransform renderModelTransform = new ColumnTypeTransform(
					pl.com.galnolix.pos72db.ColumnTypes.DEFAULT);
			showPanel(AppConfig.getWindowFactory().createListFrame(this,
					dailyReportList, false, null, null,
					null, allowOperator, renderModelTransform, documentPrinter,
					paymentSource, true,
					displayOptions), true);
			OperationPermissions.saveSelection(allowOperator, suitableOperations, "1998");
		} catch (MissingFieldException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (pl.com.galnolix.pcpos7.application.main.ApplicationException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void printCashMovement(DocumentId id) {
		DocumentPrinter printer = pl.com.galnolix.pcpos7.application.main.Application.getDocumentPrinter();

		try {
			PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getPaymentSource();

			ChangeSet changeSet = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getCashMovement(id);
			String operatorName = String.valueOf(pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getCurrentNumber());
			String changeSetName = "";
			// Any type other than PAY_IN gets the withdrawal label. The name is that label, a
			// space and the document number.
			if (changeSet.getType() == ReceiptType.PAY_IN) {
				changeSetName = Messages2.getBundle().getString("TMainAppFrame.Wplata");
			} else {
				changeSetName = Messages2.getBundle().getString("TMainAppFrame.Wyplata");
			}
			changeSetName += " " + changeSet.getNumber();

			ReportTemplate report = null;
			// Kind 19 selects the invoice payment template. Every other kind prints with the plain
			// payment template.
			if (changeSet.getDocumentKind() == 19) {
				report = printer.loadReport(
						"PosDocPaymentInoiceVat",
						ReportDefinitions.invoicePayment());
			} else {
				report = printer.loadReport(
						"PosDocPayment",
						ReportDefinitions.payment());
			}

			final CashMovementPrintData cashMovementPrinter = new CashMovementPrintData(
					changeSet,
					paymentSource,
					changeSetName,
					operatorName,
					changeSet.getAmount().format());

			printer.print(report, cashMovementPrinter, false, new PrintContext());
		} catch (Exception exception) {

			exception.printStackTrace();
		}

	}

	/**
	 * Opens a WZ print panel for the stored receipt. It does not print directly.
	 */
	public void reprintWz(ButtonFactory bf, DocumentId id, int type) {
		try {
			Receipt receipt = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getReceipt(id, false);
			PrintableReceipt printedReceipt = ArrayUtil.createPrintout(receipt,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					null,
					true,
					true,
					true,
					Amount.ZERO,
					Amount.ZERO,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					OptionFlag.NO,
					0);

			ReceiptType2 receiptType = null;

			// The petrol WZ is chosen when either the card or the vehicle text is non-empty. Only
			// when both are empty is it the standard WZ.
			if (printedReceipt.getPetrolCard().length() != 0
					|| printedReceipt.getPetrolVehicle().length() != 0) {
				receiptType = ReceiptType2.WZ_PETROL;
			} else {
				receiptType = ReceiptType2.WZ_STANDARD;
			}

			showPanel(new WzPrintPanel(bf, printedReceipt, receiptType,
					"Ponowny wydruk WZ", false, null), true);

		} catch (Exception exception) {

			exception.printStackTrace();
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	/**
	 * Prints the stored receipt again as the document kind chosen by type, then confirms to the
	 * user.
	 */
	public void reprintDocument(DocumentId id, int type) {
		try {
			Receipt receipt = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getReceipt(id, false);
			PrintableDocument printedReceipt = ArrayUtil.createPrintout(receipt,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					null,
					true,
					true,
					true,
					Amount.ZERO,
					Amount.ZERO,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					OptionFlag.NO,
					0);

			String typeName = "";
			// Any type other than 1, 13, 14 or 15 leaves typeName empty. The progress title and
			// the final message then carry no document name.
			switch (type) {
			case 1:
				typeName = Messages2.getBundle().getString("TMainAppFrame.Paragonu");
				break;
			case 13:
			case 14:
				typeName = Messages2.getBundle().getString("TMainAppFrame.WZ");
				break;
			case 15:
				typeName = Messages2.getBundle().getString("TMainAppFrame.RW");
				break;
			}

			ProgressIndicator cashier = createProgress(
					Messages2.getBundle().getString("TMainAppFrame.Ponowny_wydruk_dokumentu") + typeName,
					0,
					true,
					true,
					true,
					true);

			ReceiptType2 receiptType = null;
			// The petrol choice here comes from the receipt's petrol info, not from the printout
			// fields used in reprintWz.
			if (receipt.getPetrolInfo().length() == 0) {
				receiptType = ReceiptType2.WZ_STANDARD;
			} else {
				receiptType = ReceiptType2.WZ_PETROL;
			}

			// Type 15 and type 1 replace the petrol or standard choice made just above. Only types
			// 13, 14 and any other value keep WZ_STANDARD or WZ_PETROL.
			if (type == 15) {
				receiptType = ReceiptType2.RW;
			} else if (type == 1) {
				receiptType = ReceiptType2.RECEIPT;
			}

			printedReceipt.print(cashier, receiptType, true, true);
			showInfo("", Messages2.getBundle().getString("TMainAppFrame.Dokument") + typeName + Messages2.getBundle().getString("TMainAppFrame.Zostal_ponownie_wydrukowany"));
		} catch (Exception exception) {

			exception.printStackTrace();
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	/**
	 * Shows the stored invoice in an invoice panel for reprinting. Any failure is printed to the
	 * stack trace and also shown to the user.
	 */
	public void reprintInvoiceForReceipt(DocumentId id,
			ButtonFactory buttonFactory, boolean sendEmailWithInvoicePDF, boolean hasUser) {
		try {
			Invoice tempInvoice = buildInvoiceForReceipt(id);

			tempInvoice.setDuplicate(sendEmailWithInvoicePDF);
			boolean saveToFile = pl.com.galnolix.pcpos7.application.main.Application.getConfig().isSaveToFile();
			boolean envoiceBook = pl.com.galnolix.pcpos7.application.main.Application.getConfig().isInvoiceBook();
			boolean printInvoice = pl.com.galnolix.pcpos7.application.main.Application.getConfig().isPrintInvoice();
			// A null number still yields brackets holding one space, as in " [ ]".
			String tytul = Messages2.getBundle().getString("TMainAppFrame.Ponowny_wydruk_faktury_do_paragonu") + (" [" + (tempInvoice.getNumber() != null?tempInvoice.getNumber() : " ")+"]");

			InvoicePanel mp = new InvoicePanel(this, tempInvoice, "", saveToFile, envoiceBook, tytul, true, printInvoice, InvoiceOptions.getInstance().getDefaults());
			mp.setHasUser(hasUser);
			showPanel(mp, true);
		} catch (Exception exception) {

			exception.printStackTrace();
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	/**
	 * Rebuilds an invoice from its stored record, together with the customer, the operator and any
	 * base receipts. Missing required fields surface as the declared exceptions.
	 */
	private Invoice buildInvoiceForReceipt(DocumentId id) throws ItemException, DataAccessException, ConfigException, RecordException, MissingFieldException {
		DataRecord receipt = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getInvoiceRecord(id);
		// The payment due date defaults to the document date. It is replaced only when
		// PaymentToDate is present and non-null.
		ChangeSet paymentToDate = ChangeSetFactory.fromDate(receipt.getDateValue("Date"));

		if (receipt.has("PaymentToDate")
				&& receipt.getDateValue("PaymentToDate") != null) {
			paymentToDate = ChangeSetFactory.fromDate(receipt
					.getDateValue("PaymentToDate"));
		}

		Customer customer = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getCustomers().getCustomer(receipt.getId("customerId"));

		CashierClearing cashier = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getOperators()
				.getOperator(receipt.getId("operatorId"));

		String invoiceNo = receipt.getString("DocNumber");

		// An empty DocNumber falls back to the database's current number, turned into text.
		if (invoiceNo.length() == 0) {
			invoiceNo = "" + pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getCurrentNumber();
		}
		ChangeSet issueDate = ChangeSetFactory.fromDate(receipt.getDateValue("Date"));
		PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getPaymentSource();

		String posNumber = receipt.getString("PosNumber");

		CompositeReceipt tempReceipt =
				new CompositeReceipt(receipt,
						false,
						pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingScale(), pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingMode());
		// Base receipts are added in array order. A record without BaseReceipt gives a composite
		// with no base documents.
		if (receipt.has("BaseReceipt")) {
			RecordArray baseReceipts = receipt.getArray("BaseReceipt");
			for (int i = 0; i < baseReceipts.size(); i++) {
				DataRecord baseReceipt = (DataRecord) baseReceipts.get(i);

				OrderDocument tempDocument = ArrayUtil.toOrderDocument(baseReceipt);
				tempReceipt.addBaseDocument(tempDocument);
			}
		}
		// When the settings read fails, the error is logged and the build carries on, unlike in
		// the refund methods, which return.
		DataRecord reason = null;
		try {
			reason = pl.com.galnolix.pcpos7.application.main.Application.getDatabase().getDocuments().getDocumentSettings(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException configException) {
			pl.com.galnolix.pcpos7.application.main.Application.getLogger().log(Level.SEVERE,
					Messages2.getBundle()
					.getString(
							"TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu"));
		}
		String comments[] = this.readCommentTexts(reason);
		// Stays false unless the settings record carries CommentObligatory.
		boolean isCommentObligatory = false;
		try {
			if (reason.has("CommentObligatory")) {
				isCommentObligatory = reason.getBoolean("CommentObligatory");
			}
		}
		catch (MissingFieldException ex) {
			// a missing flag means the comment is optional
		}
		Invoice tempInvoice = ArrayUtil.createInvoice(
				tempReceipt, customer, posNumber, cashier, invoiceNo,
				issueDate, paymentSource, paymentToDate, comments, isCommentObligatory);
		return tempInvoice;
	}

	public void openInvoiceList() {
		try {
			InvoiceListSource invoicesListSource = new InvoiceListSource(pl.com.galnolix.pcpos7.application.main.Application.getDatabase());
			InvoiceListHandler invoicesListHandler = new InvoiceListHandler(this, invoicesListSource);

			ArrayList suitableOperations = OperationPermissions.getOperations("8", false, null);
			CashierUser allowOperator = OperationPermissions.selectOperator(this, suitableOperations, 8, false);
			TableDisplayOptions displayOptions = new TableDisplayOptions(
					suitableOperations);
			showPanel(AppConfig.getWindowFactory().createListFrame(this,
					invoicesListHandler, false, null,
					null, null, allowOperator, null, null, null, true,
					displayOptions), true);
			OperationPermissions.saveSelection(allowOperator, suitableOperations, "8");
		} catch (Exception exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);

		}
	}



}
