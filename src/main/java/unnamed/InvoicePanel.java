/*
 * A Swing panel for issuing a VAT invoice against one or more fiscal receipts, or for reopening a
 * stored invoice to edit and reprint it. The constructor binds the invoice model and decides
 * between receipt mode and manual-items mode. attach then builds a three-column SpringLayout grid
 * and fills it from the invoice. The dialogs for receipts, client, payer, due days and
 * paid-in-cash amount all write into invoice2 and refresh the grid. The paymentForms array and the
 * formCombo selection share one index. saveInvoice issues a new invoice, warnCannotSave stores an
 * edited one, and finishInvoice prints one; each then closes the host view.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;
import pl.com.galnolix.pcpos7.application.main.AppMode;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Permission;
import pl.com.galnolix.pcpos7.application.main.Repositories;
import pl.com.galnolix.pos72db.DocumentKinds;
import pl.com.galnolix.pos72db.ProgramParameter;

class InvoicePanel extends AbstractInvoice implements ContentView {

	/**
	 * The invoice model that every handler reads and writes. The inherited invoice field is used
	 * separately as the host view: its content panel, refresh, updateLayout and close are called
	 * on it, and it is set to null after a save or print.
	 */
	protected Invoice invoice2;

	/**
	 * Holds one entry per combo row, so paymentForms[formCombo.getSelectedIndex()] is the selected
	 * form. It stays null until rebuildPaymentForms runs at the end of attach, so any method that
	 * indexes it must not run before attach.
	 */
	protected PaymentFormEntry paymentForms[] = null;

	/**
	 * Receipt mode is the default. The constructor clears it when a query is given for a new
	 * invoice. It chooses the button labels in attach and the branch taken in selectReceiptSource.
	 */
	private boolean fromReceipt = true;
	
	/**
	 * Set from the receipt selection listener in selectReceiptSource. It forces a fresh options
	 * dialog and is reset to false just before that dialog is shown.
	 */
	boolean reprintRequired = false;

	/**
	 * Cached across calls to selectReceiptSource, so the options the operator chose last time are
	 * kept unless a new receipt is picked.
	 */
	private InvoiceOptionsDialog invoiceOptions = null;

	// true po wykonaniu zatwierdzenia faktury
	private boolean accepted = false;

	int lastSelectedIndex = -1;

	// numerator faktur
	InvoiceNumbering numbering = null;

	/**
	 * Taken from the numbering in attach. It supplies getOfferedComments and decides whether the
	 * comment button gets an action, so it is null before attach.
	 */
	PendingItems pendingItems = null;

	// oznacza wymaganosc wprowadzenia komentarza przy wystawieniu faktury
	private boolean commentRequired = false;

	/**
	 * Copied from the isDuplicate argument. The duplicate flag that is actually saved and printed
	 * comes from optionCheckBox in warnCannotSave and finishInvoice.
	 */
	boolean duplicatePrint = false;

	// jesli true to nie jest pokazywane okno wyboru klienta
	private boolean skipPrompt = false;

	// set by setHasUser when an invoice is shown again for reprinting
	private boolean loaded = false;

	/**
	 * Copies the numbering and the comment-required flag from the invoice. It then picks the
	 * client to preload: the stored invoice's client when loaded is true, otherwise
	 * fiscalReceiptID when that is non-empty.
	 */
	InvoicePanel(ButtonFactory buttonFactory, Invoice invoice, String query,
			boolean configFuel, boolean isNumberingRequired, String itemsToAutopayment, boolean loaded,
			boolean isDuplicate, DocumentId fiscalReceiptID) {
		super(buttonFactory, configFuel, isNumberingRequired, loaded, itemsToAutopayment);
		
		invoice2 = invoice;
		numbering = invoice2.getNumbering();
		commentRequired = invoice2.isCommentRequired();
		duplicatePrint = isDuplicate;

		// A query for a new invoice switches to manual-items mode. The query text becomes the
		// header text, and the invoice is refreshed and prepared before any UI exists.
		if (query != null && !loaded) {
			fromReceipt = false;
			text = query;
			invoice2.refresh();
			invoice2.prepare();
		}

		// The client id starts empty so that the isEmpty checks below can tell whether any id was
		// found.
		DocumentId clientId = PosCacheFactory.getInstance().emptyId();

		if (loaded) {
			clientId = invoice2.getClientId();
			pendingText = invoice2.getComment();

		} else {
			// For a new invoice the fiscal receipt id, when present, is used directly as the
			// client id to load.
			if (!fiscalReceiptID.isEmpty()) {
				clientId = fiscalReceiptID;
			}
		}
		// Jeśli ustawiono odbiorcę to wczytaj danego odbiorcę
		if (!clientId.isEmpty() && !fiscalReceiptID.isEmpty()) {
			// This runs only when both the chosen client id and fiscalReceiptID are non-empty. If
			// loading throws, setCustomer is never reached and the invoice keeps the customer it
			// had; the error is only printed.
			try {
				invoice2.setCustomer(Repositories.clients().load(clientId));
			} catch (ApiException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The printReceipt argument is not used. Closing failures are printed and not reported to the
	 * operator.
	 */
	@Override
	public void closeInvoice(boolean printReceipt) {

		try {
			invoice2.close();
		} catch (InvoiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole grid on the host's content panel. The last four calls run in a fixed order.
	 * fillFromInvoice loads the stored values. rebuildPaymentForms creates the combo model that
	 * updatePaymentPanel and selectPaymentForm index into. updatePaymentPanel adds or removes the
	 * due-date and paid-in-cash rows. selectPaymentForm restores the invoice's form in the new
	 * model.
	 */
	@Override
	public void attach(ViewHost host) {
		super.attach(host);

		// In receipt mode this button opens receipt selection through SelectReceiptAction. In
		// manual mode it gets the item-editing label and is hidden further down, but it still
		// fills its grid cell.
		auxiliaryButton = buttonFactory.createButton(Icons.RECEIPT, iconPlacement);
		if (!fromReceipt) {
			auxiliaryButton.setText(Messages2.getBundle().getString("TVEInvoice.Edycja_pozycji"));
		} else {
			auxiliaryButton
					.setText(Messages2.getBundle()
							.getString(
									"TVEInvoice.Wybierz_paragon"));
		}

		auxiliaryButton.bindShortcut(editShortcut.getKeyCode(), container, editShortcut
				.getModifiers());

		auxiliaryButton.addActionListener(new SelectReceiptAction(this));

		// wybór wielu paragonów
		fuelInfoButton = buttonFactory.createButton(Icons.RECEIPT, iconPlacement);
		if (!fromReceipt) {
			fuelInfoButton.setText(Messages2.getBundle()
					.getString("TVEInvoice.Edycja_pozycji"));
			fuelInfoButton.setVisible(false);
		} else {
			fuelInfoButton.setText(Messages2.getBundle()
					.getString(
							"TVEInvoice.Wybor_wielu_paragonow"));
		}

		fuelInfoButton.addActionListener(new SelectReceiptsAction(this));

		// Opens the due-days number input. It uses the payer shortcut, not a shortcut of its own.
		extraButton = buttonFactory.createButton(Icons.VALUE, iconPlacement);
		extraButton.setText(Messages2.getBundle().getString("TVEInvoice.Ilosc_dni"));

		extraButton.bindShortcut(payerShortcut.getKeyCode(), container,
				payerShortcut.getModifiers());
		extraButton.addActionListener(new DueDaysAction(this));

		headerField.setText(text);
		addressArea.setText(invoice2.getClientDescription());
		detailsArea.setText(invoice2.getPayerDescription());

		JLabel receiptLabel = new JLabel(Messages2.getBundle()
				.getString("TVEInvoice.Paragon"));

		// Starts from the invoice's stored duplicate flag. It is only added to the grid in edit
		// mode, but warnCannotSave and finishInvoice always read it.
		optionCheckBox = new JCheckBox();
		optionCheckBox.setSelected(invoice2.isDuplicate());

		JLabel spacerLeft = new JLabel(" ");
		JLabel spacerRight = new JLabel(" ");

		// Each small panel is a 3x1 SpringLayout column: a blank label, the real component and
		// another blank label. This puts vertical padding around the component inside its grid
		// cell.
		JPanel receiptPanel = new JPanel(new SpringLayout());
		receiptPanel.add(spacerLeft);
		receiptPanel.add(headerField);
		receiptPanel.add(spacerRight);
		LayoutUtil.makeCompactGrid(receiptPanel, 3, 1, 0, 0, 0, 0);

		// A read-only display of the invoiced amount. It is filled here only when header text
		// exists and the amount is non-zero, and updateItemSummary overwrites it later.
		spareField = new JTextField(20);
		spareField.setText(""); //$NON-NLS-1$
		if (text != null) {
			if (invoice2.getInvoicedAmount().isNonZero()) {
				spareField.setText(invoice2.getInvoicedAmount().format("0.00"));
			}
		}
		spareField.setEditable(false);

		// kwota zfakturowana
		JPanel amountPanel = new JPanel(new SpringLayout());
		JLabel amountLeft = new JLabel(" ");
		JLabel amountRight = new JLabel(" ");
		amountPanel.add(amountLeft);
		amountPanel.add(spareField);
		amountPanel.add(amountRight);
		LayoutUtil.makeCompactGrid(amountPanel, 3, 1, 0, 0, 0, 0);

		// Rows are added as triples of label, value panel and button. For example, the second row
		// is receiptLabel, receiptPanel and auxiliaryButton, and the third row is the
		// invoiced-amount label, amountPanel and fuelInfoButton.
		auxiliaryPanel = new JPanel(new SpringLayout());
			auxiliaryPanel.add(new JLabel(" "));
			auxiliaryPanel.add(titleLabel);
			auxiliaryPanel.add(new JLabel(" "));
			auxiliaryPanel.add(receiptLabel);
			auxiliaryPanel.add(receiptPanel);
			auxiliaryPanel.add(auxiliaryButton);
			auxiliaryPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Kwota_zafakturowana")));
			auxiliaryPanel.add(amountPanel);
			auxiliaryPanel.add(fuelInfoButton);
			
			// Single-receipt mode hides the multi-receipt button. Otherwise it is made visible,
			// whichever mode set its label.
			if (MainApplication.isSingleReceiptMode()) {
				fuelInfoButton.setVisible(false);
			} else {
				fuelInfoButton.setVisible(true);
			}

			// Manual-items mode has no receipt to pick, so the receipt button is hidden. The cell
			// stays in the grid so the column count is unchanged.
			if (!fromReceipt) {
				auxiliaryButton.setVisible(false);
		}

		JScrollPane jScrollPane1 = new JScrollPane(addressArea);
		jScrollPane1.setBorder(null);

		// The client description sits in a borderless scroll pane, padded like the other value
		// cells.
		JPanel clientPanel = new JPanel(new SpringLayout());
			clientPanel.add(new JLabel(" "));
			clientPanel.add(jScrollPane1);
			clientPanel.add(new JLabel(" "));
		LayoutUtil.makeCompactGrid(clientPanel, 3, 1, 0, 0, 0, 0);

			auxiliaryPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Odbiorca"))); 
			auxiliaryPanel.add(clientPanel);							
			auxiliaryPanel.add(clientButton);

		JScrollPane jScrollPane2 = new JScrollPane(detailsArea);
		jScrollPane2.setBorder(null);

		JPanel payerPanel = new JPanel(new SpringLayout());
			payerPanel.add(new JLabel(" "));
			payerPanel.add(jScrollPane2);
			payerPanel.add(new JLabel(" "));
		LayoutUtil.makeCompactGrid(payerPanel, 3, 1, 0, 0, 0, 0);

			auxiliaryPanel.add(new JLabel("Płatnik"));
			auxiliaryPanel.add(payerPanel);
			auxiliaryPanel.add(payerSelectButton);

		extraLabel = new JLabel(Messages2.getBundle().getString(
				"TVEInvoice.Termin_platnosci"));

			JLabel doUntilLabel = new JLabel(Messages2.getBundle().getString(
					"TVEInvoice.Do_dnia")); 

			// One cell holds both due-date inputs: cashField on the left holds the number of days,
			// and payerField on the right holds the resulting due date.
			JPanel im = new JPanel(new BorderLayout());
			im.add(cashField, BorderLayout.WEST);
			im.add(doUntilLabel, BorderLayout.CENTER);
			im.add(payerField, BorderLayout.EAST);

			JLabel dueLeft = new JLabel(" ");
			JLabel dueRight = new JLabel(" ");

			extraPanel = new JPanel(new SpringLayout());
				extraPanel.add(dueLeft);
				extraPanel.add(im);
				extraPanel.add(dueRight);
			LayoutUtil.makeCompactGrid(extraPanel, 3, 1, 0, 0, 0, 0);

			// The due date starts at the issue date, which is the value for zero days.
			// fillFromInvoice or validateDueDays replace it later.
			payerField.setDate(invoice2.getIssueDate());
			// DueDaysFocusListener is given this panel, so the due date can be recomputed from the
			// days typed into cashField.
			cashField.addFocusListener(new DueDaysFocusListener(this));

		JLabel payFormLabel = new JLabel(Messages2.getBundle().getString("TVEInvoice.Forma_platnosci")); 

			JPanel payformPanel = new JPanel(new SpringLayout());
				payformPanel.add(dueLeft);
				payformPanel.add(formCombo);
				payformPanel.add(dueRight);
			LayoutUtil.makeCompactGrid(payformPanel, 3, 1, 0, 0, 0, 0);
			
			auxiliaryPanel.add(payFormLabel);
			auxiliaryPanel.add(payformPanel);
			auxiliaryPanel.add(paymentFormButton);
			
		// formPanel wraps zeroAmountField, the amount paid at the till. The same padding pattern
		// is used as for the other value cells.
		formPanel.add(new JLabel(" "));
		formPanel.add(zeroAmountField);
		formPanel.add(new JLabel(" "));
		LayoutUtil.makeCompactGrid(formPanel, 3, 1, 0, 0, 0, 0);

		// Opens the paid-in-cash amount input through PaidInCashAction, bound to the print
		// shortcut.
		spareButton = buttonFactory.createButton(Icons.VALUE, iconPlacement);
		spareButton.setText("Zapłacono w kasie"); //$NON-NLS-1$
		spareButton.bindShortcut(printShortcut.getKeyCode(), container, printShortcut.getModifiers());

		spareButton.addActionListener(new PaidInCashAction(this));
		// Changing the selected payment form goes through PaymentFormAction. That is where the
		// panel layout is expected to follow the new form.
		formCombo.addActionListener(new PaymentFormAction(this));
		
		JLabel commentlbl = new JLabel(Messages2.getBundle().getString("TVEDocDescriptions.Komentarz"));

		JPanel pn = new JPanel(new SpringLayout());
			pn.add(new JLabel(" "));
			pn.add(remarksField);
			pn.add(new JLabel(" "));
			LayoutUtil.makeCompactGrid(pn, 3, 1, 0, 0, 0, 0);
		
		//dodanie buttona komentarza
		pendingItems = numbering.getPendingItems();

		// The comment button only gets an action when the numbering offers pending comments or the
		// license has the invoice-for-receipt feature. Otherwise it is still placed in the grid,
		// but this code attaches no listener to it.
		if( pendingItems.count() > 0 || MainApplication.getLicense().hasFeature(
						DatabaseMode.InvoiceForReceipt)) {

			CommentChooser additionalNumber = new CommentChooser(this); 

			commentButton.addActionListener(new CommentAction(this, additionalNumber));

		}

		// The comment row is always present, whether or not the button above received an action.
		auxiliaryPanel.add(commentlbl);
		auxiliaryPanel.add(pn);
		auxiliaryPanel.add(commentButton);
		
		// auxiliaryField and extraField are hidden fillers that fill the first two columns of the print-only
		// row. The empty label fills the third column in edit-only mode.
		if (fuelEnabled
				|| (editMode)) {

			// dodaj opcje do listy pól
			auxiliaryField = new JTextField(""); 
			auxiliaryField.setVisible(false);
			extraField = new JTextField(""); 
			extraField.setVisible(false);

			// Each branch adds exactly three components. The two hidden text fields are fillers,
			// so the grid stays aligned. When neither fuelEnabled nor editMode is true, no row is
			// added here.
			if (fuelEnabled && editMode) {
				auxiliaryPanel.add(new JLabel(Messages2.getBundle()
						.getString("TVEInvoice.Wydruk_jako_duplikat"))); 
				auxiliaryPanel.add(optionCheckBox);
				auxiliaryPanel.add(payerButton);
			} else if (fuelEnabled) {
				auxiliaryPanel.add(auxiliaryField);
				auxiliaryPanel.add(extraField);
				auxiliaryPanel.add(payerButton);
			} else if (editMode) {
				auxiliaryPanel.add(new JLabel(Messages2.getBundle()
						.getString("TVEInvoice.Wydruk_jako_duplikat"))); 
				auxiliaryPanel.add(optionCheckBox);
				auxiliaryPanel.add(new JLabel("")); 
			}
		}
		// The due-date row and the paid-in-cash row are always added at first. updatePaymentPanel
		// then removes them for non-transfer forms, or re-adds them, which moves them to the end
		// of the container.
		auxiliaryPanel.add(extraLabel);
		auxiliaryPanel.add(extraPanel);
		auxiliaryPanel.add(extraButton);
		auxiliaryPanel.add(cashLabel);
		auxiliaryPanel.add(formPanel);
		auxiliaryPanel.add(spareButton);

		// auxiliaryPanel is a three-column grid, and its row count is the component count divided by 3.
		// Every row must therefore add exactly three components.
		LayoutUtil.makeCompactGrid(auxiliaryPanel, (auxiliaryPanel.getComponentCount() / 3), 3, 5, 5, 5, 5);

		// The grid fills the centre of the host's content panel, and the save and exit buttons sit
		// in a flow row at the bottom.
		invoice.getContentPanel().setLayout(new BorderLayout());
		invoice.getContentPanel().add(auxiliaryPanel, BorderLayout.CENTER);

		JPanel errPanel = new JPanel(new FlowLayout());
		errPanel.add(saveButton);
		errPanel.add(exitButton);

		invoice.getContentPanel().add(errPanel, BorderLayout.SOUTH);

		// Gives focus to the payment-form button first. onVisibilityChanged later moves focus to
		// the days field.
		paymentFormButton.requestFocusInWindow();
		joinKeyNavigation();

		// wypelnij pola w trybie edycji
		fillFromInvoice();

		// buduj liste metod płatności na podstawie płatności faktury
		rebuildPaymentForms();
		// aktualizuj panel w zaleznosci od wybranych form płatności
		updatePaymentPanel();
		// wybierz uprzednio zaznaczona form płatności
		selectPaymentForm();
	}

	/**
	 * Outside edit mode this only makes the two description areas read-only. In edit mode it
	 * copies the stored client, comment, item summary, due date and paid-in-cash amount into the
	 * fields. It then runs a chain of checks, and the first check that fails calls disableButtons
	 * and returns.
	 */
	protected void fillFromInvoice() {

		if (editMode) {
			addressArea.setText(invoice2.getClientDescription());
			remarksField.setText(invoice2.getComment());
			updateItemSummary();
			payerButton.setEnabled(true);

			// wyszarz edycje pozycji
			this.auxiliaryButton.setEnabled(false);
			// A stored invoice cannot change its receipts, so both receipt buttons are greyed out
			// while the comment stays editable.
			fuelInfoButton.setEnabled(false);
			remarksField.setEnabled(true);

			if (invoice2.getDueDate() != null) {
				payerField.setDate(ChangeSetFactory.copy(invoice2.getDueDate()));

				// Negative day counts are clamped to zero. For example, if daysBetween gives -3,
				// the days field shows 0 and the stored due date is still shown in payerField.
				int days = invoice2.getDueDate().daysBetween(invoice2.getIssueDate());

				if (days < 0)
					days = 0;
				cashField.setText(Integer.toString(days));
			}

			// The stored paid-in-cash amount is shown with two decimals, for example 120.5 becomes
			// "120.50".
			zeroAmountField.setText(invoice2.getPaidInCash().format("0.00")); //$NON-NLS-1$

			// wylacz odbiorce i platnika jesli uzytkownik nie ma do nich praw
			try {
				// SPR. czy kasjer edytuje wlasna fakture
				if (MainApplication.getContext().getOperator().getCashier().getId().compareTo(
						invoice2.getCashierId()) != 0) {
					// Only the cashier who issued the invoice keeps editing rights. A different
					// cashier id disables the buttons straight away.
					disableButtons();
					return;
				}
				// SPR. hasla kasjera
				DocumentId passwordID = MainApplication.getContext()
						.getOperator().getCashier().getPasswordId();
				// The invoice's password id must also match the logged-in cashier's password id.
				if (invoice2.getPassword().getId()
						.compareTo(passwordID) != 0) {
					disableButtons();
					return;
				}
				// SPR. czy faktura wystawiona dzisiaj
				int factor = invoice2.getIssueDate().daysBetween(ChangeSetFactory.now());
				if (factor != 0) {
					disableButtons();
					return;
				}

				// SPR. czy faktura jest po zamknieciu okresu
				String closedDate = MainApplication.getDatabase()
						.getParameters().getValue("_pcm",
								ProgramParameter.endOfCLosedPeriod
										.toString());

				// The closed-period end comes from the "_pcm" program parameters. An empty or
				// missing value skips this check.
				if (closedDate != null
						&& closedDate.length() > 0) {
					ChangeSet closedDateCS = ChangeSetFactory
							.parse(closedDate);
					factor = invoice2.getIssueDate().compareTo(
							closedDateCS);

					// An issue date on or before the closed-period end (compareTo gives 0 or less)
					// locks the invoice.
					if (factor <= 0) {
						disableButtons();
						return;
					}
				}

				// jesli nie ma praw to wylacz przyciski
				if (MainApplication.getRights()
						.check(Permission.RECIPIENT_EDIT) == AvailabilityState.UNAAVAILABLEE) {
					// Even for an editable invoice, the client and payer buttons are switched off
					// one by one when the matching permission is unavailable.
					clientButton.setEnabled(false);
				}

				if (MainApplication.getRights()
						.check(Permission.PAYER_CHANGE) == AvailabilityState.UNAAVAILABLEE) {
					payerSelectButton.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				disableButtons();
			}
		}

		addressArea.setEditable(false);
		detailsArea.setEditable(false);
	}

	/**
	 * Recomputes payerField as the issue date plus the days in cashField, using a copy so the
	 * invoice's issue date is not shifted. For example, 14 days from a given issue date gives a
	 * date 14 days later. Non-numeric text, including an empty field, is logged and leaves
	 * payerField as it was.
	 */
	final void saveDueDate() {
		try {
			ChangeSet dueDate = ChangeSetFactory
					.copy(invoice2.getIssueDate());
			dueDate.addDays(new Integer(cashField
					.getText()).intValue());
			payerField.setDate(dueDate);

		} catch (NumberFormatException nfe) {
			buttonFactory.getLogger().log(java.util.logging.Level.SEVERE,
					"Przepisz termin: " + nfe.getMessage(), nfe); //$NON-NLS-1$
		}
	}

	public void setSkipPrompt(boolean skipPrompt) {
		this.skipPrompt = skipPrompt;
	}

	public void setFromReceipts(boolean fromReceipt) {
		this.fromReceipt = fromReceipt;
	}

	/**
	 * The client prompt opens only for a new manual-items invoice with no client yet, when the
	 * prompt is not skipped and reason is true. In every case focus then goes to the days field.
	 */
	@Override
	public void onVisibilityChanged(boolean reason) {
		if (!fromReceipt && !editMode && !skipPrompt && reason) {			
			if (invoice2.getClientId().isEmpty()) {
				openClientDialog();
			}		
		}
		cashField.requestFocusInWindow();
	}

	/**
	 * Resets the shared keyboard, attaches it to this container and binds the close key to
	 * CloseAction. setActionsEnabled(true) calls this again after a failed save.
	 */
	@Override
	public void registerListeners() {

		MainApplication.getKeyboard().reset();
		MainApplication.getKeyboard().attach(container);

		container.registerAction(KeyBinding.CLOSE
				.getKeyCode(),
				new CloseAction(this));
	}

	/**
	 * In receipt mode this shows the receipt picker. If nothing was picked, and the app is not in
	 * PosAdmin mode, it falls back to item selection. In manual mode it goes straight to the
	 * options dialog. After either path it shows the options and discount dialogs when a receipt
	 * is set, then rebuilds the summary, the payment forms and the panel.
	 */
	final void selectReceiptSource(boolean useReceiptSource) {
		// true gdy edytowane sa pozycje bez wyboru paragonu
		boolean editingItems = false;
		if (fromReceipt) {
			ReceiptSelectionListener listener = new ReceiptSelectionListener( this);
			// The last two dialog arguments are codeEnabled and (codeEnabled & codePrefixSet). The
			// second one is true only when codes are enabled and the prefix is non-empty.
			boolean codeEnabled = AppConfig.getSettings().isCodeEnabled();
			boolean codePrefixSet = AppConfig.getSettings().getCodePrefix().length() > 0;
			ReceiptSelectionDialog receiptSource = new ReceiptSelectionDialog(buttonFactory,
					listener, MainApplication
							.getDatabase().getConnection(), fuelLoaded,
					clientFlag, MainApplication
							.getParams().getBoolean("PrimaryFiscalPrinterParams",
									"PrintBarcodeSystemNo",
									false), MainApplication
							.getAppMode(), MainApplication
							.getDatabase().getStoreType(),
					useReceiptSource, MainApplication.getKeypadMode(),
					codeEnabled, codeEnabled & codePrefixSet
					);
			buttonFactory.showDialog(
					receiptSource, true);

			// The listener reports whether the operator confirmed a receipt. That decides both the
			// payment-form restore and whether the options dialog is recreated.
			reprintRequired = listener.wasSelected();
			if (reprintRequired) {
				selectPaymentForm();
			}

			if (!reprintRequired
					&& MainApplication
							.getAppMode() != AppMode.PosAdmin) {
				// Column layout "1" is loaded for the item selection preview and saved back after
				// the dialog, so changes the operator makes to the columns persist. A failed save
				// is only printed.
				ArrayList pColumns = ColumnConfig
						.load("1", false, null); //$NON-NLS-1$
				ColumnPreview prew = ColumnConfig.createPreview(
						buttonFactory, pColumns, 1, false);

				ColumnParams configParams = new ColumnParams(pColumns);

				ItemDistribution distribution = new ItemDistribution(
						DocumentKinds.DEFAULT);

				ItemContext printContext = new ItemContext(
						AppConfig.getSettings().getItemConfig(),
						MainApplication.isFuelStation(), !MainApplication
								.getLicense().isDemo());

				ContentView cv = AppConfig.getDialogs().createItemSelection(
						buttonFactory,
						new ItemSelectionListener(this), true, invoice2
								.getClient(), printContext,
						AppConfig.getDialogs().getDefaultMode(), prew, distribution,
						configParams, useReceiptSource);
				buttonFactory.showDialog(cv,	true);

				try {
					ColumnConfig.save(prew, pColumns, "1"); //$NON-NLS-1$
				} catch (ApplicationException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			// Manual mode skips both pickers and treats the call as item editing, so the options
			// dialog can still open below.
			editingItems = true;
		}

		// ------------------------------------------------------------------------
		// Wybierz opcje faktury
		// ------------------------------------------------------------------------

		// wybierz opcje faktury -- raz dla danej faktury
		if (invoice2.getReceiptSelection().getReceipt() != null
				&& (reprintRequired || editingItems)) {

			// A new dialog is built when none exists or a new receipt was just picked. Otherwise
			// the earlier dialog is shown again with its previous choices.
			if (invoiceOptions == null || reprintRequired) {
				invoiceOptions = new InvoiceOptionsDialog(
						buttonFactory, invoice2,
						clientFlag, fromReceipt);
			}

			// Cleared before showing, so a later call without a new receipt reuses the cached
			// dialog.
			reprintRequired = false;
			buttonFactory.showDialog(invoiceOptions,
					true);

			// ustaw tytul faktury na faktura gastronomiczna jesli wybrano opcje
			if (invoiceOptions.isGastronomic()) {
				titleLabel.setText(Messages2.getBundle().getString(
						"TVEInvoice.Faktura_gastronomiczna")); 
			} else {
				titleLabel.setText(Messages2.getBundle().getString(
						"TVEInvoice.Faktura_do_paragonu")); 
			}

			// jesli wybrano paragon to ustaw rabaty
			if (invoice2.getReceiptSelection().getReceipt() != null) {
				// When the invoice's discounts are locked, item discounts are left untouched.
				// Otherwise every item gets either the mode chosen in DiscountDialog or, when
				// discounts are skipped, fixed mode 2.
				if (!invoice2.isDiscountLocked()) {
					DiscountDialog discountDialog = null;

					// pomin dialog rabatow jesli wybrano opcje bez wyboru rabatow
					if (!invoiceOptions.skipDiscounts()) {
						discountDialog = new DiscountDialog(
								this, buttonFactory);

						buttonFactory.showDialog(
								discountDialog, true);
					}

					// Each item is set on its own. A failure on one item shows an error, and the
					// loop continues with the next item, so some items can end up discounted and
					// others not.
					for (int i = 0; i < invoice2.getItemCount(); i++) {
						try {
							if (!invoiceOptions.skipDiscounts()) {
								invoice2
										.setDiscount(i, discountDialog
												.getDiscountMode());
							} else {
								invoice2.setDiscount(i, 2);
							}

						} catch (InvoiceException e) {
							buttonFactory
									.showError(
											Messages2
													.getBundle()
													.getString(
															"TVEInvoice.Blad_przy_ustawianiu_rabatu"), //$NON-NLS-1$
											Messages2
													.getBundle()
													.getString(
															"TVEInvoice.Blad_przy_ustawianiu_rabatu_na_fakturze"), //$NON-NLS-1$
											e);
						} catch (ArithmeticException e) {
							buttonFactory
									.showError(
											Messages2
													.getBundle()
													.getString(
															"TVEInvoice.Blad_przy_ustawianiu_rabatu"), //$NON-NLS-1$
											Messages2
													.getBundle()
													.getString(
															"TVEInvoice.Blad_przy_ustawianiu_rabatu_na_fakturze"), //$NON-NLS-1$
											e);

							e.printStackTrace();
						} catch (ItemException e) {
							buttonFactory
									.showError(
											Messages2
													.getBundle()
													.getString(
															"TVEInvoice.Blad_przy_ustawianiu_rabatu"), //$NON-NLS-1$
											Messages2
													.getBundle()
													.getString(
															"TVEInvoice.Blad_przy_ustawianiu_rabatu_na_fakturze"), //$NON-NLS-1$
											e);

							e.printStackTrace();
						}
					}
				}
			} else {
				this.headerField.setText("");
			}

		}

		// These steps run after every path through the method, so the summary, the combo model and
		// the optional rows always match the invoice after receipt or item changes.
		invoice2.refresh();

		// odswiez liste pozycji
		updateItemSummary();

		// buduj liste metod płatności na podstawie płatności faktury
		rebuildPaymentForms();

		// aktualizuj panel w zaleznosci od wybranych form płatności
		updatePaymentPanel();
		invoice.refresh();
	}

	// wybor odbiorcy faktury
	@Override
	void openClientDialog() {
		// Tries three ways to find the client, in this order: by licence plate (only at fuel
		// stations with plate search on), then by NIP (when the database enables NIP search), then
		// the contractor dialog. The later steps run only while clientSelected is still false.
		boolean clientSelected = false;

		// spr. czy ustawiono szukanie klienta po numerze rejestracyjnym
		if (MainApplication.isFuelStation()) {
			if (AppConfig.getSettings().isLicensePlateSearch()) {
				// zapytaj o numer rejestracyjny

				InputDialog plateDialog = new InputDialog(buttonFactory,
						KeyBinding.CONFIRM, Icons.CONFIRM,
						KeyBinding.CANCEL, Icons.CANCEL,
						AppConfig.getTheme().getKeyboardStyle(), Messages2
								.getBundle()
								.getString(
										"TVEReceipt.Wprowadz_numer_rejestracyjny"), //$NON-NLS-1$
						"", "", MainApplication.getKeypadMode() //$NON-NLS-1$ //$NON-NLS-2$
				);
				buttonFactory.showDialog(plateDialog,
						true);

				try {
					if (plateDialog.isConfirmed()
							&& plateDialog.getText().trim()
									.length() > 0) {
						// The previous client id is passed to ContractorListener so the listener
						// can compare it with the client that is found.
						DocumentId oldClientID = null;
						if (invoice2.getClient().getRecord() != null) {
							oldClientID = invoice2
									.getClient().getRecord().getId();
						}

						// The plate is kept in the session under "CarLicensePlate" until the end
						// of this method. It is copied to the client's vehicle and then always
						// removed.
						buttonFactory.getSession().put(
								"CarLicensePlate", //$NON-NLS-1$
								plateDialog.getText());

						invoice2.getClient().findByLicensePlate(
								plateDialog.getText(),
								new ContractorListener(this,
										oldClientID), false);

						clientSelected = true;
					}

				} catch (ApiException apie) {
					// A plate that is not found is only logged, and a plate that was not selected
					// is ignored silently. Both leave clientSelected false, so the NIP step runs
					// next.
					if (apie.getCode() == ApiErrorCode.LICENSE_PLATE_NOT_FOUND) {
						MainApplication.getLogger().log(
								java.util.logging.Level.WARNING, apie.getDetails());
					} else if (apie.getCode() != ApiErrorCode.LICENSE_PLATE_NOT_SELECTED)
					{
						buttonFactory.showError(apie.getMessage(),
								apie.getMessage(), apie);
					}
				} catch (Exception e) {
					buttonFactory.showError(e.getMessage(),
							e.getMessage(), e);
				}
			}
		}

		// jesli odbiorca nie zostal wybrany po numerze rejestracyjnym, to
		// sprobuj po numerze NIP
		if (!clientSelected) {

			boolean pcmConfigured = false;
			// If the parameter cannot be read, NIP search counts as disabled.
			try {
				pcmConfigured = MainApplication.getDatabase().getParameters()
						.isNipSearchEnabled();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			if (pcmConfigured)
			{
				InputDialog nipDialog = new InputDialog(buttonFactory,
						KeyBinding.CONFIRM, Icons.CONFIRM,
						KeyBinding.CANCEL, Icons.CANCEL,
						AppConfig.getTheme().getKeyboardStyle(), "Wprowadź NIP",
						"", "", MainApplication.getKeypadMode() //$NON-NLS-1$ //$NON-NLS-2$
				);
				buttonFactory.showDialog(nipDialog, true);

				if (nipDialog.isConfirmed()
						&& nipDialog.getText().trim().length() > 0) {

					DocumentId oldClientID = null;
					if (invoice2.getClient().getRecord() != null) {
						oldClientID = invoice2.getClient().getRecord()
								.getId();
					}
					String valueNIP = nipDialog.getText();

					try {
						invoice2
								.getClient()
								.findByNip(valueNIP,
										new ContractorListener(this,
												oldClientID), false);

						clientSelected = true;

					} catch (ApiException apie) {
						// nie znaleziono NIP-u to mozna utworzyc odbiorce

						if (apie.getCode() == ApiErrorCode.NIP_NOT_FOUND) {

							// When the NIP is unknown, the operator may create a contractor with
							// that NIP, and the result decides whether the dialog fallback is
							// skipped. Any other API error is swallowed, and the fallback dialog
							// opens.
							clientSelected = AppConfig
									.getDialogs().createContractor(
											buttonFactory,
											invoice2.getClient(),
											valueNIP);

						}
					}
				}

			}
		}

		// jesli odbiorca nadal nie zostal wybrany to pokaz okno wyboru
		if (!clientSelected) {
			ContentView cv = AppConfig.getDialogs().createContractorDialog(
					buttonFactory,
					invoice2.getClient(), false,
					AppConfig.getDialogs().getDefaultMode());
			buttonFactory.showDialog(cv,	true);

			// After the fallback dialog, a client counts as selected whatever the operator did
			// there. The description and due days below are refreshed in every case.
			clientSelected = true;
		}

		invoice.refresh();

		// When the options say the payer comes from the client, and a client id exists, the payer
		// is overwritten with the client's data.
		if (invoice2.getOptions()
				.isPayerFromClient()
				&& !invoice2.getClientId().isEmpty()) {
			invoice2.copyClientToPayer(); // ustaw dane platnika domyslnie
			// na podstawie wybranego odbiorcy
			detailsArea.setText(invoice2.getPayer().getDescription());

		}

		if (clientSelected) {
			addressArea.setText(invoice2.getClient().getDescription());
			// The zero-days setting applies only when the selected form is CASH or CARD. The days
			// field is then set to "0". Otherwise it uses the client's payment days, for example
			// 14.
			if (AppConfig.getSettings().isZeroDaysForCashAndCard() &&
					(paymentForms[formCombo.getSelectedIndex()].kind == PaymentKind.CASH || paymentForms[formCombo
							.getSelectedIndex()].kind == PaymentKind.CARD)) {
				cashField.setText("0"); //$NON-NLS-1$
			} else {
				cashField.setText(Integer.toString(invoice2.getClient().getPaymentDays()));
			}
			validateDueDays();

		}

		if (MainApplication.isFuelStation()) {
			if (!invoice2.getClient().isEmpty()) {

				// jesli podano numer rejestracyjny to zapisz go u odbiorcy
				if (buttonFactory.getSession().get("CarLicensePlate") != null && buttonFactory.getSession().get(
						"CarLicensePlate").length() > 0) {
					invoice2
							.getClient()
							.getVehicle()
							.setLicensePlate(
									buttonFactory.getSession().get(
											"CarLicensePlate"));
				}

				// Waits 200 ms on the calling thread and then queues ClientSelectedTask on the
				// event thread. An interrupt during the wait is ignored.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {

				}

				EventQueue.invokeLater(new ClientSelectedTask(this));
			}
		}

		buttonFactory.getSession().remove("CarLicensePlate");

	}

	// obsługa przycisku edycji informacji na temat klienta
	@Override
	void editClient() {
		if (AppConfig
				.getController()
				.checkRight(
						Permission.RECIPIENT_EDIT,
						Messages2
								.getBundle()
								.getString(
										"TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
			try {
				DocumentId clientID = invoice2.getClient().getRecord()
						.getId();

				ContentView cv = AppConfig.getDialogs().createContractorDialog(
						buttonFactory,
						invoice2.getClient(), false,
						AppConfig.getDialogs().getDefaultMode());
				buttonFactory.showDialog(cv,	true);

				addressArea.setText(invoice2.getClient().getDescription());

				if (AppConfig.getSettings().isZeroDaysForCashAndCard() &&
						(paymentForms[formCombo.getSelectedIndex()].kind == PaymentKind.CASH || paymentForms[formCombo
								.getSelectedIndex()].kind == PaymentKind.CARD)) {
					cashField.setText("0"); //$NON-NLS-1$
				} else {
					cashField.setText(Integer.toString(invoice2.getClient().getPaymentDays()));
				}
				if (clientID.compareTo(invoice2.getClient().getRecord().getId()) != 0) {
					clientSet = true;
				}

				validateDueDays();

			} catch (Exception e) {
				e.printStackTrace();
				buttonFactory.showError(Messages2.getBundle().getString(
						"TVEInvoice.Blad_podczas_edycji_danych_klienta"), 
						e.getLocalizedMessage());
			}
		}
	}

	// przycisk edycji danych platnika

	@Override
	void openPayerDialog() {

		// Tracks whether one of the lookup steps has already found a payer. It follows the same
		// plate, NIP and dialog order as client selection. In edit mode it first needs the
		// PAYER_CHANGE right, and the NIP step runs only when isOnline is true.
		boolean payerSelected = false;
		// jesli brak uprawnien w trybie edycji -- wyjdz
		if (editMode
				&& !AppConfig
						.getController()
						.checkRight(
								Permission.PAYER_CHANGE,
								Messages2
										.getBundle()
										.getString(
												"TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
			return;
		}

		// The payer id from before any lookup, used at the end to decide whether payerSet must be
		// raised.
		DocumentId oldPayerID = null;
		if (invoice2.getPayer().getRecord() != null) {
			oldPayerID = invoice2.getPayer().getRecord().getId();
		}

		// szukanie platnika po numerze rejestracyjnym
		if (MainApplication.isFuelStation() && AppConfig.getSettings().isLicensePlateSearch()) {

			InputDialog plateDialog = new InputDialog(buttonFactory,
					KeyBinding.CONFIRM, Icons.CONFIRM,
					KeyBinding.CANCEL, Icons.CANCEL,
					AppConfig.getTheme().getKeyboardStyle(), Messages2
							.getBundle()
							.getString(
									"TVEReceipt.Wprowadz_numer_rejestracyjny"), //$NON-NLS-1$
					"", "", MainApplication.getKeypadMode() //$NON-NLS-1$ //$NON-NLS-2$
			);

			buttonFactory.showDialog(plateDialog, true);

			try {
				if (plateDialog.isConfirmed()
						&& plateDialog.getText().trim().length() > 0) {
					DocumentId oldClientID = null;
					if (invoice2.getPayer().getRecord() != null) {
						oldClientID = invoice2.getPayer().getRecord()
								.getId();
					}
					
					buttonFactory.getSession().put(
					
							"CarLicensePlate", //$NON-NLS-1$
							plateDialog.getText());

					invoice2.getPayer().findByLicensePlate(
							plateDialog.getText(),
							new ContractorListener(this,
									oldClientID), false);
					payerSelected = true;
				}

			} catch (ApiException apie) {
				if (apie.getCode() == ApiErrorCode.LICENSE_PLATE_NOT_FOUND) {
					MainApplication.getLogger().log(
							java.util.logging.Level.WARNING, apie.getDetails());
				} else if (apie.getCode() != ApiErrorCode.LICENSE_PLATE_NOT_SELECTED)
				{
					buttonFactory.showError(apie.getMessage(),
							apie.getMessage(), apie);
				}
			} catch (Exception e) {
				buttonFactory.showError(e.getMessage(),
						e.getMessage(), e);

			}
		}

		// Pobierz NIP platnika
		if (!payerSelected
				&& isOnline()
		) {
			ContractorLookup invoiceDetails = invoice2.getPayer();
			InputDialog nipDialog = new InputDialog(buttonFactory,
					KeyBinding.CONFIRM, Icons.CONFIRM,
					KeyBinding.CANCEL, Icons.CANCEL,
					AppConfig.getTheme().getKeyboardStyle(), "Wprowadź NIP",
					"", "", MainApplication.getKeypadMode() //$NON-NLS-1$ //$NON-NLS-2$
			);
			buttonFactory.showDialog(nipDialog, true);

			if (nipDialog.isConfirmed() && nipDialog.getText().trim().length() > 0) {
				DocumentId oldPayerID2 = null;
				if (invoiceDetails.getRecord() != null) {
					oldPayerID2 = invoiceDetails.getRecord().getId();
				}
				String valueNIP = nipDialog.getText();

				// spr. czy numer NIP jest poprawny, jesli nie to zapytaj
				CheckMode y = getStatus();
				// Validation runs only when the check mode is not NO and the validator marks the
				// number as applicable and invalid. In WARNING mode, answering NO leaves the
				// method. In any other mode an error is shown and the method leaves. Either way
				// the payer is not changed.
				if (valueNIP.length() > 0 && y != CheckMode.NO) {

					TaxIdCheckResult vatHelper = TaxIdValidator.check(valueNIP);
					if (vatHelper.applicable && !vatHelper.valid) {
						boolean saveWrongNIP = false;
						if (y == CheckMode.WARNING) {
							Answer dialogResponse = buttonFactory
									.ask("Błędny numer NIP",
													"Numer NIP jest nieprawdiłowy. Czy napewno chcesz kontynuować?");
							if (dialogResponse == Answer.NO) {
								saveWrongNIP = true;
							}
						} else {
							buttonFactory.showError("Numer NIP jest nieprawdiłowy",
									"Numer NIP jest nieprawdiłowy");

							saveWrongNIP = true;

						}

						if (saveWrongNIP) {
							return;
						}
					}
				}

				try {
					invoiceDetails.findByNip(valueNIP,
							new ContractorListener(this,
									oldPayerID2), false);
					payerSelected = true;
				} catch (ApiException apie) {
					apie.printStackTrace();
					// nie znaleziono NIP-u to mozna utworzyc platnika
					if (apie.getCode() == ApiErrorCode.NIP_NOT_FOUND) {
						// As for the client, an unknown NIP offers to create the payer. Other API
						// error codes are printed and fall through to the manual dialog.
						payerSelected = AppConfig
								.getDialogs().createContractor(
										buttonFactory,
										invoiceDetails, valueNIP);
					}
				}
			}
		}

		// jesli nie podano nipu to niech operator wybierze / utworzy jego ręcznie
		if (!payerSelected) {
			ContentView cv = AppConfig.getDialogs().createContractorDialog(
					buttonFactory,
					invoice2.getPayer(), false,
					AppConfig.getDialogs().getDefaultMode());

			buttonFactory.showDialog(cv,	true);
		}

		// odswiez gui
		detailsArea.setText(invoice2.getPayer().getDescription());

		DocumentId currentPayerID = null;
		if (invoice2.getPayer().getRecord() != null) {
			currentPayerID = invoice2.getPayer().getRecord().getId();
		}

		// payerSet is raised when a payer appears where there was none, or when the id changes.
		// Clearing the payer to none does not raise it.
		try {
			if (oldPayerID == null && currentPayerID != null) {
				payerSet = true;
			} else if (oldPayerID != null
					&& currentPayerID != null
					&& oldPayerID
							.compareTo(currentPayerID) != 0) {
				payerSet = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		invoice.refresh();

		// Removes the plate stored by the plate step, so a later lookup does not reuse it.
		buttonFactory.getSession().remove("CarLicensePlate");
	}

	// przycisk edycji kwty zapłaconej w kasie
	public void editPaidInCash() {
		// Opens a number input preset from the current paid-in-cash text. DecimalFieldUpdater,
		// built on this panel, receives the entered value.
		DecimalFieldUpdater listener = new DecimalFieldUpdater(this);

		AppConfig
				.getDialogs()
				.showNumberInput(
						buttonFactory,
						"",
						Messages2
								.getBundle()
								.getString(
										"TVEInvoice.Zaplacono_w_kasie"),
						Amount.parse(zeroAmountField
								.getText()), listener, 2, 5,
						false, false, false, true, true);
		invoice.refresh();
	}

	// przycisk edycji ilosci dni

	public void editDueDays() {
		boolean daysLimit = false;

		ZeroFieldUpdater listener = new ZeroFieldUpdater(this);

		// Repeats the input until the days field holds 999 or less. For example, entering 1200
		// shows the limit error and reopens the input, and entering 30 ends the loop.
		while (!daysLimit) {
			AppConfig
					.getDialogs()
					.showNumberInput(
							buttonFactory,
							"",
							Messages2
									.getBundle()
									.getString(
											"TVEInvoice.Termin_platnosci_ilosc_dni"),
							Amount.parse(cashField
									.getText()), listener, 0,
							5, false, false, false,
							true, true);
			if (new Integer(cashField.getText()).intValue() <= 999) {
				daysLimit = true;
			} else {
				buttonFactory
						.showError(Messages2
								.getBundle()
								.getString(
										"TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"),
								Messages2
										.getBundle()
										.getString(
												"TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999"));

			}
		}
		validateDueDays();
		invoice.refresh();
	}

	// sprawdz czy wpisano wartosc mniejsza od 999
	// i ustaw w payerField
	private void validateDueDays() {
		try {
			if (new Integer(cashField.getText()).intValue() > 999) {
				cashField.setText("0"); //$NON-NLS-1$
				buttonFactory
						.showError(Messages2
								.getBundle()
								.getString(
										"TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"),
								Messages2
										.getBundle()
										.getString(
												"TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999"));
			}

			ChangeSet payerPayFormCS = ChangeSetFactory
					.copy(invoice2.getIssueDate());

			payerPayFormCS.addDays(new Integer(cashField
					.getText()).intValue());

			payerField.setDate(payerPayFormCS);
		} catch (NumberFormatException e) {

		}
	}

	@Override
	public boolean isReadOnly() {

		return false;
	}

	@Override
	public Component getContent() {

		return null;
	}

	@Override
	void showFuelInfo() {

		// These five vehicle values are saved before the dialog, so that afterwards the code can
		// tell which ones the operator changed.
		String vehicleLicensePlate = invoice2.getVehicle().getLicensePlate();
		String vehicleModel = invoice2.getVehicle().getModel().getName();
		String vehicleVIN = invoice2.getVehicle().getVin();
		String vehicleMileage = invoice2.getVehicle().getMileage();
		String vehicleEngineLabel = invoice2.getVehicle().getEngine();

		VehicleDialog fuelDialog = AppConfig
				.getDialogs().createVehicleDialog(buttonFactory,
						invoice2.getVehicle());
		buttonFactory.showDialog(fuelDialog,	true);

		addressArea.setText(invoice2.getClient().getDescription());
		// The same zero-days rule as in client selection, reapplied because the vehicle dialog may
		// have changed the client.
		if (AppConfig.getSettings().isZeroDaysForCashAndCard() &&
				(paymentForms[formCombo.getSelectedIndex()].kind == PaymentKind.CASH || paymentForms[formCombo
						.getSelectedIndex()].kind == PaymentKind.CARD)) {
			cashField.setText("0"); //$NON-NLS-1$
		} else {
			cashField.setText(Integer.toString(invoice2.getClient().getPaymentDays()));
		}

		validateDueDays();

		invoice.refresh();

		// jesli zmieniono informacje o pojezdzie to zapisz to

		if (editMode && fuelDialog.isConfirmed()) {
			try {
				if (!vehicleVIN.equals(invoice2.getVehicle().getVin())) {
					try {
						EditableDocument erpaInvoice = InvoiceTools
								.openDocument(Repositories.clients()
										.load(invoice2.getClientId()),
										Repositories.clients(),
										Repositories.documents());

						erpaInvoice.getVehicle().setVin(
								invoice2.getVehicle().getVin());

						erpaInvoice.save();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (!vehicleLicensePlate.equals(invoice2.getVehicle()
						.getLicensePlate()))
					formSet = true;

				if (!vehicleModel.equals(invoice2.getVehicle().getModel()
						.getName()))
					formSet = true;

				if (!vehicleVIN.equals(invoice2.getVehicle().getVin()))
					formSet = true;

				if (!vehicleMileage.equals(invoice2.getVehicle().getMileage()))
					formSet = true;

				if (!vehicleEngineLabel.equals(invoice2.getVehicle()
						.getEngine()))
					formSet = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Selects the first combo entry whose kind equals the invoice's payment form. When no entry
	 * matches, or the form is null, the current selection stays.
	 */
	private void selectPaymentForm() {
		if (invoice2.getPaymentForm() != null) {
			for (int i = 0; i < paymentForms.length; i++) {
				if (paymentForms[i].kind == invoice2.getPaymentForm()) {
					formCombo.setSelectedIndex(i);
					return;
				}

			}
		}
	}

	/**
	 * Builds a comma-separated list of receipt numbers. The header is cleared first, so
	 * headerField.getText() adds nothing inside the loop. For example, items from receipts 12 and
	 * 15 give "12,15". An item that fails to load is skipped, but the comma for it has already
	 * been added.
	 */
	final void updateItemSummary() {
		headerField.setText(""); //$NON-NLS-1$
		boolean removeParen = true;
		String itemsSummary = ""; //$NON-NLS-1$

		for (int i = 0; i < invoice2.getItemCount(); i++) {
			try {
				if (removeParen) {
					removeParen = false;
				} else {
					itemsSummary += ","; //$NON-NLS-1$
				}
				itemsSummary += headerField.getText()
						+ invoice2.getItem(i).getReceiptNumber();
			} catch (ItemException e) {
				e.printStackTrace();
			}
		}

		headerField.setText(itemsSummary);
		spareField.setText(invoice2.getInvoicedAmount().format(
				"0.00")); //$NON-NLS-1$
	}

	/**
	 * true re-enables save and exit and re-registers the key bindings. false disables both buttons
	 * and refreshes the main window.
	 */
	private void setActionsEnabled(boolean state) {
		exitButton.setEnabled(state);
		saveButton.setEnabled(state);

		if (state) {
			registerListeners();
		} else {
			refreshMainWindow();
		}
	}

	@Override
	void prepareSave() {
	}

	// wystawienie faktury do paragonu
	@Override
	public synchronized void saveInvoice() {
		if (accepted) {
			buttonFactory.getLogger().log(
					java.util.logging.Level.INFO,
					"InvoiceToReceipt, was execute accept");
			return;
		}
		try {
			if (!isValid()) {
				buttonFactory.getLogger().log(
						java.util.logging.Level.INFO,
						"InvoiceToReceipt, exit after isInvalid");
				return;
			}

			// zapisz komentarz do faktury w numeratorze i fakturze
			numbering.setComment(pendingText);

			invoice2.refresh();

			// The payment form and the recomputed due date are set before the checks below, which
			// read them.
			invoice2
					.setPaymentForm(paymentForms[formCombo.getSelectedIndex()].kind);
			saveDueDate();

			// Receipt mode needs a selected receipt and an explicit yes to the confirmation that
			// shows the receipt number.
			if (fromReceipt) {
				if (invoice2.getReceiptSelection().getReceipt() == null) {
					buttonFactory
							.showError(Messages2
									.getBundle()
									.getString(
											"TVEInvoice.Nie_zostal_wybrany_paragon"), //$NON-NLS-1$
									Messages2
											.getBundle()
											.getString(
													"TVEInvoice.Nie_zostal_wybrany_paragon_dla_ktorego_ma_byc_wystawiona_faktura")); //$NON-NLS-1$
					setActionsEnabled(true);
					return;
				}

				String message = Messages2
						.getBundle()
						.getString(
								"TVEInvoice.Czy_wystawic_fakture_VAT_do_paragonu_o_numerze_systemowym") + invoice2.getReceiptNumber() + " ?"; //$NON-NLS-1$
				Answer selection;

				selection = buttonFactory
						.ask(
								"", message);

				if (selection == Answer.NO) {
					setActionsEnabled(true);
					return;
				}
			}

			// zapyta o operatora dla danego paragonu
			CashierUser o = AppConfig.getController().login(
					Messages2
							.getBundle()
							.getString(
									"TVEInvoice.Wystawianie_faktury_do_paragonu"), //$NON-NLS-1$
					100, true, false, false, true);

			try {

				// An empty days field already fails this parse and is handled by the
				// NumberFormatException handler below.
				if (new Integer(cashField.getText())
						.intValue() > 999) {
					buttonFactory
							.showError(Messages2
									.getBundle()
									.getString(
											"TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), //$NON-NLS-1$
									Messages2
											.getBundle()
											.getString(
													"TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999")); //$NON-NLS-1$
					setActionsEnabled(true);
					return;
				}

				// More than zero days uses the date in payerField. Zero days uses the issue date,
				// for example "0" makes the due date equal the issue date.
				if (cashField.getText().length() > 0
						&& new Integer(cashField
								.getText()).intValue() > 0) {
					invoice2.setDueDate(payerField.getDate());
				} else {
					// jesli nie podano ilosci dni to termin jest data wystawienia
					invoice2.setDueDate(invoice2.getIssueDate());
				}

			} catch (ChangeSetException ex) {
				buttonFactory.getLogger().log(
						java.util.logging.Level.SEVERE,
						"Blad przy okreslaniu ilosci dni: "
								+ ex.getMessage(), ex);
				ex.printStackTrace();
				buttonFactory
						.showError(Messages2
								.getBundle()
								.getString(
										"TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"),
								Messages2
										.getBundle()
										.getString(
												"TVEInvoice.Nie_mozna_zinterpretowac_wpisu_ilosci_dni"));
				setActionsEnabled(true);
				return;
			} catch (NumberFormatException e) {
				buttonFactory.getLogger().log(
						java.util.logging.Level.SEVERE,
						"Blad przy okreslaniu ilosci dni: "
								+ e.getMessage(), e);
				buttonFactory
						.showError(Messages2
								.getBundle()
								.getString(
										"TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"),
								Messages2
										.getBundle()
										.getString(
												"TVEInvoice.Nie_mozna_zinterpretowac_wpisu_ilosci_dni"));
				setActionsEnabled(true);
				return;
			}

			// ustaw numer faktury
			invoice2.setNumber(numbering.nextNumber());

			// przekaz podana kwote zaplaconej w kasie
			if (paymentForms[formCombo.getSelectedIndex()].kind == PaymentKind.MONEY_TRANSFER
					|| paymentForms[formCombo.getSelectedIndex()].kind == PaymentKind.OTHER) {
				invoice2.setPaidInCash(Amount.parse(zeroAmountField
						.getText().trim()));

			} else {
				invoice2.setPaidInCash(invoice2.getInvoicedAmount());

			}

			invoice2.save(o);

			// blokujemy przyciski
			setActionsEnabled(false);

			buttonFactory.showInfo(
					"",
					Messages2
							.getBundle()
							.getString(
									"TVEInvoice.Faktura_zostala_wystawiona_i_wydrukowana"));
			// After success the host view is closed and dropped, so calls that use the invoice
			// field no longer have a view.
			if (invoice != null) {
				invoice.close();
			}
			invoice = null;
			refreshMainWindow();

		} catch (Throwable e) {
			buttonFactory.getLogger().log(
					java.util.logging.Level.SEVERE,
					"Blad podczas wystawiania faktury: "
							+ e.getMessage(), e);
			buttonFactory
					.showError(Messages2
							.getBundle()
							.getString(
									"TVEInvoice.Blad_podczas_wystawiania_faktury"),
							Messages2
									.getBundle()
									.getString(
											"TVEInvoice.Blad_podczas_wystawiania_faktury")
									+ " "
									+ e.getMessage());
			if (invoice != null) {
				invoice.close();
			}
			invoice = null;
			refreshMainWindow();
		}
		accepted = true;
	}

	// zapis edytowanej faktury
	@Override
	void warnCannotSave() {

		if (accepted) {
			return;
		}

		try {
			if (!isValid()) {
				return;
			}
			// zapisz komentarz do faktury w numeratorze i fakturze
			numbering.setComment(pendingText);
			invoice2.refresh();

			invoice2
					.setPaymentForm(paymentForms[formCombo.getSelectedIndex()].kind);
			invoice2.setDuplicate(optionCheckBox.isSelected());

			// zapyta o operatora dla danego paragonu
			CashierUser o = AppConfig.getController().login(
					Messages2
							.getBundle()
							.getString(
									"TVEInvoice.Wystawianie_faktury_do_paragonu"), //$NON-NLS-1$
					100, true, false, false, true);

			// ustaw numer faktury: a stored invoice keeps its own number
			if (invoice2.getNumber() == null) {
				invoice2.setNumber(numbering.nextNumber());
			}

			// przekaz podana kwote zaplaconej w kasie
			if (isTransferPayment()) {
				invoice2.setPaidInCash(Amount.parse(zeroAmountField
						.getText().trim()));
			} else {
				invoice2.setPaidInCash(invoice2.getInvoicedAmount());
			}

			try {
				if (new Integer(cashField.getText())
						.intValue() > 999) {
					buttonFactory
							.showError(Messages2
									.getBundle()
									.getString(
											"TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), //$NON-NLS-1$
									Messages2
											.getBundle()
											.getString(
													"TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999")); //$NON-NLS-1$
					setActionsEnabled(true);
					return;
				}

				if (cashField.getText().length() > 0
						&& new Integer(cashField
								.getText()).intValue() > 0) {
					invoice2.setDueDate(payerField.getDate());
				} else {
					// jesli nie podano ilosci dni to termin jest data wystawienia
					invoice2.setDueDate(invoice2.getIssueDate());
				}

			} catch (ChangeSetException ex) {
				ex.printStackTrace();
				buttonFactory
						.showError(Messages2
								.getBundle()
								.getString(
										"TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), //$NON-NLS-1$
								Messages2
										.getBundle()
										.getString(
												"TVEInvoice.Nie_mozna_zinterpretowac_wpisu_ilosci_dni")); //$NON-NLS-1$
				setActionsEnabled(true);
				return;
			}

			invoice2.save(o);

			MainApplication.getLogger()
					.log(
							java.util.logging.Level.INFO,
							"Zapis faktury: nr="
									+ invoice2.getNumber());
			buttonFactory
					.showInfo("",
							Messages2
									.getBundle()
									.getString(
											"TVEInvoice.Faktura_zostala_wydrukowana"));
			if (invoice != null) {
				invoice.close();
			}
			invoice = null;
			refreshMainWindow();

		} catch (InvoiceException e) {
			buttonFactory.showError(Messages2.getBundle().getString(
							"TVEInvoice.Blad_podczas_wystawiania_faktury"),
					Messages2.getBundle().getString(
							"TVEInvoice.Blad_podczas_wystawiania_faktury"), e);
			if (invoice != null) {
				invoice.close();
			}
			invoice = null;
			refreshMainWindow();
		}
	}

	/**
	 * Checks, in order: a required comment, the paid-in-cash format, the cash amount range, at
	 * least one item, a client and a payer. The first failure shows its message and returns false.
	 * Every failure except the cash range check also re-enables the actions.
	 */
	private boolean isValid() {
		// jesli trzeba wprowadzic komentarz ale nie wprowadzono
		if (commentRequired
				&& pendingText.trim().length() == 0) {
			buttonFactory
					.showInfo(Messages2.getBundle().getString(
							"TVEInvoice.Blad"),
							Messages2
									.getBundle()
									.getString(
											"TVEInvoice.Komentarz_do_dokumentu_musi_byc_wybrany")); //$NON-NLS-1$
			setActionsEnabled(true);
			return false;
		}

		// The amount is parsed only to check its format, and the result is discarded.
		try {
			// jesli kwota zaplacona w kasie ma niepoprawny format
			Amount.parse(zeroAmountField.getText().trim());
		} catch (NumberFormatException e) {
			buttonFactory.showError(Messages2.getBundle().getString(
									"TVEInvoice.Blad_przy_okreslaniu_kowty_zaplaconej_w_kasie"), 
							Messages2.getBundle().getString(
									"TVEInvoice.Niepoprawny_format_kwoty")); 
			setActionsEnabled(true);
			return false;
		}

		if(!checkCashAmounts()) {
			return false;
		}

		// jesli na fakturze nie ma pozycji
		if (!invoice2.hasItems()) {
			buttonFactory.showError(Messages2.getBundle().getString(
							"TVEInvoice.Brak_towarow_na_fakturze"),
					Messages2.getBundle().getString(
							"TVEInvoice.Brak_towarow_na_fakturze"));
			setActionsEnabled(true);
			return false;
		}

		// Jesli nie ustawiono odbiorcy
		if (invoice2.getClient().isEmpty()) {
			buttonFactory.showError(Messages2.getBundle().getString(
									"TVEInvoice.Nie_zostal_wybrany_odbiorca"), //$NON-NLS-1$
									Messages2
											.getBundle()
											.getString(
													"TVEInvoice.Nie_zostal_wybrany_odbiorca_dla_ktorego_ma_byc_wystawiona_faktura")); //$NON-NLS-1$
			setActionsEnabled(true);
			return false;
		}

		// Jesli nie ustawiono platnika
		if (invoice2.getPayer().isEmpty()) {
			buttonFactory.showError("Nie został wybrany płatnik", "Nie został wybrany płatnik do którego ma zostać przypisana faktura");
			setActionsEnabled(true);
			return false;
		}

		return true;
	}

	/**
	 * Runs only for MONEY_TRANSFER or OTHER. The variable transfers sums payments of every other
	 * kind, and cash sums payments of those two kinds. For example, with 50 paid in another kind
	 * and 30 by transfer, the entered amount must lie between 50 and 80. Without any transfer or
	 * other payment, the check passes.
	 */
	private boolean checkCashAmounts() {
		PaymentKind paymentForm = paymentForms[formCombo.getSelectedIndex()].kind;

		if(paymentForm != PaymentKind.MONEY_TRANSFER
			&& paymentForm != PaymentKind.OTHER) {
				return true;
		}

		Payment [] amounts = invoice2.getPayments();
		CashbackAmount transfers = Amount.ZERO;
		CashbackAmount cash = Amount.ZERO;
		boolean gotOthers = false;
		for(Payment payment : amounts) {
			CashbackAmount amount = payment.getAmount();
			switch(payment.getType().getKind()) {
			case MONEY_TRANSFER:
			case OTHER:
				gotOthers = true;
				cash = cash.add(amount);
				break;
			default:
				transfers = transfers.add(amount);
			}
		}

		if(!gotOthers)
		{
			return true;
		}

		CashbackAmount entered = Amount.parse(zeroAmountField.getText());

		if(entered.compareTo(transfers) < 0) {
			buttonFactory.showError("Nieprawidłowa wartość w polu zapłacono w kasie", "Wartość pola zapłacono w kasie nie może być mniejsza od"
			 + " wartości wynikającej z sumy form płatności bez przelewów i formy inne.");
			return false;
		}
		if(entered.compareTo(transfers.add(cash)) > 0){
			buttonFactory.showError("Nieprawidłowa wartość w polu zapłacono w kasie", "Wartość pola zapłacono w kasie nie może być większa od"
			 + " wartości wynikającej z sumy wszystkich form płatności.");
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the operator's password id cannot be read. Callers must handle that null.
	 */
	static DocumentId getCurrentPassword() {
		DocumentId currentPasswordID = null;
		try {
			currentPasswordID = MainApplication
					.getContext().getOperator().getPasswordId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentPasswordID;
	}

	/**
	 * Builds one combo entry per payment on the invoice, so two payments of the same type give two
	 * entries. With no payments, it uses the first payment type the invoice offers. The combo and
	 * its button are enabled only when there are items and more than one payment.
	 */
	private void rebuildPaymentForms() {

		boolean distTransferAvailable = false;
		// stworz liste metod płatności w comboboxie
		Payment[] lastUsedInvoiceForms = invoice2
				.getPayments();

		if (lastUsedInvoiceForms.length > 0) {
			paymentForms = new PaymentFormEntry[lastUsedInvoiceForms.length];

			for (int i = 0; i < lastUsedInvoiceForms.length; i++) {
				paymentForms[i] = new PaymentFormEntry(
						this, lastUsedInvoiceForms[i].getType());
			}
			// wybor formy platnosci tylko przy wielu formach płatności
			if (lastUsedInvoiceForms.length > 1) {
				distTransferAvailable = true;
			}
		} else {
			// jeśli nie ma płatności to pierwsza dostepna forma
			paymentForms = new PaymentFormEntry[1];
			paymentForms[0] = new PaymentFormEntry(
					this,
					invoice2.getPaymentTypes()[0]);
		}

		// pozwol na wybór formy płatności
		if (invoice2.getItemCount() > 0
				&& (distTransferAvailable)) {
			formCombo.setEnabled(true);
			paymentFormButton.setEnabled(true);
		} else {
			formCombo.setEnabled(false);
			paymentFormButton.setEnabled(false);
		}

		String[] deskriptions = new String[paymentForms.length];

		for (int i = 0; i < paymentForms.length; i++) {

			deskriptions[i] = paymentForms[i].description;

		}
		// A new DefaultComboBoxModel built from a non-empty array selects its first element. After
		// a rebuild, index 0 is selected until selectPaymentForm runs.
		formCombo
				.setModel(new DefaultComboBoxModel<String>(deskriptions));
	}

	/**
	 * True for MONEY_TRANSFER and OTHER. These are the forms where the due date and the amount
	 * paid at the till must be entered.
	 */
	private boolean isTransferPayment() {
		PaymentKind selectedPayment = paymentForms[formCombo.getSelectedIndex()].kind;
		return (selectedPayment == PaymentKind.MONEY_TRANSFER
				|| selectedPayment == PaymentKind.OTHER);
	}

	// obsługa dialogu płatności -- update panelu
	final void updatePaymentPanel() {
		if (isTransferPayment()) {
			auxiliaryPanel.add(extraLabel);
			auxiliaryPanel.add(extraPanel);
			auxiliaryPanel.add(extraButton);
			auxiliaryPanel.add(cashLabel);
			auxiliaryPanel.add(formPanel);
			auxiliaryPanel.add(spareButton);
			// The amount is prefilled only while the field is still disabled, which means the
			// first time a transfer-like form is selected. Edit mode uses the stored amount. A new
			// invoice sums the payments that are not transfer or other, for example 50 in another
			// kind plus 30 by transfer gives "50.00".
			if (!zeroAmountField.isEnabled()) {

				Payment[] lastUsedInvoiceForms = invoice2
						.getPayments();
				CashbackAmount entered = Amount.ZERO;

				// przy edycji kwota zaplacono w kasie jest brana z faktury
				if (editMode) {
					entered = invoice2.getPaidInCash();
				} else {
					for (Payment payment : lastUsedInvoiceForms) {
						CashbackAmount amount = payment.getAmount();
						switch (payment.getType().getKind()) {
						case MONEY_TRANSFER:
						case OTHER:
							break;
						default:
							entered = entered.add(amount);
						}
					}
				}

				zeroAmountField
						.setText(entered.format("0.00")); //$NON-NLS-1$
			}
			spareButton.setEnabled(true);
			zeroAmountField.setEnabled(true);
			cashField.setEnabled(true);
		} else {
			auxiliaryPanel.remove(extraLabel);
			auxiliaryPanel.remove(extraPanel);
			auxiliaryPanel.remove(extraButton);
			auxiliaryPanel.remove(cashLabel);
			auxiliaryPanel.remove(formPanel);
			auxiliaryPanel.remove(spareButton);
			spareButton.setEnabled(false);
			zeroAmountField.setEnabled(false);
			cashField.setEnabled(false);
			cashField.setText("0"); //$NON-NLS-1$

			saveDueDate();
		}
		LayoutUtil.makeCompactGrid(auxiliaryPanel, (auxiliaryPanel.getComponentCount() / 3), 3, 5, 5, 5,
				5);

		// The host relayouts after the rows change, so the added or removed rows appear without
		// reopening the view.
		invoice.updateLayout(true);
		invoice.refresh();

	}

	/**
	 * Reprints under the invoice's existing number after an operator login. checkContractors
	 * produces the active flag passed to print, and the duplicate checkbox is applied first. On
	 * PrintException the error is only printed, and the view stays open.
	 */
	@Override
	void finishInvoice(boolean printDuplicate) {

		CashierUser o = AppConfig.getController().login(
				Messages2.getBundle().getString(
						"TVEInvoice.Wydruk_faktury"),
				100, true, false, false, true);
		try {
			boolean active = InvoiceTools.checkContractors(
					invoice2.getClient(), invoice2.getPayer(), buttonFactory);

			invoice2.setDuplicate(optionCheckBox.isSelected());

			invoice2.print(o, invoice2.getNumber(),
					active);

			if (invoice != null) {
				invoice.close();
			}
			invoice = null;
			refreshMainWindow();
		} catch (PrintException e) {
			e.printStackTrace();
		}
	}

	public void setHasUser(boolean printPending) {
		loaded = printPending;

	}

	/**
	 * Copies the pending comments in their stored order. It returns an empty array when there are
	 * none and needs attach to have set pendingItems.
	 */
	@Override
	String[] getOfferedComments() {
		String[] comments = new String[pendingItems.count()];
		for (int i = 0; i < comments.length; i++) {
			comments[i] = pendingItems.get(i);
		}
		return comments;
	}
}
