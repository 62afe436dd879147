package unnamed;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.DataFormatException;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;
import pl.com.galnolix.pcpos7.application.main.CustomerDisplay;
import pl.com.galnolix.pcpos7.application.main.DialogButton;
import pl.com.galnolix.pcpos7.application.main.DocumentFunction;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainFrameActions;
import pl.com.galnolix.pcpos7.application.main.PosFunction;

public class MainAppFrame extends BaseFrame implements MainFrameActions, ReceiptTabListener
{

	MainPanel contentPanel;
	boolean active = false;
	private PanelSource currentDialog = null;
	private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";

	void showSalesReport()
	{
		if (!hasPermission(PosFunction.SALES_REPORT, " "))
			return;

		try
		{
			ChangeSet dataOD = ChangeSetFactory.now().startOfDay();
			ChangeSet dataDO = ChangeSetFactory.copy(dataOD);
			dataDO.setTime(23, 59, 59);

			List<ReportParameter> params = new ArrayList();

			ReportParameter param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_poczatkowa"), ParameterType.DATE_TIME, 0, 0);
			param.setHeight(25);
			param.setWidth(40);
			param.setMargins(5, 0, 0, 20);
			param.setDateValue(dataOD);
			params.add(param);

			param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_koncowa"), ParameterType.DATE_TIME, 2, 0);
			param.setHeight(25);
			param.setMargins(5, 0, 0, 0);
			param.setDateValue(dataDO);
			params.add(param);

			param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Numer_karty_klienta"), ParameterType.TEXT, 0, 3);
			param.setWidth(75);
			param.setHeight(25);
			param.setMargins(5, 20, 0, 20);

			params.add(param);

			param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Wybrany_kasjer"), ParameterType.CASHIERPANEL, 0, 2);
			param.setHeight(25);
			param.setMargins(5, 0, 0, 20);
			params.add(param);

			ReportParameterDialog dialog = new ReportParameterDialog(this, params, Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_parametrow_dla_raportu_sprzedazy"), true, AppConfig.getSettings().getReportDialogMode(),
																	 DialogButton.PRINT, DialogButton.CANCEL, DialogButton.OK, DialogButton.PREVIEW, DialogButton.SAVE, DialogButton.EXPORT, DialogButton.CLOSE);
			showDialog(dialog, true);
			if (!dialog.isAccepted())
			{
				return;
			}

			// Only the two dates are required; the card number and cashier selection may be empty.
			// The params list is read by position (0 start, 1 end, 2 card, 3 cashier), so
			// reordering it breaks every get(n) below.
			if (((ReportParameter) params.get(0)).getValue() == null
				|| ((ReportParameter) params.get(1)).getValue() == null)
			{
				return;
			}

			// Field order is the layout of the printed report header. The card number (params 2)
			// goes last, at index 8.
			FormField fields[] = new FormField[9];

			fields[0] = LabelFactory.createField(((ReportParameter) params.get(0)).getLabel(), ((ReportParameter) params.get(0)).getValue());
			fields[1] = LabelFactory.createField(((ReportParameter) params.get(1)).getLabel(), ((ReportParameter) params.get(1)).getValue());
			fields[2] = LabelFactory.createOptionField(((ReportParameter) params.get(3)).getLabel(), ((ReportParameter) params.get(3)).getValue(), FieldOption.CashierSelected);
			// Labels and values pair up by position: "no" maps to false and "yes" to true. Both
			// arrays must keep the same length and order.
			fields[3] = LabelFactory.createChoiceField(Messages2.getBundle().getString("TMainAppFrame.Pokaz_pozycje_zerowe"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.SkipZeros);

			fields[4] = LabelFactory.createChoiceField(Messages2.getBundle().getString("TMainAppFrame.Czy_pomijac_opakowania"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.SkipPackages);

			// Values 0, 1 and 2 stand for main cashiers, additional cashiers and both, in the
			// order of the labels.
			fields[5] = LabelFactory.createChoiceField(Messages2.getBundle().getString("TMainAppFrame.Sprzedaz_wedlug"), new String[]
									   {
										   Messages2.getBundle().getString("TMainAppFrame.Kasjerow_glownych"),
										   Messages2.getBundle().getString("TMainAppFrame.Kasjerow_dodatkowych"),
										   Messages2.getBundle().getString("TMainAppFrame.Glownych_i_dodatkowych")
									   }, new Object[]
								 {
									 new Integer(0),
									 new Integer(1),
									 new Integer(2)
								 }, FieldOption.CashierType);

			fields[6] = LabelFactory.createChoiceField(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_zwroty"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.IncludeRefund);

			fields[7] = LabelFactory.createChoiceField(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_faktury"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.IncludeInvoiceVAT);

			fields[8] = LabelFactory.createField(((ReportParameter) params.get(2)).getLabel(), ((ReportParameter) params.get(2)).getValue());

			ChangeSet dataPocz = ((ReportParameter) params.get(0)).getDateValue();
			ChangeSet dataKonc = ((ReportParameter) params.get(1)).getDateValue();

			// an end time on a full minute takes in the whole of that minute
			if (dataKonc.getSecond() == 0 && dataKonc.getMillisecond() == 0)
			{
				// Adds 59 999 ms, so 23:59:00.000 becomes 23:59:59.999.
				dataKonc = ChangeSetFactory.of(dataKonc.toDate().getTime() + 59000 + 999);
			}

			boolean pokazKupionych = false;
			boolean i_pN = false;
			boolean uwzgledniajFaktury = false;
			String numerKarty = null;
			List kasjerIds = ((ReportParameter) params.get(3)).getSelectedCashiers();
			DeviceIterator paragony = MainApplication.getDatabase().getReports().getReceipts(dataPocz, dataKonc, uwzgledniajFaktury, kasjerIds, numerKarty, i_pN);

			// Eco fees appear in the report only while that function is AVAILABLE.
			boolean uzwgEco = getAvailability(PosFunction.ECO_FEES) == AvailabilityState.AVAILABLE;

			ReportConfig config = ReportFactory.createReportConfig(ReportType.ReportSale, uzwgEco);
			showDialog(ReportWindowFactory.createReportWindow(this, paragony, Messages2.getBundle().getString("TMainAppFrame.Wykaz_sprzedanych_towarow_za_okres"), pokazKupionych, config, ((ReportParameter) params.get(3)).getSelectionInfo(), ReportType.ReportSale, fields), true);

		} catch (DataAccessException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		} catch (ConfigException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		} catch (MissingFieldException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		} catch (DataFormatException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		}
	} //showSalesReport()

	/**
	 * Reads the configured comment lines. A missing "Texts" field gives an empty array instead of
	 * an error, and every element is cast to String.
	 */
	private String[] readCommentTexts(DataRecord config)
	{
		RecordArray tmpTexts = null;
		String[] commentTexts = null;

		try
		{
			tmpTexts = config.getArray("Texts");
		} catch (MissingFieldException e)
		{
			tmpTexts = new ArrayValue(ColumnType.STRING);
		}

		commentTexts = new String[tmpTexts.size()];
		for (int i = 0; i < tmpTexts.size(); i++)
		{
			commentTexts[i] = (String) tmpTexts.get(i);
		}
		return commentTexts;
	}

	public void invoiceToReceipt()
	{
		if (!hasDocumentPermission(DocumentFunction.INVOICE_FOR_RECEIPT,
			   Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu")))
			return;

		// If the document config cannot be read, the failure is only logged and no invoice panel
		// opens.
		DataRecord config = null;
		try
		{
			config = MainApplication.getDatabase().getDocuments().getDocumentConfig(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException ce)
		{
			MainApplication.getLogger().log(Level.SEVERE, Messages2.getBundle().getString("TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu"));
			return;
		}

		String[] commentTexts = readCommentTexts(config);
		boolean isDefined = false;

		try
		{
			// CommentObligatory stays false when the field is absent.
			if (config.hasField("CommentObligatory"))
			{
				isDefined = config.getBoolean("CommentObligatory");
			}
		} catch (MissingFieldException ex)
		{
		}

		Invoice receipt = ArrayUtil.createInvoice(commentTexts, isDefined);

		boolean b1 = MainApplication.getInvoiceSettings().isPrintEnabled();
		boolean b2 = MainApplication.getInvoiceSettings().isCopyEnabled();
		boolean b3 = MainApplication.getInvoiceSettings().isEditEnabled();

		InvoicePanel ip = new InvoicePanel(this, receipt, null, b1, b2, null, false, b3, PosCacheFactory.getCache().getDefaultDocumentId());
		showDialog(ip, true);
	}

	public void invoiceForSeveralReceipts()
	{
		if (!hasDocumentPermission(DocumentFunction.INVOICE_FOR_RECEIPT,
			   Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu")))
			return;

		// One empty comment line, and the comment is not obligatory.
		String[] commentTexts =
			{
				""
			};
		Invoice receipt = ArrayUtil.createInvoice(commentTexts, false);
		InvoiceWindow iw = new InvoiceWindow(this, receipt, "Faktura do wielu praragonów", Boolean.FALSE.booleanValue());
		showDialog(iw, true);
		if (!iw.isAccepted())
		{
			return;
		}

		ListWindow reportL = DocumentListFactory.createReceiptList(this, MainApplication.getParams(), MainApplication.getLogger(),
												   iw.getCustomerId(), iw.getDateFrom(), iw.getDateTo());
		// The receipt list window opens only when the factory returns a list.
		if (reportL != null)
		{
			showWindow(reportL, true);
		}
	}

	/**
	 * A null item does nothing. Exceptions reach the caller, and changePayment turns them into one
	 * generic error message.
	 */
	public void changePaymentForReceipt(ReceiptItem item, PosCache posCache, ChangeSet openDayDate)
		throws Exception
	{
		if (item != null)
		{
			ReceiptDialog rd = null;
			DocumentId id = item.getId();

			// Element 1 of the split id is the receipt number shown to the user.
			int paragonNr = posCache.splitDocumentId(id)[1];

			// A payment form may be changed only once per receipt; any earlier change blocks this
			// one.
			if (ArrayUtil.getDatabase().getDocuments().getPaymentChangeCount(id) > 0)
			{
				showInfo(Messages2.getBundle().getString("TMainAppFrame.Info"), "Forma płatności dla paragonu nr(" + paragonNr + ") była już zmieniana. Zmiany formy płatności można dokonać tylko raz.");
				return;
			}

			ChangeSet paragonDate = ArrayUtil.getDatabase().getDocuments().getDocumentDate(id);

			// A receipt dated before the cutoff is refused, so only receipts since the last daily
			// report of the same day can be changed.
			if (paragonDate.compareTo(openDayDate) < 0)
			{
				showInfo(Messages2.getBundle().getString("TMainAppFrame.Info"), "Zmiana formy płatności dla paragonu możliwa jest wyłącznie w dniu jego wystawienia, przed wykonaniem raportu dobowego."
																 + "Zmiana formy płatności dla wskazanego paragonu (nr " + paragonNr + ") nie jest możliwa.");
				return;
			}

			Receipt receipt = ArrayUtil.createReceipt(item, true, true, true, true, true, true, true, null, true, true, true, Amount.ZERO, Amount.ZERO,
										  Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(),
										  Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(),
										  Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(),
										  Choice.NO, 0);

			ReceiptAction history = null;
			// The dialog gets a ReceiptAction only while receipt actions are enabled; otherwise it
			// gets null.
			if (AppConfig.getSettings().isReceiptActionEnabled())
			{
				history = new ReceiptAction(this);
			}
			rd = (ReceiptDialog) AppConfig.getWindowFactory().createPaymentDialog(this, receipt, history, null, Boolean.TRUE.booleanValue(), paragonNr);
			showWindow(rd, true);
			if (!rd.isAccepted())
				return;

			DocumentSource ds = receipt.getPayments();

			// Payments are stored only after the dialog is accepted. The question about the linked
			// invoice comes after they are saved.
			ArrayUtil.getDatabase().getDocuments().changePayments(ds, id);
			showInfo(Messages2.getBundle().getString("TMainAppFrame.Info"), Messages2.getBundle().getString("TMainAppFrame.Platnosci_dla_paragonu_nr") +
				  paragonNr + Messages2.getBundle().getString("TMainAppFrame.Zostaly_poprawnie_zmienione"));

			if (item.getInvoice() != null)
			{
				if (askQuestion(Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura"),
							   Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura")
							   + ": " + item.getInvoice().getNumber()
							   + ". \n "
							   + Messages2.getBundle().getString("TVEReceiptRefund.Czy_chcesz_poprawic_forme_platnosci_na_fakturze")) == DialogResult.YES)
				{
					openInvoiceDocument(item.getInvoice().getDocumentId(), this, false, true);
				}
			}
		}
	}

	@Override
	public void changePayment(final Integer id, boolean lastSold)
	{
		int paragonNr = -1;

		PosCache posCache = PosCacheFactory.getCache();

		try
		{

			int cashdeskNr = posCache.getCashDeskNumber(MainApplication.getDatabase().getCashDesk());

			ChangeSet openDayData = ChangeSetFactory.now();
			ChangeSet additionalData = null;
			ChangeSet data30dni = ChangeSetFactory.now();
			try
			{
				ChangeSet dayStart = ChangeSetFactory.of(
					openDayData.getYear(),
					openDayData.getMonth(),
					openDayData.getDay(),
					0,
					0,
					1
					);
				// The cutoff for changing a payment is the later of today at 00:00:01 and the last
				// daily report of this cash desk. A report at 08:00 today gives 08:00, and a
				// report from yesterday gives today 00:00:01. If the report date cannot be read,
				// the cutoff stays at the current moment.
				additionalData = ArrayUtil.getDatabase().getDocuments().getLastReportDate(cashdeskNr);
				data30dni = dayStart;
				if (additionalData != null && additionalData.compareTo(dayStart) > 0)
				{
					data30dni = additionalData;
				}
			} catch (ConfigException ce)
			{
			} catch (DataAccessException dae)
			{
			}

			ReceiptItem paragon = null;
			// A null id means the receipt is picked through the invoice selection dialog, which
			// needs the any-receipt permission.
			if (id == null)
			{
				if (!hasPermission(PosFunction.CHANGE_PAYMENT_ANY_RECEIPT,
					   Messages2.getBundle().getString("TMainAppFrame.Zmiana_platnosci_dla_dowolnego_paragonu_dla_dowolnego_paragonu")))
					return;

				Invoice invoice = selectInvoiceData(data30dni);
				if (invoice == null)
				{
					return;
				}
				paragon = invoice.getSourceReceipts().getFirst();

			} else
			{
				// The last sold receipt needs its own permission; any other receipt needs the
				// any-receipt permission.
				if (lastSold && !hasPermission(PosFunction.CHANGE_PAYMENT_LAST_RECEIPT,
								   Messages2.getBundle().getString("TMainAppFrame.Zmiana_platnosci_dla_ostatniego_paragonu")))
				{
					return;
				}
				if (!lastSold
					&& !hasPermission(PosFunction.CHANGE_PAYMENT_ANY_RECEIPT,
						  Messages2.getBundle().getString("TMainAppFrame.Zmiana_platnosci_dla_dowolnego_paragonu_dla_dowolnego_paragonu")))
				{
					return;
				}

				int paragonIndex = id.intValue();

				// The id is a receipt index, combined with this cash desk's number into a document
				// id.
				DocumentId docId = posCache.getDocumentId(cashdeskNr, paragonIndex);

				paragon = MainApplication.getDatabase().getDocuments().loadReceipt(docId,
													 Boolean.FALSE.booleanValue());

				ReceiptLine[] lines = paragon.getLines();
				for (int i = 0; i < lines.length; i++)
				{
					// Receipts paid through either of the two coupon services named below are
					// refused before any dialog opens. Other coupon payments pass.
					for (PaymentLine pl : lines[i].getPayments())
					{
						if (pl.getPaymentForm().getType() == PaymentType.COUPON)
						{
							if (pl.getPaymentForm().getServiceName().equalsIgnoreCase("PCLPointsPmtService"))
							{
								showErrorMessage("Nie można zmienić formy płatności",
										 "Nie można zmienić formy płatności dla paragonu który był płacony punktami serwisu PC-Loyalty.");
								return;
							}

							if (pl.getPaymentForm().getServiceName().equalsIgnoreCase("PCLCouponsPmtService"))
							{
								showErrorMessage("Nie można zmienić formy płatności",
										 "Nie można zmienić formy płatności dla paragonu który był płacony bonem z serwisu PC-Loyalty.");
								return;
							}
						}
						pl.getPaymentForm().getServiceName();
					}
				}
			}

			if (paragon == null)
				return;

			changePaymentForReceipt(paragon, posCache, data30dni);

		} catch (Exception de)
		{
			showErrorMessage(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Platnosci_dla_paragonu_nr") +
				  paragonNr + Messages2.getBundle().getString("TMainAppFrame.Nie_zostaly_zmienione"));
		}
	}

	/**
	 * Returns the invoice when the form data was saved or the basket dialog was accepted. Returns
	 * null when the config cannot be read or the dialog is cancelled.
	 */
	private Invoice selectInvoiceData(ChangeSet openDayData)
	{
		DataRecord config = null;
		try
		{
			config = MainApplication.getDatabase().getDocuments().getDocumentConfig(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException ce)
		{
			MainApplication.getLogger().log(Level.SEVERE, Messages2.getBundle().getString("TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu"));
			return null;
		}

		String[] commentTexts = readCommentTexts(config);
		boolean isDefined = false;

		try
		{
			if (config.hasField("CommentObligatory"))
			{
				isDefined = config.getBoolean("CommentObligatory");
			}
		} catch (MissingFieldException ex)
		{
		}

		Invoice receipt = ArrayUtil.createInvoice(commentTexts, isDefined);

		InvoiceFormModel invForm = new InvoiceFormModel(this, receipt);

		boolean printSystemNo = MainApplication.getParams().getBoolean("PrimaryFiscalPrinterParams", "PrintBarcodeSystemNo", false);

		CustomerDisplay cd = MainApplication.getCustomerDisplay();
		DatabaseMode dbm = MainApplication.getDatabase().getDatabaseMode();
		boolean offlineInvoice = AppConfig.getSettings().isOfflineInvoice();
		// & evaluates both sides, so the offline directory is read even when offline invoicing is
		// off. The status is true only when it is on and the directory is non-empty.
		boolean offlineInvoiceStatus = offlineInvoice
									   & (AppConfig.getSettings().getOfflineInvoiceDir()
										  .length() > 0);

		InvoiceSettingsDialog iis = new InvoiceSettingsDialog(this, invForm, MainApplication.getDatabase().getDocuments(), DialogButton.OK, DialogButton.CANCEL, printSystemNo, cd, dbm, Boolean.FALSE.booleanValue(),
															  AppConfig.getSettings().getInvoiceOption(),
															  offlineInvoice, offlineInvoiceStatus);

		showDialog(iis, true);
		// Read after the dialog closes and before the cancel check; a cancel returns null whatever
		// this holds.
		boolean saveFormData = invForm.isFormDataSaved();
		if (iis.isCancelled())
			return null;

		if (saveFormData)
		{
			return receipt;
		} else
		{
			InvoiceDialogModel invoiceModel = new InvoiceDialogModel(this, receipt);

			ArrayList list = ListUtil.loadBasketList("1", Boolean.FALSE.booleanValue(), null);
			ListContext basketListModel = ListUtil.createBasketContext(this, list, 1, Boolean.FALSE.booleanValue());
			SelectionModel selectedRows = new SelectionModel(list);
			// openDayData is the cutoff computed by changePayment, passed on to the invoice
			// dialog.
			showDialog(AppConfig.getWindowFactory().createInvoiceDialog(this, invoiceModel, openDayData, basketListModel, selectedRows), true);
			try
			{
				// The basket list is saved back under "1" whether or not the dialog was accepted.
				// A save failure is only printed and does not stop the method.
				ListUtil.saveBasketList(basketListModel, list, "1");
			} catch (ApplicationException e1)
			{
				e1.printStackTrace();
			}
			boolean accepted = invoiceModel.isAccepted();
			if (accepted)
			{
				return receipt;
			}
		}
		return null;
	}

	public void addReceiptsToInvoice(DocumentId customerid, ReceiptItem... paragony)
	{
		if (!hasDocumentPermission(DocumentFunction.INVOICE_FOR_RECEIPT,
			   Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu")))
			return;

		String title = "";
		int pozycji = 0;
		DataRecord config = null;

		try
		{
			config = MainApplication.getDatabase().getDocuments().getDocumentConfig(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException ce)
		{
			MainApplication.getLogger().log(Level.SEVERE, Messages2.getBundle().getString("TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu"));
			return;
		}

		String[] commentTexts = readCommentTexts(config);
		boolean isDefined = false;

		try
		{
			if (config.hasField("CommentObligatory"))
			{
				isDefined = config.getBoolean("CommentObligatory");
			}
		} catch (MissingFieldException ex)
		{
		}

		Invoice invoice = ArrayUtil.createInvoice(commentTexts, isDefined);

		// The new invoice is dated at the moment it is created.
		invoice.setDate(ChangeSetFactory.now());

		// Receipts that already have an invoice are skipped; the user is only offered a duplicate
		// of the existing one. Only receipts without an invoice are counted and added.
		for (ReceiptItem paragon : paragony)
		{
			if (paragon.getInvoice() != null)
			{
				InvoiceRef invoiceInfo = paragon.getInvoice();

				String st = Messages2.getBundle().getString("TVEInvoice.Do_tego_paragonu_juz_zostala_wystawiona_faktura");

				st += "\n " + paragon.getDescription();
				st += "\n " + paragon.getInvoice().getNumber();
				st += "\n " + Messages2.getBundle().getString("TMainAppFrame.Wydrukowac_duplikat");
				DialogResult result = askQuestion(Messages2.getBundle().getString("TMainAppFrame.Pytanie"), st);
				if (DialogResult.YES == result)
				{
					openInvoiceDocument(invoiceInfo.getDocumentId(), this, true, false);
				}
			} else
			{
				pozycji++;
				invoice.addReceipt(paragon);
				// Descriptions are joined with nothing between them.
				title += paragon.getDescription();
			}
		}

		// With no varargs, or only already invoiced receipts, no panel opens.
		if (pozycji > 0)
		{
			boolean b1 = MainApplication.getInvoiceSettings().isPrintEnabled();
			boolean b2 = MainApplication.getInvoiceSettings().isCopyEnabled();
			boolean b3 = MainApplication.getInvoiceSettings().isEditEnabled();

			InvoicePanel ip = new InvoicePanel(this, invoice, title, b1, b2, null, Boolean.FALSE.booleanValue(), b3, customerid);
			ip.setFromReceipts(true);
			showDialog(ip, true);
		}
	}

	public void transportOrderInvoice()
	{
		// No comment lines and no obligatory comment. The panel uses the default document id
		// instead of a customer id.
		Invoice receipt = ArrayUtil.createInvoice(new String[0], false);

		boolean b1 = MainApplication.getInvoiceSettings().isPrintEnabled();
		boolean b2 = MainApplication.getInvoiceSettings().isCopyEnabled();
		boolean b3 = MainApplication.getInvoiceSettings().isEditEnabled();

		InvoicePanel ip = new InvoicePanel(this, receipt, null, b1, b2, "Zlecenie Transportu", Boolean.FALSE.booleanValue(), b3, PosCacheFactory.getCache().getDefaultDocumentId());
		showDialog(ip, true);
	}
}
