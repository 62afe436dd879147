package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Permission;
import pl.com.galnolix.pcpos7.application.main.ViewConstants;
import pl.com.galnolix.pcpos7.application.main.ViewMetrics;
import pl.com.galnolix.pos72db.DocumentKinds;

/**
 * Dialog that issues a VAT invoice for a receipt or as a standalone document, and reprints an
 * existing one. Only cash, card, credit and transfer forms are offered.
 */
public class VatInvoiceDialog extends AbstractInvoice implements ContentView {
   private boolean processed = false;
   int selectedRow = -1;
   NumberingSource descriptionSource = null;
   DescriptionList descriptionList = null;
   private boolean commentRequired = false;
   InvoiceModel invoice = null;
   private PaymentFormRegistry paymentFormRegistry = null;
   private String[] paymentFormNames = null;
   PaymentForm[] availablePaymentForms = null;
   private boolean invoiceIssued = false;
   ChangeCallback changeCallback = null;
   private DocumentId originalRecipientId = null;
   private String originalRecipientCode = null;

   /**
    * For an existing document the comment starts from the stored one.
    */
   public VatInvoiceDialog(ButtonFactory buttonFactory, InvoiceModel invoice, boolean extendedMode, String documentNumber, boolean existingDocument, String[] descriptions, boolean commentRequired, ChangeCallback changeCallback, DocumentId originalRecipientId, String originalRecipientCode, PaymentFormRegistry paymentFormRegistry) {
      super(buttonFactory, false, extendedMode, existingDocument, documentNumber);
      this.invoice = invoice;
      this.descriptionSource = new SelectableListModel(this, descriptions);
      this.commentRequired = commentRequired;
      this.changeCallback = changeCallback;
      this.originalRecipientId = originalRecipientId;
      this.originalRecipientCode = originalRecipientCode;
      this.paymentFormRegistry = paymentFormRegistry;
      if (existingDocument) {
         this.commentText = invoice.getComment();
      }

      // names and forms are filled in lockstep, so a combo box index names the same entry in
      // availablePaymentForms. selectPaymentMethod, prepareSave, saveInvoice and isMoneyTransfer
      // all rely on that.
      ArrayList names = new ArrayList();
      ArrayList forms = new ArrayList();

      try {
         Set allowedIds = invoice.getAllowedPaymentFormIds();

         // only cash, card, credit and transfer forms permitted for this invoice are offered
         for(int index = 0; index < paymentFormRegistry.getCount(); ++index) {
            PaymentForm form = paymentFormRegistry.getEntry(index).getPaymentForm();
            switch (form.getType()) {
               case CASH:
               case CARD:
               case CREDIT:
               case MONEY_TRANSFER:
                  int formNumber = PosCacheFactory.getInstance().getPaymentFormNumber(form.getId());
                  // An empty allowed set means no restriction. formNumber is boxed to Integer for
                  // contains, so the set only matches Integer values.
                  if (allowedIds.size() == 0 || allowedIds.contains(formNumber)) {
                     names.add(form.getName());
                     forms.add(form);
                  }
                  break;
               default:
                  break;
            }
         }
      } catch (Exception e) {
         // A failure here is only printed. Whatever forms were collected before it are still
         // offered.
         e.printStackTrace();
      }

      this.paymentFormNames = (String[])names.toArray(new String[names.size()]);
      this.availablePaymentForms = (PaymentForm[])forms.toArray(new PaymentForm[forms.size()]);
   }

   @Override
   public void closeInvoice(boolean forced) throws OperationCancelledException {
      try {
         // Without a receipt the invoice is standalone and is simply cancelled. With one, a
         // recipient picked in this dialog is undone so the receipt's discounts follow its
         // original customer again.
         if (this.invoice.getReceipt() != null) {
            boolean discountsReset = false;
            CustomerContext customerContext = this.invoice.getReceipt().getCustomerContext();
            DocumentId currentRecipientId = null;
            if (customerContext.getCustomer() != null) {
               currentRecipientId = customerContext.getCustomer().getId();
            }

            // Removing the recipient (current id null) counts as neither added nor replaced, so no
            // question is asked and no discounts are reset.
            boolean recipientAdded = this.originalRecipientId == null && currentRecipientId != null;
            if (recipientAdded) {
               Answer answer = ui.askQuestion("Uwaga", "Wyjście z tego okna spowoduje usunięcię wskazanego odbiorcę, a wraz z nim zostaną skasowane warunki udzielania rabatów. Czy potwierdzasz wyjście ? ");
               if (answer != Answer.YES) {
                  // This exception is rethrown below so the caller keeps the dialog open. Every
                  // other exception is only printed.
                  throw new OperationCancelledException("Użytkownik nie zrezygnował z zapisania paragonu jako faktury VAT");
               }

               MainApplication.getLogger().log(Level.WARNING, "Wyjście z okna faktury, bez zapisu dokumentu. Użytkownik potwierdził skasowanie warunków rabatowych w oparciu o wybranego kontrahenta, ");
            }

            boolean recipientReplaced = this.originalRecipientId != null && currentRecipientId != null && this.originalRecipientId.compareTo(currentRecipientId) != 0;
            if (recipientReplaced) {
               Answer answer = ui.askQuestion("Uwaga", "Po wyjściu z tego okna nastąpi próba przywrócenia rabatów dla odbiorcy sprzed wybrania faktury.Odzworowanie dokładnych rabatów dla pierwotnego odbiorcy może nie być możliwe. Czy potwierdzasz wyjście ? ");
               if (answer != Answer.YES) {
                  throw new OperationCancelledException("Użytkownik nie zrezygnował z zapisania paragonu jako faktury VAT");
               }

               MainApplication.getLogger().log(Level.WARNING, "Wyjście z okna faktury, bez zapisu dokumentu. Użytkownik potwierdza wyjście rabaty zostaną wycofane i następnie naliczone w oparciu o pierwotnego odbiorcę. ");
            }

            // The customer is cleared and discounts refreshed before the original is selected
            // again, so the dialog recipient's discounts are gone first.
            if (recipientAdded || recipientReplaced) {
               customerContext.setCustomerCode("");
               customerContext.clearCustomer();
               customerContext.refreshDiscounts(true, true);
               discountsReset = true;
            }

            // The original customer is only restored when one existed and its code is known. The
            // sale mode is set to JakParagon before it is selected.
            if (recipientReplaced && this.originalRecipientCode != null) {
               if (this.invoice.getReceipt() != null) {
                  this.invoice.getReceipt().setSaleMode(SaleMode.JakParagon);
               }

               customerContext.selectByCode(this.originalRecipientCode, null);
            }

            // The receipt is recalculated first, then the saved discount state is restored and
            // discounts are applied on the recalculated receipt.
            if (discountsReset) {
               this.invoice.getReceipt().recalculate();
               if (this.invoice.getReceipt().getDiscountManager() != null) {
                  DiscountState discountState = this.invoice.getReceipt().getDiscountState();
                  this.invoice.getReceipt().getDiscountManager().restoreState(discountState);
                  DiscountContext discountContext = new DiscountContext(this.invoice.getReceipt());
                  this.invoice.getReceipt().getDiscountManager().applyDiscounts(discountContext);
               }
            }

            // This runs for every receipt-backed close, even when nothing changed. There is no
            // null check here, unlike openClientDialog, so such a dialog needs a changeCallback.
            this.changeCallback.onChanged();
            customerContext.setLocked(false);
            this.invoice.restoreReceipt();
         } else {
            this.invoice.cancel();
         }
      } catch (OperationCancelledException e) {
         throw e;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void attachInvoice(ViewHost viewHost) {
      super.attachInvoice(viewHost);
      this.daysButton = ui.createButton(ViewMetrics.BUTTON, this.buttonStyle);
      this.daysButton.setText(Messages2.getBundle().getString("TVEInvoice.Ilosc_dni"));
      this.daysButton.bindKey(daysKey.getKeyCode(), keyHandler, daysKey.getModifiers());
      this.daysButton.addActionListener(new DaysButtonListener(this));
      this.documentNumberField.setText(this.documentNumber);
      if (this.invoice.getReceipt() != null && this.invoice.getReceipt().getCustomerContext() != null) {
         this.recipientArea.setText(this.invoice.getReceipt().getCustomerContext().getDisplayText());
      } else if (this.invoice.getRecipientData() != null) {
         this.recipientArea.setText(this.invoice.getRecipientData().getDescription());
      } else if (this.invoice.isStandalone() && this.invoice.getRecipient() != null) {
         this.recipientArea.setText(this.invoice.getRecipient().getName());
      }

      if (this.invoice.getPayerSelection() != null) {
         this.payerArea.setText(this.invoice.getPayerSelection().getSummary());
      } else if (this.invoice.getPayerData() != null) {
         this.payerArea.setText(this.invoice.getPayerData().getDescription());
      } else if (this.invoice.isStandalone() && this.invoice.getPayer() != null) {
         this.payerArea.setText(this.invoice.getPayer().getName());
      }

      this.duplicateCheckBox = new JCheckBox();
      this.duplicateCheckBox.setSelected(false);
      this.amountField = new JTextField(20);
      this.amountField.setText("");
      // The amount is shown only for a numbered document with a positive total; otherwise the
      // field stays blank.
      if (this.documentNumber != null && this.invoice.getTotal().isPositive()) {
         this.amountField.setText(this.invoice.getTotal().format("0.00"));
      }

      this.amountField.setEditable(false);
      JPanel amountPanel = new JPanel(new SpringLayout());
      amountPanel.add(new JLabel(" "));
      amountPanel.add(this.amountField);
      amountPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(amountPanel, 3, 1, 0, 0, 0, 0);
      this.mainPanel = new JPanel(new SpringLayout());
      this.mainPanel.add(new JLabel(" "));
      this.mainPanel.add(this.headerComponent);
      this.mainPanel.add(new JLabel(" "));
      this.mainPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Kwota_zafakturowana")));
      this.mainPanel.add(amountPanel);
      this.mainPanel.add(new JLabel(" "));
      JScrollPane recipientScroll = new JScrollPane(this.recipientArea);
      recipientScroll.setBorder(null);
      JPanel recipientPanel = new JPanel(new SpringLayout());
      recipientPanel.add(new JLabel(" "));
      recipientPanel.add(recipientScroll);
      recipientPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(recipientPanel, 3, 1, 0, 0, 0, 0);
      this.mainPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Odbiorca")));
      this.mainPanel.add(recipientPanel);
      this.mainPanel.add(this.recipientButton);
      JScrollPane payerScroll = new JScrollPane(this.payerArea);
      payerScroll.setBorder(null);
      JPanel payerPanel = new JPanel(new SpringLayout());
      payerPanel.add(new JLabel(" "));
      payerPanel.add(payerScroll);
      payerPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(payerPanel, 3, 1, 0, 0, 0, 0);
      this.mainPanel.add(new JLabel("Płatnik:"));
      this.mainPanel.add(payerPanel);
      this.mainPanel.add(this.payerButton);
      this.dueDateLabel = new JLabel(Messages2.getBundle().getString("TVEInvoice.Termin_platnosci"));
      JLabel untilLabel = new JLabel(Messages2.getBundle().getString("TVEInvoice.Do_dnia"));
      JPanel dueDateRow = new JPanel(new BorderLayout());
      dueDateRow.add(this.daysField, "West");
      dueDateRow.add(untilLabel, "Center");
      dueDateRow.add(this.dueDateField, "East");
      JLabel leftSpacer = new JLabel(" ");
      JLabel rightSpacer = new JLabel(" ");
      this.dueDatePanel = new JPanel(new SpringLayout());
      this.dueDatePanel.add(dueDateRow);
      this.dueDatePanel.add(new JLabel(""));
      this.dueDatePanel.add(rightSpacer);
      LayoutUtil.makeCompactGrid(this.dueDatePanel, 3, 1, 0, 0, 0, 0);
      this.daysField.setText(String.valueOf(this.invoice.getPaymentDays()));
      this.dueDateField.setDate(this.invoice.getSaleDate());
      this.daysField.addFocusListener(new DaysFocusListener(this));
      JLabel paymentFormLabel = new JLabel(Messages2.getBundle().getString("TVEInvoice.Forma_platnosci"));
      this.paymentFormCombo.setModel(new DefaultComboBoxModel(this.paymentFormNames));
      this.paymentFormCombo.addActionListener(new PaymentFormListener(this));
      JPanel paymentFormPanel = new JPanel(new SpringLayout());
      paymentFormPanel.add(leftSpacer);
      paymentFormPanel.add(this.paymentFormCombo);
      // rightSpacer was already added to dueDatePanel. Container.add takes it out of that panel,
      // so it ends up only here.
      paymentFormPanel.add(rightSpacer);
      LayoutUtil.makeCompactGrid(paymentFormPanel, 3, 1, 0, 0, 0, 0);
      this.mainPanel.add(paymentFormLabel);
      this.mainPanel.add(paymentFormPanel);
      this.mainPanel.add(this.paymentFormButton);
      this.paidAmountPanel.add(new JLabel(" "));
      this.paidAmountPanel.add(this.paidAmountField);
      this.paidAmountPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(this.paidAmountPanel, 3, 1, 0, 0, 0, 0);
      this.paidAtCashButton = ui.createButton(ViewMetrics.BUTTON, this.buttonStyle);
      this.paidAtCashButton.setText("Zapłacono w kasie");
      this.paidAtCashButton.bindKey(paidAtCashKey.getKeyCode(), keyHandler, paidAtCashKey.getModifiers());
      this.paidAtCashButton.addActionListener(new PaidAtCashListener(this));
      JLabel commentLabel = new JLabel(Messages2.getBundle().getString("TVEDocDescriptions.Komentarz"));
      JPanel commentPanel = new JPanel(new SpringLayout());
      commentPanel.add(new JLabel(" "));
      commentPanel.add(this.commentField);
      commentPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(commentPanel, 3, 1, 0, 0, 0, 0);
      this.descriptionList = this.descriptionSource.getList();
      // The comment button is wired only when descriptions exist or are required for FakturaVat;
      // otherwise pressing it does nothing.
      if (this.descriptionList.size() > 0 || MainApplication.getDescriptionRegistry().isRequiredFor(DocumentType.FakturaVat)) {
         CommentSelectionAction commentSelection = new CommentSelectionAction(this);
         this.commentButton.addActionListener(new CommentButtonListener(this, commentSelection));
      }

      this.mainPanel.add(commentLabel);
      this.mainPanel.add(commentPanel);
      this.mainPanel.add(this.commentButton);
      // Each branch still adds three components to keep the grid aligned. Extended-only uses two
      // hidden placeholder fields, and existing-only uses an empty label in the third column.
      if (this.extendedMode || this.existingDocument) {
         this.placeholderField = new JTextField("");
         this.placeholderField.setVisible(false);
         this.secondPlaceholderField = new JTextField("");
         this.secondPlaceholderField.setVisible(false);
         if (this.extendedMode && this.existingDocument) {
            this.mainPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Wydruk_jako_duplikat")));
            this.mainPanel.add(this.duplicateCheckBox);
            this.mainPanel.add(this.additionalDataButton);
         } else if (this.extendedMode) {
            this.mainPanel.add(this.placeholderField);
            this.mainPanel.add(this.secondPlaceholderField);
            this.mainPanel.add(this.additionalDataButton);
         } else if (this.existingDocument) {
            this.mainPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Wydruk_jako_duplikat")));
            this.mainPanel.add(this.duplicateCheckBox);
            this.mainPanel.add(new JLabel(""));
         }
      }

      // The due-date row stays last because updateTransferFields removes it and appends it again
      // at the end.
      this.mainPanel.add(this.dueDateLabel);
      this.mainPanel.add(this.dueDatePanel);
      this.mainPanel.add(this.daysButton);
      // Every row adds exactly three components, so the row count is the component total divided
      // by three. With the duplicate or extended row present there are 24 components and 8 rows,
      // without it 21 and 7. A row with fewer than three parts would shift every later cell.
      LayoutUtil.makeCompactGrid(this.mainPanel, this.mainPanel.getComponentCount() / 3, 3, 5, 5, 5, 5);
      this.host.getContentPanel().setLayout(new BorderLayout());
      this.host.getContentPanel().add(this.mainPanel, "Center");
      JPanel buttonPanel = new JPanel(new FlowLayout());
      buttonPanel.add(this.printButton);
      buttonPanel.add(this.closeButton);
      this.host.getContentPanel().add(buttonPanel, "South");
      // selectPaymentMethod runs before updateTransferFields because the latter reads the selected
      // form to decide whether the due-date row is shown. It also needs the finished mainPanel,
      // since it rebuilds the grid from the component count.
      this.selectPaymentMethod();
      this.updateFieldStates();
      this.updateTransferFields();
      this.paymentFormCombo.requestFocusInWindow();
   }

   /**
    * Selects the invoice's current form by id. If that form is not among the offered ones, the
    * combo keeps the DefaultComboBoxModel's initial choice, the first entry.
    */
   final void selectPaymentMethod() {
      if (this.invoice.getPaymentForm() != null) {
         try {
            for(int index = 0; index < this.availablePaymentForms.length; ++index) {
               if (this.availablePaymentForms[index].getId().compareTo(this.invoice.getPaymentForm().getId()) == 0) {
                  this.paymentFormCombo.setSelectedIndex(index);
                  break;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * For a standalone invoice, recipient and payer can only be picked while no recipient is set.
    * Days are never editable, and the payment form is fixed for an existing document.
    */
   protected void updateFieldStates() {
      if (this.invoice.isStandalone()) {
         boolean noRecipient = this.invoice.getRecipient() == null;
         this.recipientButton.setEnabled(noRecipient);
         this.payerButton.setEnabled(noRecipient);
         this.daysButton.setEnabled(false);
         this.daysField.setEnabled(false);
         if (this.existingDocument) {
            this.paymentFormButton.setEnabled(false);
            this.paymentFormCombo.setEnabled(false);
         } else {
            this.paymentFormButton.setEnabled(true);
            this.paymentFormCombo.setEnabled(true);
         }
      } else if (this.existingDocument) {
         this.commentField.setText(this.invoice.getComment());
         this.commentField.setEnabled(true);
         this.paymentFormButton.setEnabled(false);
         this.paymentFormCombo.setEnabled(false);
         this.daysField.setEnabled(false);
         this.daysButton.setEnabled(false);

         try {
            boolean payerEditable = true;
            if (MainApplication.getPermissionManager().getAvailability(Permission.PAYER_CHANGE) == AvailabilityState.UNAAVAILABLEE) {
               payerEditable = false;
            }

            this.payerButton.setEnabled(payerEditable);
            boolean recipientEditable = true;
            boolean paymentEditable = true;
            if (MainApplication.getPermissionManager().getAvailability(Permission.RECIPIENT_EDIT) == AvailabilityState.UNAAVAILABLEE) {
               recipientEditable = false;
               paymentEditable = false;
            } else if (this.invoice.getPaymentForm().getType() == PaymentType.CARD) {
               paymentEditable = this.isCardTerminalActive();
            }

            this.recipientButton.setEnabled(recipientEditable);
            this.additionalDataButton.setEnabled(recipientEditable);
            this.paymentFormButton.setEnabled(paymentEditable);
            this.paymentFormCombo.setEnabled(paymentEditable);
            this.daysButton.setEnabled(paymentEditable);
            this.daysField.setEnabled(paymentEditable);
            if (MainApplication.getPermissionManager().getAvailability(Permission.PAYER_CHANGE) == AvailabilityState.UNAAVAILABLEE) {
               this.payerButton.setEnabled(false);
            }

            // A non-editable invoice disables the buttons after the permission checks, overriding
            // them.
            if (!this.invoice.isEditable()) {
               this.disableButtons();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // The text areas are filled only from the lookups and are never typed into.
      this.recipientArea.setEditable(false);
      this.payerArea.setEditable(false);
   }

   // true when the service of the selected payment form is not active, so no terminal step is needed
   private boolean isCardTerminalActive() {
      try {
         String serviceName = this.invoice.getPaymentForm().getServiceName();
         if (MainApplication.getServiceManager().getServiceByName(serviceName).isActive()) {
            return false;
         } else {
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   @Override
   public void onShown(boolean visible) {
      // A new document with no recipient, or with an empty recipient id, opens the recipient
      // lookup as soon as the view is shown.
      if (!this.existingDocument && visible && (this.invoice.getRecipient() == null || this.invoice.getRecipient().getId().isEmpty())) {
         this.openClientDialog();
      }

      this.daysField.requestFocusInWindow();
   }

   @Override
   public void enableLookupButtons() {
      // All previous key registrations are dropped before this view's handler is registered, so
      // only its shortcuts stay active.
      MainApplication.getKeyboardManager().clear();
      MainApplication.getKeyboardManager().register(keyHandler);
      keyHandler.bind(ViewConstants.SHORTCUT.getCode(), new ShortcutAction(this));
   }

   @Override
   void openClientDialog() {
      // Without RECIPIENT_CHANGE permission the method does nothing.
      if (!AppConfig.getController().checkPermission(Permission.RECIPIENT_CHANGE, Messages2.getBundle().getString("TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
      }
      else {
         CustomerContext customerContext;
         if (this.invoice.isStandalone()) {
            customerContext = this.invoice.getRecipientContext();
         } else {
            customerContext = this.invoice.getReceipt().getCustomerContext();
         }

         DocumentId previousRecipientId = null;
         if (customerContext.getCustomer() != null) {
            previousRecipientId = customerContext.getCustomerId();
            // Asked only when a customer is already selected. Any answer but YES leaves everything
            // unchanged.
            Answer answer = ui.askQuestion("UWAGA", "Zmiana wybranego wcześniej ODBIORCY skutkować będzie usunięciem naliczonych dotychczas rabatów, a następnie naliczeniem ich na nowo, w oparciu o warunki ustalone dla wybieranego kontrahenta. Czy potwierdzasz zmianę odbiorcy ?");
            if (answer != Answer.YES) {
               return;
            }
         }

         // Lookup order is licence plate in station mode, then tax id when online and nothing was
         // found, then the recipient list. Each later step runs only if the earlier one selected
         // no one.
         boolean found = false;
         if (MainApplication.isStationMode() && AppConfig.getSettings().isLicensePlateLookupEnabled()) {
            TextInputDialog plateDialog = new TextInputDialog(ui, ViewConstants.PRIMARY, ViewMetrics.DIALOG_WIDTH, ViewConstants.SECONDARY, ViewMetrics.DIALOG_HEIGHT, AppConfig.getSettings().getKeyboardLayout(), Messages2.getBundle().getString("TVEReceipt.Wprowadz_numer_rejestracyjny"), "", "", AppConfig.getSettings().getInputFont());
            ui.showView(plateDialog, true);

            try {
               DocumentId currentId = null;
               if (customerContext.getCustomer() != null) {
                  currentId = customerContext.getCustomer().getId();
               }

               // The plate is kept in the session for the lookup and removed at the end of this
               // method.
               ui.getSessionValues().put("CarLicensePlate", plateDialog.getText());
               customerContext.selectByLicensePlate(plateDialog.getText(), new CustomerSelectedCallback(this, currentId), false);
               found = true;
            } catch (CustomerLookupException e) {
               // A plate that is not found or not selected is only logged, so the next lookup step
               // still runs.
               if (e.getError() == LookupError.LICENSE_PLATE_NOT_FOUND) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else if (e.getError() == LookupError.LICENSE_PLATE_NOT_SELECTED) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else {
                  ui.showError(e.getMessage(), e.getMessage(), e);
               }
            } catch (Exception e) {
               ui.showError(e.getMessage(), e.getMessage(), e);
            }
         }

         if (!found && this.isOnline()) {
            TextInputDialog taxIdDialog = new TextInputDialog(ui, ViewConstants.PRIMARY, ViewMetrics.DIALOG_WIDTH, ViewConstants.SECONDARY, ViewMetrics.DIALOG_HEIGHT, AppConfig.getSettings().getKeyboardLayout(), "Wprowadź NIP", "", "", AppConfig.getSettings().getInputFont());
            ui.showView(taxIdDialog, true);
            if (taxIdDialog.isConfirmed() && taxIdDialog.getText().trim().length() > 0) {
               DocumentId currentId = null;
               if (customerContext.getCustomer() != null) {
                  currentId = customerContext.getCustomer().getId();
               }

               String taxId = taxIdDialog.getText();
               CheckMode checkMode = this.getTaxIdCheckMode();
               // NO skips the check. WARNING asks and aborts only on NO, and any other mode shows
               // an error and aborts. Results marked not applicable are never rejected.
               if (taxId.length() > 0 && checkMode != CheckMode.NO) {
                  TaxIdCheckResult checkResult = TaxIdValidator.check(taxId);
                  if (checkResult.applicable && !checkResult.valid) {
                     boolean rejected = false;
                     if (checkMode == CheckMode.WARNING) {
                        Answer answer = ui.askQuestion("Błędny numer NIP", "Numer NIP jest nieprawdiłowy. Czy napewno chcesz kontynuować?");
                        if (answer == Answer.NO) {
                           rejected = true;
                        }
                     } else {
                        ui.showError("Numer NIP jest nieprawdiłowy", "Numer NIP jest nieprawdiłowy");
                        rejected = true;
                     }

                     if (rejected) {
                        return;
                     }
                  }
               }

               try {
                  customerContext.selectByTaxId(taxId, new CustomerSelectedCallback(this, currentId), true);
                  found = true;
               } catch (CustomerLookupException e) {
                  // An unknown tax id offers to create the customer. Other lookup errors leave
                  // found false, so the recipient list is shown.
                  if (e.getError() == LookupError.NIP_NOT_FOUND) {
                     found = AppConfig.getDialogs().createCustomerFromTaxId(ui, customerContext, taxId);
                  }
               }
            }
         }

         if (!found) {
            ContentView selectionView = ViewFactory.getSelectionViews().createSelectionView(ui, customerContext, ContractorFilter.recipients(), "Wybierz odbiorcę");
            ui.showView(selectionView, true);
         }

         // Discounts are reapplied after the recipient changes. Standalone invoices have no
         // receipt and skip this.
         if (MainApplication.getPromotionSettings().isEnabled() && !this.invoice.isStandalone()) {
            this.invoice.getReceipt().getDiscountManager().reapplyDiscounts(new DiscountContext(this.invoice.getReceipt(), ReceiptType2.RECEIPT));
         }

         if (this.invoice.getReceipt() != null) {
            this.invoice.refreshFromReceipt(false);
         } else {
            try {
               if (this.invoice.getRecipient() != null) {
                  Contractor payer = null;
                  // With no payer yet, the recipient's assigned payer is used if it exists and is
                  // not archived; otherwise the recipient itself is used when it is a payer. A
                  // payer equal to the recipient is re-read from the database.
                  if (this.invoice.getPayer() == null) {
                     DocumentId payerId = this.invoice.getRecipient().getPayerId();
                     if (payerId != null) {
                        Contractor storedPayer = MainApplication.getDatabase().getContractors().findById(payerId);
                        if (storedPayer != null && !storedPayer.isArchived()) {
                           payer = storedPayer;
                        }
                     } else if (this.invoice.getRecipient().isPayer()) {
                        payer = this.invoice.getRecipient();
                     }
                  } else if (this.invoice.getRecipient().getId().compareTo(this.invoice.getPayer().getId()) == 0) {
                     payer = MainApplication.getDatabase().getContractors().findById(this.invoice.getPayer().getId());
                  }

                  if (payer != null) {
                     boolean accepted = true;
                     VatStatus vatStatus = payer.getVatStatus();
                     // Only active or exempt VAT payers pass without a question. In YES mode any
                     // other status leaves the payer unset without a message, and validateInvoice
                     // then stops the save.
                     if (vatStatus != VatStatus.ZarejestrowanyJakoCzynny && vatStatus != VatStatus.ZarejestrowanyJakoZwolniony) {
                        CheckMode vatCheckMode = MainApplication.getDatabase().getSettings().getVatCheckMode();
                        if (vatCheckMode == CheckMode.YES) {
                           accepted = false;
                        } else if (vatCheckMode == CheckMode.WARNING) {
                           Answer answer = AppConfig.getController().confirm("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem VAT. Czy chcesz wybrać tego kontrahenta ?");
                           if (answer == Answer.NO) {
                              accepted = false;
                           }
                        }
                     }

                     if (accepted) {
                        this.invoice.setPayer(payer);
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         String days = this.daysField.getText();

         try {
            DocumentId selectedId = this.invoice.getRecipientSelection().getSelectedId();
            // Days and payment form are reset only when a different recipient was chosen. For
            // example, if the first allowed form is a transfer and the default is 14 days,
            // daysField becomes "14" and the due date falls 14 days after the sale date; other
            // forms get "0".
            if (selectedId != null && (previousRecipientId == null || selectedId.compareTo(previousRecipientId) != 0)) {
               days = "0";
               this.selectAllowedPaymentMethod();
               if (this.isMoneyTransfer()) {
                  days = Integer.toString(this.invoice.getRecipientContext().getDefaultPaymentDays());
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.recipientArea.setText(this.invoice.getRecipientSelection().getSummary());
         this.payerArea.setText(this.invoice.getPayerSelection().getSummary());
         this.amountField.setText(this.invoice.getTotal().format("0.00"));
         this.daysField.setText(days);
         this.updateDueDate();
         this.host.refresh();
         ui.getSessionValues().remove("CarLicensePlate");
         if (this.changeCallback != null) {
            this.changeCallback.onChanged();
         }

      }
   }

   @Override
   void editClient() {
      if (!AppConfig.getController().checkPermission(Permission.RECIPIENT_EDIT, Messages2.getBundle().getString("TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
      }
      else {
         try {
            DocumentId previousId = this.invoice.getRecipient().getId();
            ContentView selectionView = ViewFactory.getSelectionViews().createSelectionView(ui, this.invoice.getRecipientSelection(), ContractorFilter.recipients(), "Wybierz odbiorcę");
            ui.showView(selectionView, true);
            DocumentId selectedId = this.invoice.getRecipientSelection().getSelectedId();
            if (selectedId != null && previousId.compareTo(selectedId) != 0) {
               this.recipientChanged = true;
               // In extended mode the additional data is cleared whenever the recipient changes.
               if (this.extendedMode) {
                  this.invoice.getAdditionalInfo().setRegistration("");
                  this.invoice.getAdditionalInfo().setDriverText("");
                  this.invoice.getAdditionalInfo().setMileage("");
                  this.invoice.getAdditionalInfo().setNotes("");
                  this.invoice.getAdditionalInfo().setCardNumber("");
               }
            }

            this.recipientArea.setText(this.invoice.getRecipientSelection().getSummary());
         } catch (Exception e) {
            e.printStackTrace();
            ui.showError(Messages2.getBundle().getString("TVEInvoice.Blad_podczas_edycji_danych_klienta"), e.getLocalizedMessage());
         }

      }
   }

   @Override
   void openPayerDialog() {
      // The permission is checked only for existing documents; a new document can always change
      // the payer.
      if (this.existingDocument && !AppConfig.getController().checkPermission(Permission.PAYER_CHANGE, Messages2.getBundle().getString("TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
      }
      else {
         boolean found = false;
         DocumentId previousPayerId = this.invoice.getPayerSelection().getSelectedId();
         if (MainApplication.isStationMode() && AppConfig.getSettings().isLicensePlateLookupEnabled()) {
            TextInputDialog plateDialog = new TextInputDialog(ui, ViewConstants.PRIMARY, ViewMetrics.DIALOG_WIDTH, ViewConstants.SECONDARY, ViewMetrics.DIALOG_HEIGHT, AppConfig.getSettings().getKeyboardLayout(), Messages2.getBundle().getString("TVEReceipt.Wprowadz_numer_rejestracyjny"), "", "", AppConfig.getSettings().getInputFont());
            ui.showView(plateDialog, true);

            try {
               if (plateDialog.isConfirmed() && plateDialog.getText().trim().length() > 0) {
                  DocumentId currentId = null;
                  if (this.invoice.getPayerContext().getCustomer() != null) {
                     currentId = this.invoice.getPayerContext().getCustomer().getId();
                  }

                  ui.getSessionValues().put("CarLicensePlate", plateDialog.getText());
                  this.invoice.getPayerContext().selectByLicensePlate(plateDialog.getText(), new CustomerSelectedCallback(this, currentId), false);
                  found = true;
               }
            } catch (CustomerLookupException e) {
               if (e.getError() == LookupError.LICENSE_PLATE_NOT_FOUND) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else if (e.getError() == LookupError.LICENSE_PLATE_NOT_SELECTED) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else {
                  ui.showError(e.getMessage(), e.getMessage(), e);
               }
            } catch (Exception e) {
               ui.showError(e.getMessage(), e.getMessage(), e);
            }
         }

         if (!found && this.isOnline()) {
            CustomerContext payerContext = this.invoice.getPayerContext();
            TextInputDialog taxIdDialog = new TextInputDialog(ui, ViewConstants.PRIMARY, ViewMetrics.DIALOG_WIDTH, ViewConstants.SECONDARY, ViewMetrics.DIALOG_HEIGHT, AppConfig.getSettings().getKeyboardLayout(), "Wprowadź NIP", "", "", AppConfig.getSettings().getInputFont());
            ui.showView(taxIdDialog, true);
            if (taxIdDialog.isConfirmed() && taxIdDialog.getText().trim().length() > 0) {
               DocumentId currentId = null;
               if (payerContext.getCustomer() != null) {
                  currentId = payerContext.getCustomer().getId();
               }

               String taxId = taxIdDialog.getText();
               CheckMode checkMode = this.getTaxIdCheckMode();
               if (taxId.length() > 0 && checkMode != CheckMode.NO) {
                  TaxIdCheckResult checkResult = TaxIdValidator.check(taxId);
                  if (checkResult.applicable && !checkResult.valid) {
                     boolean rejected = false;
                     if (checkMode == CheckMode.WARNING) {
                        Answer answer = ui.askQuestion("Błędny numer NIP", "Numer NIP jest nieprawdiłowy. Czy napewno chcesz kontynuować?");
                        if (answer == Answer.NO) {
                           rejected = true;
                        }
                     } else {
                        ui.showError("Numer NIP jest nieprawdiłowy", "Numer NIP jest nieprawdiłowy");
                        rejected = true;
                     }

                     if (rejected) {
                        return;
                     }
                  }
               }

               try {
                  payerContext.selectByTaxId(taxId, new CustomerSelectedCallback(this, currentId), false);
                  found = true;
               } catch (CustomerLookupException e) {
                  if (e.getError() == LookupError.NIP_NOT_FOUND) {
                     found = AppConfig.getDialogs().createCustomerFromTaxId(ui, payerContext, taxId);
                  }
               }
            }
         }

         if (!found) {
            ContentView selectionView = ViewFactory.getSelectionViews().createSelectionView(ui, this.invoice.getPayerSelection(), ContractorFilter.payers(), "Wybierz płatnika");
            ui.showView(selectionView, true);
            this.payerArea.setText(this.invoice.getPayerSelection().getSummary());
         }

         DocumentId newPayerId = this.invoice.getPayerContext().getCustomerId();

         try {
            // Clearing the payer does not count as a change. Only a new or different payer sets
            // payerChanged.
            if (previousPayerId == null && newPayerId != null) {
               this.payerChanged = true;
            } else if (previousPayerId != null && newPayerId != null && previousPayerId.compareTo(newPayerId) != 0) {
               this.payerChanged = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.host.refresh();
         ui.getSessionValues().remove("CarLicensePlate");
         this.payerArea.setText(this.invoice.getPayerSelection().getSummary());
      }
   }

   public void enterCashAmount() {
      PaidAmountInputCallback callback = new PaidAmountInputCallback(this);
      AppConfig.getDialogs().showNumberInput(ui, "", Messages2.getBundle().getString("TVEInvoice.Zaplacono_w_kasie"), Amount.parse(this.paidAmountField.getText()), callback, 2, 5, false, false, false, true, true);
      this.host.refresh();
   }

   public void enterPaymentDays() {
      DaysInputCallback callback = new DaysInputCallback(this);

      while(true) {
         AppConfig.getDialogs().showNumberInput(ui, "", Messages2.getBundle().getString("TVEInvoice.Termin_platnosci_ilosc_dni"), Amount.parse(this.daysField.getText()), callback, 0, 5, false, false, false, true, true);
         // Re-prompts until the value is at most 999. Negative values pass here and are rejected
         // by validateInvoice. For example, 30 days moves the due date to the sale date plus 30.
         if (new Integer(this.daysField.getText()) <= 999) {
            try {
               ChangeSet dueDate = ChangeSetFactory.copy(this.invoice.getSaleDate());
               dueDate.addDays((new Integer(this.daysField.getText())).intValue());
               this.dueDateField.setDateValue(dueDate);
            } catch (NumberFormatException e) {
            }

            this.host.refresh();
            return;
         }

         ui.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), Messages2.getBundle().getString("TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999"));
      }
   }

   @Override
   public boolean canCancel() {
      return false;
   }

   @Override
   public Component getFocusComponent() {
      return null;
   }

   @Override
   void showFuelInfo() {
      // The old values are copied because the comparison below reads the same info object after
      // the dialog. They must be non-null, otherwise the comparison fails and the exception is
      // only printed.
      AdditionalInfo info = this.invoice.getAdditionalInfo();
      String registration = info.getRegistration();
      String driverText = info.getDriverText();
      String mileage = info.getMileage();
      String cardNumber = info.getCardNumber();
      String notes = info.getNotes();
      AdditionalInfoDialog dialog = AppConfig.getDialogs().createAdditionalInfoDialog(ui, info);
      ui.showView(dialog, true);
      this.host.refresh();
      // Change tracking applies only to existing documents, and only when the dialog was accepted.
      if (this.existingDocument && dialog.isAccepted()) {
         try {
            if (!registration.equals(info.getRegistration())) {
               this.additionalDataChanged = true;
            }

            if (!driverText.equals(info.getDriver().getName())) {
               this.additionalDataChanged = true;
            }

            if (!mileage.equals(info.getMileage())) {
               this.additionalDataChanged = true;
            }

            if (!cardNumber.equals(info.getCardNumber())) {
               this.additionalDataChanged = true;
            }

            if (!notes.equals(info.getNotes())) {
               this.additionalDataChanged = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Enabling restores this view's key shortcuts; disabling refreshes the main window instead.
    */
   private void setButtonsEnabled(boolean enabled) {
      this.closeButton.setEnabled(enabled);
      this.printButton.setEnabled(enabled);
      if (enabled) {
         this.enableLookupButtons();
      } else {
         this.refreshMainWindow();
      }

   }

   @Override
   void prepareSave() {
      // A payment form must be selected. With an empty combo the index is -1 and the array lookup
      // fails.
      PaymentType type = this.availablePaymentForms[this.paymentFormCombo.getSelectedIndex()].getType();
      int days = 0;
      // Cash and card never carry payment days, whatever the field shows. For example, switching a
      // 14-day transfer to cash gives 0, which differs from 14 and marks the payment as changed.
      if (type != PaymentType.CASH && type != PaymentType.CARD) {
         days = Integer.valueOf(this.daysField.getText());
      }

      if (this.invoice.getPaymentDays() != days) {
         this.paymentChanged = true;
      } else {
         try {
            if (this.invoice.getPaymentForm().getId().compareTo(this.availablePaymentForms[this.paymentFormCombo.getSelectedIndex()].getId()) != 0) {
               this.paymentChanged = true;
            }
         } catch (MissingFieldException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   synchronized void saveInvoice() {
      if (!this.processed) {
         try {
            if (this.validateInvoice()) {
               Receipt receipt = this.invoice.getReceipt();
               PaymentForm form = this.availablePaymentForms[this.paymentFormCombo.getSelectedIndex()];
               // The payment is set before the type checks because isCardTerminalActive and
               // runCardPayment read the service name from the invoice's payment form, which must
               // already be the selected one. For cash it is set again below with the real paid
               // amount and change.
               this.invoice.setPayment(form, this.paymentFormRegistry.getCurrency(), this.invoice.getTotal(), Amount.ZERO);
               PaymentType type = form.getType();
               CashbackAmount paidAmount;
               CashbackAmount change;
               if (type == PaymentType.CASH) {
                  change = Amount.ZERO;
                  if (!this.invoice.isStandalone()) {
                     HashSet formIds = new HashSet();
                     // The form id is parsed from its text, so this path needs a numeric id. The
                     // payment dialog is limited to this single form.
                     formIds.add(Integer.valueOf(form.getId().toString()));
                     PaymentDialog paymentDialog = AppConfig.getDialogs().createPaymentDialog(ui, receipt, null, null, false, null, formIds, true, false);
                     ui.showView(paymentDialog, true);
                     // Leaving the payment dialog unfinished returns before processed is set, so
                     // the user can try to save again.
                     if (!paymentDialog.isCompleted()) {
                        return;
                     }

                     paidAmount = receipt.getPayments().getCashPayment().getAmount();
                     change = receipt.getPayments().getCashPayment().getChange();
                  } else {
                     paidAmount = this.invoice.getTotal();
                  }

                  this.invoice.setPayment(form, this.paymentFormRegistry.getCurrency(), paidAmount, change);
               } else if (type == PaymentType.CARD) {
                  boolean accepted = this.runCardPayment();
                  if (!accepted) {
                     return;
                  }
               }

               this.descriptionSource.select(this.commentText);
               int days = 0;
               if (type != PaymentType.CASH && type != PaymentType.CARD) {
                  days = Integer.valueOf(this.daysField.getText());
               }

               this.invoice.setPaymentDays(days);
               this.invoice.setDescriptions(this.descriptionSource.getSelected());
               PendingVoucher[] vouchers;
               // Pending vouchers are read before the save and printed after the invoice. A
               // voucher print failure does not undo the saved invoice.
               if (this.invoice.getReceipt() != null) {
                  vouchers = this.invoice.getReceipt().getDiscountManager().getPendingVouchers();
               } else {
                  vouchers = new PendingVoucher[0];
               }

               this.invoice.save();
               // Every form except money transfer opens the cash drawer, card included.
               if (this.invoice.getPaymentForm().getType() != PaymentType.MONEY_TRANSFER) {
                  MainApplication.getCashRegister().openDrawer();
               }

               // finishInvoice also disposes the view on a successful print. disposeView tolerates
               // a null host, so the later call only refreshes the main window again.
               this.finishInvoice(false);
               if (vouchers.length > 0) {
                  try {
                     VoucherPrinter.print(vouchers, PosCacheFactory.getInstance().getStations(this.invoice.getStationKey())[0]);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               // Print and close are disabled here so neither can be pressed while the follow-up
               // questions are shown.
               this.setButtonsEnabled(false);
               if (this.invoice.getPaymentDocument() != null && AppConfig.getSettings().isPaymentDocumentPrintEnabled()) {
                  Answer answer = ui.askQuestion("", Messages2.getBundle().getString("TVEInvoice.Faktura_zostala_wystawiona_i_wydrukowana_czy_chcesz_wydrukowac_dokument_wplaty_za_fakture_VAT"));
                  if (answer == Answer.YES) {
                     AppConfig.getController().printPaymentDocument(this.invoice.getPaymentDocument());
                  }
               } else {
                  ui.showMessage("", Messages2.getBundle().getString("TVEInvoice.Faktura_zostala_wystawiona_i_wydrukowana"));
               }

               // isSaved reports true only from here; warnCannotSave never sets it.
               this.invoiceIssued = true;
               this.disposeView();
            }
         } catch (DemoLimitException e) {
            ui.showError("Błąd podczas zapisu faktury VAT", "Przekroczony limit ilości zapisanych dokumentów dla wersji DEMO.");
         } catch (SaveException e) {
            e.printStackTrace();
         } catch (SafeDocumentException e) {
            e.printStackTrace();
         }

         // This is also reached after a failed validation or a caught save exception, so any later
         // call does nothing. Only the early returns for an unfinished cash payment or a declined
         // card payment leave processed false.
         this.processed = true;
      }
   }

   @Override
   void warnCannotSave() {
      if (!this.processed) {
         try {
            if (this.validateInvoice()) {
               PaymentForm form = this.availablePaymentForms[this.paymentFormCombo.getSelectedIndex()];
               PaymentType type = form.getType();
               this.descriptionSource.select(this.commentText);
               int days = 0;
               if (type != PaymentType.CASH && type != PaymentType.CARD) {
                  days = Integer.valueOf(this.daysField.getText());
               }

               this.invoice.setPaymentDays(days);
               this.invoice.setDescriptions(this.descriptionSource.getSelected());
               this.invoice.setPayment(form, this.paymentFormRegistry.getCurrency(), this.invoice.getTotal(), Amount.ZERO);
               this.invoice.setReprint(true);
               this.invoice.save();
               this.finishInvoice(false);
               MainApplication.getLogger().log(Level.INFO, "Ponowny zapis i wydruk faktury VAT: nr=" + this.invoice.getNumber());
               ui.showMessage("", Messages2.getBundle().getString("TVEInvoice.Faktura_zostala_wydrukowana"));
               this.disposeView();
               return;
            }
         } catch (DemoLimitException e) {
            ui.showError("Błąd podczas zapisu faktury VAT", "Przekroczony limit ilości zapisanych dokumentów dla wersji DEMO.");
         } catch (SaveException e) {
            e.printStackTrace();
         }

         this.processed = true;
      }
   }

   /**
    * Returns true without a terminal step when isCardTerminalActive does. Otherwise each device or
    * config lookup has its own try, so a failing one falls back to 0, an empty serial or a null
    * page reference and the payment still starts.
    */
   private boolean runCardPayment() {
      if (this.isCardTerminalActive()) {
         return true;
      } else {
         int posNumber = 0;
         String serialNumber = "";
         PageRef pageRef = null;
         int cardOptions = 0;

         try {
            posNumber = MainApplication.getDevices().getFiscalPrinter().getInfo().getPosNumber();
         } catch (Exception e) {
            MainApplication.getLogger().log(Level.WARNING, e.getMessage());
         }

         try {
            serialNumber = MainApplication.getDevices().getFiscalPrinter().getInfo().getSerialNumber();
         } catch (DeviceException e) {
            MainApplication.getLogger().log(Level.WARNING, e.getMessage());
         }

         try {
            pageRef = MainApplication.getDatabase().getStationConfig().getPageRef();
         } catch (ConfigException e) {
            MainApplication.getLogger().log(Level.SEVERE, e.getMessage());
         }

         boolean accepted = false;
         CashbackAmount total = this.invoice.getTotal();
         // This is a sale for the invoice total with zero cashback, routed to the service of the
         // invoice's payment form.
         ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale, true, total, Amount.ZERO, MainApplication.getCashRegister().getCurrencyCode(), cardOptions, posNumber, serialNumber, pageRef, this.invoice.getPaymentForm().getServiceName(), null, MainApplication.getCardLog(), MainApplication.getCardConfig(), MainApplication.getTerminalRegistry());

         try {
            ContentView cardView = AppConfig.createCardPaymentView(ui, editor);
            ui.showViewModal(cardView, true);
            // Only an accepted terminal result lets the save go on. A card exception counts as
            // declined.
            accepted = editor.isAcceptance();
         } catch (ECardPaymentException e) {
            e.printStackTrace();
            MainApplication.getLogger().log(Level.WARNING, e.getMessage());
         }

         return accepted;
      }
   }

   /**
    * Can be called more than once; the host is closed only while it is still set.
    */
   private void disposeView() {
      if (this.host != null) {
         this.host.close();
      }

      this.host = null;
      this.refreshMainWindow();
   }

   /**
    * Checks run in a fixed order and stop at the first failure, each with its own message:
    * recipient set and not sale-blocked, payer set, payer not sale-blocked and marked as payer,
    * required comment, VAT status, then days.
    */
   private boolean validateInvoice() {
      if (this.invoice.getRecipient() != null && !this.invoice.getRecipient().getId().isEmpty()) {
         if (this.invoice.getRecipient().isSaleBlocked()) {
            ui.showError("Operacja nie może zostać wykonana", "Nie można wystawić dokumentu dla wybranego odbiorcy ponieważ ma włączoną całkowitą blokadę sprzedaży.");
            return false;
         } else if (this.invoice.getPayer() != null && !this.invoice.getPayer().getId().isEmpty()) {
            if (this.invoice.getPayer().isSaleBlocked()) {
               ui.showError("Operacja nie może zostać wykonana", "Nie można wystawić dokumentu dla wybranego płatnika ponieważ ma włączoną całkowitą blokadę sprzedaży.");
               return false;
            } else if (!this.invoice.getPayer().isPayer()) {
               ui.showError("Źle wybrany płatnik", "Kontrahent: " + this.invoice.getPayer().getName() + " nie jest odbiorcą płatnikiem.");
               return false;
            } else if (this.commentRequired && this.commentText.trim().length() == 0) {
               ui.showMessage(Messages2.getBundle().getString("TVEInvoice.Blad"), Messages2.getBundle().getString("TVEInvoice.Komentarz_do_dokumentu_musi_byc_wybrany"));
               return false;
            } else {
               try {
                  VatStatus vatStatus = this.invoice.getPayer().getVatStatus();
                  // Only YES mode blocks here; WARNING lets the save go on.
                  if (vatStatus != VatStatus.ZarejestrowanyJakoCzynny && vatStatus != VatStatus.ZarejestrowanyJakoZwolniony) {
                     CheckMode vatCheckMode = MainApplication.getDatabase().getSettings().getVatCheckMode();
                     if (vatCheckMode == CheckMode.YES) {
                        ui.showError("Nie można zapisać dokumentu", "Wybrany płatnik nie jest czynnym podatnikiem VAT.");
                        return false;
                     }
                  }

                  // Days must parse and lie in 0..999 even for cash and card, where the field is
                  // normally "0". "1000", "-1" and "abc" are all rejected.
                  if ((new Integer(this.daysField.getText())).intValue() > 999) {
                     ui.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), Messages2.getBundle().getString("TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999"));
                     return false;
                  }

                  if ((new Integer(this.daysField.getText())).intValue() < 0) {
                     ui.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), "Nie można wybrać ilości mniejszej od 0");
                     return false;
                  }
               } catch (NumberFormatException e) {
                  ui.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), Messages2.getBundle().getString("TVEInvoice.Nie_mozna_zinterpretowac_wpisu_ilosci_dni"));
                  return false;
               } catch (Exception e) {
                  e.printStackTrace();
                  return false;
               }

               return true;
            }
         } else {
            ui.showError("Nie został wybrany płatnik", "Nie został wybrany płatnik do którego ma zostać przypisana faktura");
            return false;
         }
      } else {
         ui.showError(Messages2.getBundle().getString("TVEInvoice.Nie_zostal_wybrany_odbiorca"), Messages2.getBundle().getString("TVEInvoice.Nie_zostal_wybrany_odbiorca_dla_ktorego_ma_byc_wystawiona_faktura"));
         return false;
      }
   }

   final boolean isMoneyTransfer() {
      // -1 means nothing is selected, as with an empty list of forms.
      if (this.paymentFormCombo.getSelectedIndex() == -1) {
         return false;
      } else {
         return this.availablePaymentForms[this.paymentFormCombo.getSelectedIndex()].getType() == PaymentType.MONEY_TRANSFER;
      }
   }

   final void updateTransferFields() {
      if (this.isMoneyTransfer()) {
         // Adding a component that is already a child moves it to the end rather than duplicating
         // it, and removing one that is absent does nothing. Repeated calls therefore keep the
         // count a multiple of three.
         this.mainPanel.add(this.dueDateLabel);
         this.mainPanel.add(this.dueDatePanel);
         this.mainPanel.add(this.daysButton);
      } else {
         this.mainPanel.remove(this.dueDateLabel);
         this.mainPanel.remove(this.dueDatePanel);
         this.mainPanel.remove(this.daysButton);
         // Forms other than money transfer carry no term, so days fall back to 0 and the due date
         // equals the sale date.
         this.daysField.setText("0");
      }

      this.updateDueDate();
      // For example, 24 components with the due-date row give 8 rows; removing the row leaves 21
      // components and 7 rows.
      LayoutUtil.makeCompactGrid(this.mainPanel, this.mainPanel.getComponentCount() / 3, 3, 5, 5, 5, 5);
      this.host.relayout(true);
      this.host.refresh();
   }

   final void updateDueDate() {
      try {
         // The due date is the sale date plus the days field. Text that is not a number leaves the
         // previous date.
         ChangeSet dueDate = ChangeSetFactory.copy(this.invoice.getSaleDate());
         dueDate.addDays((new Integer(this.daysField.getText())).intValue());
         this.dueDateField.setDateValue(dueDate);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

   }

   @Override
   void finishInvoice(boolean checkCustomers) {
      DocumentPrinter printer = AppConfig.getController().getDocumentPrinter();
      if (printer != null) {
         PrintOptions options = PrintOptionsFactory.create(true, true, true, new TemplateKey(DocumentKinds.VAT_INVOICE));
         PrintTemplate template = null;
         // The ini value picks the template: "A4" by default, "80mm", and anything else falls back
         // to the 57 mm template.
         String templateSize = MainApplication.getIniFile().getString("DocumentPrinter", "GraphicTemplateSize", "A4");
         if (templateSize.equals("A4")) {
            template = MainApplication.getTemplates().getTemplate("InvoiceVat", options.getLayout(PaperSize.SizeA4));
         } else if (templateSize.equals("80mm")) {
            template = MainApplication.getTemplates().getTemplate("InvoiceVat80", options.getLayout(PaperSize.Size80mm));
         } else {
            template = MainApplication.getTemplates().getTemplate("InvoiceVat57", options.getLayout(PaperSize.Size57mm));
         }

         boolean customersVerified = true;
         // Customer verification runs only when requested. saveInvoice and warnCannotSave pass
         // false, so the print receives true.
         if (checkCustomers) {
            customersVerified = TaxIdValidator.verifyCustomers(this.invoice.getRecipientContext(), this.invoice.getPayerContext(), ui);
         }

         CashierUser progress = ViewFactory.getProgressViews().createProgress("Wydruk faktury VAT", 100, true, false, false, false);

         try {
            boolean duplicate = this.duplicateCheckBox.isSelected();
            this.invoice.print(duplicate, options.getOptions(), template, progress, printer, customersVerified);
            // The view is disposed only after a successful print. Template and print errors are
            // printed and keep it open.
            this.disposeView();
         } catch (TemplateException e) {
            e.printStackTrace();
         } catch (PrintException e) {
            e.printStackTrace();
         }
      }

   }

   public boolean isSaved() {
      return this.invoiceIssued;
   }

   /**
    * Picks the first offered form whose type the recipient allows. A blank selection or an empty
    * allowed set keeps the current form.
    */
   private void selectAllowedPaymentMethod() {
      if (!this.invoice.getRecipientSelection().isBlank()) {
         Set allowedTypes = this.invoice.getRecipientSelection().getAllowedPaymentTypes();
         if (allowedTypes.size() != 0) {
            for(int index = 0; index < this.availablePaymentForms.length; ++index) {
               if (allowedTypes.contains(this.availablePaymentForms[index].getType())) {
                  this.paymentFormCombo.setSelectedIndex(index);
                  break;
               }
            }

         }
      }
   }
}
