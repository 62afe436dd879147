/*
 * Shows a Swing form for issuing a VAT invoice, either over an open receipt or as a standalone
 * document (`model.isStandalone()`), and drives it from first display through save, print and
 * close. The constructor filters the registry's payment forms into two parallel arrays, and
 * `attach` builds a three-column grid whose rows the due-date logic later removes and re-adds. The
 * recipient and payer come from a lookup chain: licence plate, then tax number, then a contractor
 * picker. `saveInvoice` validates, collects cash or card payment, saves, prints through
 * `finishInvoice` and disposes the view. `closeInvoice` instead undoes any recipient change on the
 * receipt and restores its discounts.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pos72db.DocumentKinds;

/**
 * Holds the form state between `attach` and a save or close, and relies on `formCombo`'s selected
 * index pointing into `availablePaymentForms`.
 */
public class VatInvoiceDialog extends AbstractInvoice implements ContentView {
   /**
    * Set once a save or reprint passes validation (and, in `saveInvoice`, the payment step), after
    * which both save paths return at once.
    */
   private boolean processed = false;
   int selectedRow = -1;
   /**
    * Built from the constructor's description strings; it supplies the comment choices and
    * receives `pendingText` when the invoice is saved.
    */
   NumberingSource descriptionSource = null;
   /**
    * Null until `attach` fills it from `descriptionSource`, so `getOfferedComments` needs `attach`
    * to have run first.
    */
   NameSet descriptionList = null;
   /**
    * When true, `validateInvoice` refuses a blank `pendingText`.
    */
   private boolean commentRequired = false;
   InvoiceModel model = null;
   /**
    * Supplies both the candidate payment forms and the currency passed to `setPayment` on save.
    */
   private PaymentFormRegistry paymentFormRegistry = null;
   /**
    * Combo labels, kept index-aligned with `availablePaymentForms` so a selected index maps
    * straight to its form.
    */
   private String[] paymentFormNames = null;
   /**
    * Combo index i selects element i here; prepareSave, saveInvoice and the payment-kind checks
    * index this array with `getSelectedIndex()`.
    */
   DocumentSource.Form[] availablePaymentForms = null;
   /**
    * Becomes true only at the end of a successful `saveInvoice`; `isSaved` reports it.
    */
   private boolean invoiceIssued = false;
   /**
    * Notified after `openClientDialog` changes the recipient, and from `closeInvoice` when the
    * dialog closes over a receipt.
    */
   ChangeCallback changeCallback = null;
   /**
    * Recipient id present when the dialog opened; `closeInvoice` compares it with the current one
    * to tell an added recipient from a replaced one.
    */
   private DocumentId originalRecipientId = null;
   /**
    * Used by `closeInvoice` to reselect the original recipient by code after a replacement.
    */
   private String originalRecipientCode = null;

   /**
    * Stores the collaborators, then keeps only the payment forms this invoice may use, in registry
    * order, as the combo's contents.
    */
   public VatInvoiceDialog(ButtonFactory buttonFactory, InvoiceModel invoice, boolean extendedMode, String documentNumber, boolean existingDocument, String[] descriptions, boolean commentRequired, ChangeCallback changeCallback, DocumentId originalRecipientId, String originalRecipientCode, PaymentFormRegistry paymentFormRegistry) {
      super(buttonFactory, false, extendedMode, existingDocument, documentNumber);
      this.model = invoice;
      this.descriptionSource = new SelectableListModel(this, descriptions);
      this.commentRequired = commentRequired;
      this.changeCallback = changeCallback;
      this.originalRecipientId = originalRecipientId;
      this.originalRecipientCode = originalRecipientCode;
      this.paymentFormRegistry = paymentFormRegistry;
      // For an existing document the comment text starts from the stored comment, so validation
      // and save see it without any re-entry.
      if (existingDocument) {
         this.pendingText = invoice.getComment();
      }

      // `names` and `forms` grow in step, so the two arrays built from them stay index-aligned.
      ArrayList names = new ArrayList();
      ArrayList forms = new ArrayList();

      try {
         // An empty set means no restriction; otherwise only forms whose id is in it are offered.
         Set allowedIds = invoice.getAllowedPaymentFormIds();

         // only cash, card, credit and transfer forms permitted for this invoice are offered
         for(int index = 0; index < paymentFormRegistry.getCount(); ++index) {
            DocumentSource.Form form = paymentFormRegistry.getEntry(index).getPaymentForm();
            switch (form.getKind()) {
               case CASH:
               case CARD:
               case CREDIT:
               case MONEY_TRANSFER:
                  // The id is narrowed to int, so the `contains` lookup is made with a boxed
                  // Integer.
                  int formNumber = (int) form.getId().getValue();
                  // Example: allowed ids {3, 5} keep a transfer form with id 5 and drop one with
                  // id 4. An empty set keeps every cash, card, credit and transfer form.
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
         // A failure while reading the registry is only printed. The arrays are then built from
         // whatever forms were collected before it.
         e.printStackTrace();
      }

      this.paymentFormNames = (String[])names.toArray(new String[names.size()]);
      this.availablePaymentForms = (DocumentSource.Form[])forms.toArray(new DocumentSource.Form[forms.size()]);
   }

   @Override
   public void closeInvoice(boolean forced) throws OperationCancelledException {
      try {
         if (this.model.getReceipt() != null) {
            boolean discountsReset = false;
            ContractorLookup customerContext = this.model.getReceipt().getCustomerContext();
            DocumentId currentRecipientId = null;
            if (customerContext.getRecord() != null) {
               currentRecipientId = customerContext.getRecord().getId();
            }

            // No recipient at opening but one now means the recipient was chosen here. Leaving
            // will remove it together with its discount conditions.
            boolean recipientAdded = this.originalRecipientId == null && currentRecipientId != null;
            if (recipientAdded) {
               Answer answer = buttonFactory.ask("Uwaga", "Wyjście z tego okna spowoduje usunięcię wskazanego odbiorcę, a wraz z nim zostaną skasowane warunki udzielania rabatów. Czy potwierdzasz wyjście ? ");
               // Any answer other than YES throws. The exception is rethrown below, so the caller
               // keeps the dialog open.
               if (answer != Answer.YES) {
                  throw new OperationCancelledException("Użytkownik nie zrezygnował z zapisania paragonu jako faktury VAT");
               }

               MainApplication.getLogger().log(Level.WARNING, "Wyjście z okna faktury, bez zapisu dokumentu. Użytkownik potwierdził skasowanie warunków rabatowych w oparciu o wybranego kontrahenta, ");
            }

            // A different recipient than at opening. Leaving will try to restore discounts for the
            // original one, which may not reproduce them exactly.
            boolean recipientReplaced = this.originalRecipientId != null && currentRecipientId != null && this.originalRecipientId.compareTo(currentRecipientId) != 0;
            if (recipientReplaced) {
               Answer answer = buttonFactory.ask("Uwaga", "Po wyjściu z tego okna nastąpi próba przywrócenia rabatów dla odbiorcy sprzed wybrania faktury.Odzworowanie dokładnych rabatów dla pierwotnego odbiorcy może nie być możliwe. Czy potwierdzasz wyjście ? ");
               if (answer != Answer.YES) {
                  throw new OperationCancelledException("Użytkownik nie zrezygnował z zapisania paragonu jako faktury VAT");
               }

               MainApplication.getLogger().log(Level.WARNING, "Wyjście z okna faktury, bez zapisu dokumentu. Użytkownik potwierdza wyjście rabaty zostaną wycofane i następnie naliczone w oparciu o pierwotnego odbiorcę. ");
            }

            // Both cases first drop the customer from the receipt and refresh its discounts.
            // `discountsReset` records that a recalculation must follow.
            if (recipientAdded || recipientReplaced) {
               customerContext.setCustomerCode("");
               customerContext.clearCustomer();
               customerContext.refreshDiscounts(true, true);
               discountsReset = true;
            }

            // Only a replacement with a known original code switches the sale mode and reselects
            // the original customer. An added recipient leaves the receipt without one.
            if (recipientReplaced && this.originalRecipientCode != null) {
               if (this.model.getReceipt() != null) {
                  this.model.getReceipt().setSaleMode(SaleMode.JakParagon);
               }

               customerContext.selectByCode(this.originalRecipientCode, null);
            }

            // After the reset the receipt is recalculated, the saved discount state is restored,
            // and discounts are applied again against a fresh context.
            if (discountsReset) {
               this.model.getReceipt().recalculate();
               if (this.model.getReceipt().getDiscountManager() != null) {
                  DiscountState discountState = this.model.getReceipt().getDiscountState();
                  this.model.getReceipt().getDiscountManager().restoreState(discountState);
                  DiscountContext discountContext = new DiscountContext(this.model.getReceipt());
                  this.model.getReceipt().getDiscountManager().applyDiscounts(discountContext);
               }
            }

            this.changeCallback.onChanged();
            // The customer context is unlocked before the receipt is restored, whether or not the
            // recipient changed.
            customerContext.setLocked(false);
            this.model.restoreReceipt();
         } else {
            this.model.cancel();
         }
      } catch (OperationCancelledException e) {
         throw e;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void attach(ViewHost viewHost) {
      super.attach(viewHost);
      // The due-days button is bound to the payer shortcut and opens the day-count input through
      // `DueDaysAction`.
      this.extraButton = buttonFactory.createButton(Icons.VALUE, this.iconPlacement);
      this.extraButton.setText(Messages2.getBundle().getString("TVEInvoice.Ilosc_dni"));
      this.extraButton.bindShortcut(payerShortcut.getKeyCode(), container, payerShortcut.getModifiers());
      this.extraButton.addActionListener(new DueDaysAction(this));
      this.headerField.setText(this.title);
      // The recipient text comes from the receipt's customer, then the recipient context, then the
      // standalone recipient's name, whichever is found first.
      if (this.model.getReceipt() != null && this.model.getReceipt().getCustomerContext() != null) {
         this.addressArea.setText(this.model.getReceipt().getCustomerContext().getDescription());
      } else if (this.model.getRecipientContext() != null) {
         this.addressArea.setText(this.model.getRecipientContext().getDescription());
      } else if (this.model.isStandalone() && this.model.getRecipient() != null) {
         this.addressArea.setText(this.model.getRecipient().getName());
      }

      if (this.model.getPayerContext() != null) {
         this.detailsArea.setText(this.model.getPayerContext().getDescription());
      } else if (this.model.getPayerContext() != null) {
         this.detailsArea.setText(this.model.getPayerContext().getDescription());
      } else if (this.model.isStandalone() && this.model.getPayer() != null) {
         this.detailsArea.setText(this.model.getPayer().getName());
      }

      this.optionCheckBox = new JCheckBox();
      this.optionCheckBox.setSelected(false);
      this.spareField = new JTextField(20);
      this.spareField.setText("");
      // The invoiced amount is shown only when a title exists and the total is positive; otherwise
      // the read-only field stays blank.
      if (this.title != null && this.model.getTotal().isPositive()) {
         this.spareField.setText(this.model.getTotal().format("0.00"));
      }

      this.spareField.setEditable(false);
      // Each value sits in a 3x1 column between two blank labels, which keeps it vertically
      // aligned with the row's label and button.
      JPanel amountPanel = new JPanel(new SpringLayout());
      amountPanel.add(new JLabel(" "));
      amountPanel.add(this.spareField);
      amountPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(amountPanel, 3, 1, 0, 0, 0, 0);
      this.auxiliaryPanel = new JPanel(new SpringLayout());
      this.auxiliaryPanel.add(new JLabel(" "));
      this.auxiliaryPanel.add(this.titleLabel);
      this.auxiliaryPanel.add(new JLabel(" "));
      this.auxiliaryPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Kwota_zafakturowana")));
      this.auxiliaryPanel.add(amountPanel);
      this.auxiliaryPanel.add(new JLabel(" "));
      JScrollPane recipientScroll = new JScrollPane(this.addressArea);
      recipientScroll.setBorder(null);
      JPanel recipientPanel = new JPanel(new SpringLayout());
      recipientPanel.add(new JLabel(" "));
      recipientPanel.add(recipientScroll);
      recipientPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(recipientPanel, 3, 1, 0, 0, 0, 0);
      this.auxiliaryPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Odbiorca")));
      this.auxiliaryPanel.add(recipientPanel);
      this.auxiliaryPanel.add(this.clientButton);
      JScrollPane payerScroll = new JScrollPane(this.detailsArea);
      payerScroll.setBorder(null);
      JPanel payerPanel = new JPanel(new SpringLayout());
      payerPanel.add(new JLabel(" "));
      payerPanel.add(payerScroll);
      payerPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(payerPanel, 3, 1, 0, 0, 0, 0);
      // The payer row uses a literal label rather than a bundle key.
      this.auxiliaryPanel.add(new JLabel("Płatnik:"));
      this.auxiliaryPanel.add(payerPanel);
      this.auxiliaryPanel.add(this.payerSelectButton);
      this.extraLabel = new JLabel(Messages2.getBundle().getString("TVEInvoice.Termin_platnosci"));
      JLabel untilLabel = new JLabel(Messages2.getBundle().getString("TVEInvoice.Do_dnia"));
      // The due-date row pairs the day count (`cashField`, left) with the resulting date
      // (`payerField`, right).
      JPanel dueDateRow = new JPanel(new BorderLayout());
      dueDateRow.add(this.cashField, "West");
      dueDateRow.add(untilLabel, "Center");
      dueDateRow.add(this.payerField, "East");
      JLabel leftSpacer = new JLabel(" ");
      JLabel rightSpacer = new JLabel(" ");
      this.extraPanel = new JPanel(new SpringLayout());
      this.extraPanel.add(dueDateRow);
      this.extraPanel.add(new JLabel(""));
      this.extraPanel.add(rightSpacer);
      LayoutUtil.makeCompactGrid(this.extraPanel, 3, 1, 0, 0, 0, 0);
      // The day count starts from the model and the date from the sale date. `saveDueDate` later
      // turns the date into sale date plus days.
      this.cashField.setText(String.valueOf(this.model.getPaymentDays()));
      this.payerField.setDate(this.model.getSaleDate());
      this.cashField.addFocusListener(new DueDaysFocusListener(this));
      JLabel paymentFormLabel = new JLabel(Messages2.getBundle().getString("TVEInvoice.Forma_platnosci"));
      // The combo model is built from `paymentFormNames`, which keeps its indexes aligned with
      // `availablePaymentForms`.
      this.formCombo.setModel(new DefaultComboBoxModel(this.paymentFormNames));
      this.formCombo.addActionListener(new PaymentFormAction(this));
      JPanel paymentFormPanel = new JPanel(new SpringLayout());
      paymentFormPanel.add(leftSpacer);
      paymentFormPanel.add(this.formCombo);
      paymentFormPanel.add(rightSpacer);
      LayoutUtil.makeCompactGrid(paymentFormPanel, 3, 1, 0, 0, 0, 0);
      this.auxiliaryPanel.add(paymentFormLabel);
      this.auxiliaryPanel.add(paymentFormPanel);
      this.auxiliaryPanel.add(this.paymentFormButton);
      this.formPanel.add(new JLabel(" "));
      this.formPanel.add(this.zeroAmountField);
      this.formPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(this.formPanel, 3, 1, 0, 0, 0, 0);
      // A button labelled as paid at the till, bound to the print shortcut and handled by
      // `PaidInCashAction`.
      this.spareButton = buttonFactory.createButton(Icons.VALUE, this.iconPlacement);
      this.spareButton.setText("Zapłacono w kasie");
      this.spareButton.bindShortcut(printShortcut.getKeyCode(), container, printShortcut.getModifiers());
      this.spareButton.addActionListener(new PaidInCashAction(this));
      JLabel commentLabel = new JLabel(Messages2.getBundle().getString("TVEDocDescriptions.Komentarz"));
      JPanel commentPanel = new JPanel(new SpringLayout());
      commentPanel.add(new JLabel(" "));
      commentPanel.add(this.remarksField);
      commentPanel.add(new JLabel(" "));
      LayoutUtil.makeCompactGrid(commentPanel, 3, 1, 0, 0, 0, 0);
      this.descriptionList = this.descriptionSource.getItems();
      // A comment chooser is wired only when there are predefined comments, or when descriptions
      // are required for VAT invoices.
      if (this.descriptionList.size() > 0 || MainApplication.getDescriptionRegistry().isRequiredFor(DocumentType.FakturaVat)) {
         CommentChooser commentSelection = new CommentChooser(this);
         this.commentButton.addActionListener(new CommentAction(this, commentSelection));
      }

      this.auxiliaryPanel.add(commentLabel);
      this.auxiliaryPanel.add(commentPanel);
      this.auxiliaryPanel.add(this.commentButton);
      // Every branch adds exactly three cells. In fuel-only mode two hidden text fields fill the
      // label and value cells, so the info button stays in the third column and the count stays
      // divisible by three.
      if (this.fuelEnabled || this.editMode) {
         this.auxiliaryField = new JTextField("");
         this.auxiliaryField.setVisible(false);
         this.extraField = new JTextField("");
         this.extraField.setVisible(false);
         if (this.fuelEnabled && this.editMode) {
            this.auxiliaryPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Wydruk_jako_duplikat")));
            this.auxiliaryPanel.add(this.optionCheckBox);
            this.auxiliaryPanel.add(this.fuelInfoButton);
         } else if (this.fuelEnabled) {
            this.auxiliaryPanel.add(this.auxiliaryField);
            this.auxiliaryPanel.add(this.extraField);
            this.auxiliaryPanel.add(this.fuelInfoButton);
         } else if (this.editMode) {
            this.auxiliaryPanel.add(new JLabel(Messages2.getBundle().getString("TVEInvoice.Wydruk_jako_duplikat")));
            this.auxiliaryPanel.add(this.optionCheckBox);
            this.auxiliaryPanel.add(new JLabel(""));
         }
      }

      // The due-date row stays last because updatePaymentPanel removes it and appends it again
      // at the end.
      this.auxiliaryPanel.add(this.extraLabel);
      this.auxiliaryPanel.add(this.extraPanel);
      this.auxiliaryPanel.add(this.extraButton);
      // Example: with the optional row there are 24 components, giving 8 rows of 3 columns with
      // 5-pixel gaps and padding; without it, 21 components give 7 rows.
      LayoutUtil.makeCompactGrid(this.auxiliaryPanel, this.auxiliaryPanel.getComponentCount() / 3, 3, 5, 5, 5, 5);
      this.invoice.getContentPanel().setLayout(new BorderLayout());
      this.invoice.getContentPanel().add(this.auxiliaryPanel, "Center");
      JPanel buttonPanel = new JPanel(new FlowLayout());
      buttonPanel.add(this.saveButton);
      buttonPanel.add(this.exitButton);
      this.invoice.getContentPanel().add(buttonPanel, "South");
      // selectPaymentMethod runs before updatePaymentPanel because the latter reads the selected
      // form to decide whether the due-date row is shown. It also needs the finished mainPanel,
      // since it rebuilds the grid from the component count.
      this.selectPaymentMethod();
      this.updateFieldStates();
      this.updatePaymentPanel();
      // After the layout is final, keyboard navigation is linked and focus goes to the
      // payment-form combo.
      this.joinKeyNavigation();
      this.formCombo.requestFocusInWindow();
   }

   /**
    * Selects the combo entry whose form id equals the model's payment form. With no match, or no
    * model form, the current selection stays.
    */
   final void selectPaymentMethod() {
      if (this.model.getPaymentForm() != null) {
         try {
            for(int index = 0; index < this.availablePaymentForms.length; ++index) {
               if (this.availablePaymentForms[index].getId().compareWith(this.model.getPaymentForm().getId()) == 0) {
                  // Changing the selected index fires the combo's action listeners, as any
                  // selection change does.
                  this.formCombo.setSelectedIndex(index);
                  break;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Sets which controls may be used. It depends on the document kind (standalone or
    * receipt-based), on edit mode and on user rights. Both address areas end up read-only in every
    * case.
    */
   protected void updateFieldStates() {
      // Standalone: recipient and payer can be picked only while no recipient is set, and the day
      // count is fixed. The payment form is locked only in edit mode.
      if (this.model.isStandalone()) {
         boolean noRecipient = this.model.getRecipient() == null;
         this.clientButton.setEnabled(noRecipient);
         this.payerSelectButton.setEnabled(noRecipient);
         this.extraButton.setEnabled(false);
         this.cashField.setEnabled(false);
         if (this.editMode) {
            this.paymentFormButton.setEnabled(false);
            this.formCombo.setEnabled(false);
         } else {
            this.paymentFormButton.setEnabled(true);
            this.formCombo.setEnabled(true);
         }
      } else if (this.editMode) {
         this.remarksField.setText(this.model.getComment());
         this.remarksField.setEnabled(true);
         this.paymentFormButton.setEnabled(false);
         this.formCombo.setEnabled(false);
         this.cashField.setEnabled(false);
         this.extraButton.setEnabled(false);

         try {
            boolean payerEditable = true;
            if (MainApplication.getRights().check(Permission.PAYER_CHANGE) == AvailabilityState.UNAAVAILABLEE) {
               payerEditable = false;
            }

            this.payerSelectButton.setEnabled(payerEditable);
            boolean recipientEditable = true;
            boolean paymentEditable = true;
            // Without the recipient-edit right, both recipient and payment controls are locked.
            // With it, a card payment is editable only when `isCardTerminalActive` returns true.
            if (MainApplication.getRights().check(Permission.RECIPIENT_EDIT) == AvailabilityState.UNAAVAILABLEE) {
               recipientEditable = false;
               paymentEditable = false;
            } else if (this.model.getPaymentForm().getKind() == PaymentKind.CARD) {
               paymentEditable = this.isCardTerminalActive();
            }

            this.clientButton.setEnabled(recipientEditable);
            this.fuelInfoButton.setEnabled(recipientEditable);
            this.paymentFormButton.setEnabled(paymentEditable);
            this.formCombo.setEnabled(paymentEditable);
            this.extraButton.setEnabled(paymentEditable);
            this.cashField.setEnabled(paymentEditable);
            if (MainApplication.getRights().check(Permission.PAYER_CHANGE) == AvailabilityState.UNAAVAILABLEE) {
               this.payerSelectButton.setEnabled(false);
            }

            // A model that is no longer editable disables the buttons after all the per-control
            // settings.
            if (!this.model.isEditable()) {
               this.disableButtons();
            }
         } catch (Exception e) {
            // Any failure, including a missing payment form, leaves the buttons disabled.
            e.printStackTrace();
            this.disableButtons();
         }
      }

      this.addressArea.setEditable(false);
      this.detailsArea.setEditable(false);
   }

   // true when the service of the selected payment form is not active, so no terminal step is needed
   private boolean isCardTerminalActive() {
      // Example: a service reporting active returns false. Any exception in the lookup also
      // returns false.
      try {
         String serviceName = this.model.getPaymentForm().getServiceName();
         if (MainApplication.getCardPayments().getServiceByName(serviceName).isActive()) {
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
   public void onVisibilityChanged(boolean visible) {
      if (!this.editMode && visible && (this.model.getRecipient() == null || this.model.getRecipient().getId().isEmpty())) {
         this.openClientDialog();
      }

      this.cashField.requestFocusInWindow();
   }

   @Override
   public void enableLookupButtons() {
      MainApplication.getKeyboard().reset();
      MainApplication.getKeyboard().attach(container);
      container.registerAction(KeyBinding.CLOSE.getKeyCode(), new CloseAction(this));
   }

   @Override
   void openClientDialog() {
      // When the right check fails, the empty branch leaves the method without changing anything.
      if (!AppConfig.getController().checkRight(Permission.RECIPIENT_CHANGE, Messages2.getBundle().getString("TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
      }
      else {
         ContractorLookup customerContext;
         // Standalone invoices edit the recipient context; otherwise the receipt's own customer
         // context is changed.
         if (this.model.isStandalone()) {
            customerContext = this.model.getRecipientContext();
         } else {
            customerContext = this.model.getReceipt().getCustomerContext();
         }

         DocumentId previousRecipientId = null;
         if (customerContext.getRecord() != null) {
            // Replacing an existing recipient needs a YES. Any other answer returns before any
            // lookup, keeping the current recipient and discounts.
            previousRecipientId = customerContext.getCustomerId();
            Answer answer = buttonFactory.ask("UWAGA", "Zmiana wybranego wcześniej ODBIORCY skutkować będzie usunięciem naliczonych dotychczas rabatów, a następnie naliczeniem ich na nowo, w oparciu o warunki ustalone dla wybieranego kontrahenta. Czy potwierdzasz zmianę odbiorcy ?");
            if (answer != Answer.YES) {
               return;
            }
         }

         boolean found = false;
         if (MainApplication.isFuelStation() && AppConfig.getSettings().isLicensePlateSearch()) {
            InputDialog plateDialog = new InputDialog(buttonFactory, KeyBinding.CONFIRM, Icons.CONFIRM, KeyBinding.CANCEL, Icons.CANCEL, AppConfig.getTheme().getKeyboardStyle(), Messages2.getBundle().getString("TVEReceipt.Wprowadz_numer_rejestracyjny"), "", "", MainApplication.getKeypadMode());
            buttonFactory.showView(plateDialog, true);

            try {
               DocumentId currentId = null;
               if (customerContext.getRecord() != null) {
                  currentId = customerContext.getRecord().getId();
               }

               // The typed plate is kept in the session under "CarLicensePlate" for the lookup,
               // and removed again once the form is refreshed.
               buttonFactory.getSession().put("CarLicensePlate", plateDialog.getText());
               customerContext.findByLicensePlate(plateDialog.getText(), new ContractorListener(this, currentId), false);
               // `found` becomes true only if the plate search returned without throwing. The
               // tax-number step and the picker are skipped then.
               found = true;
            } catch (ApiException e) {
               // "Plate not found" and "plate not selected" are only logged, so the flow falls
               // through to the tax-number step.
               if (e.getCode() == ApiErrorCode.LICENSE_PLATE_NOT_FOUND) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else if (e.getCode() == ApiErrorCode.LICENSE_PLATE_NOT_SELECTED) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else {
                  buttonFactory.showError(e.getMessage(), e.getMessage(), e);
               }
            } catch (Exception e) {
               buttonFactory.showError(e.getMessage(), e.getMessage(), e);
            }
         }

         if (!found && this.isOnline()) {
            InputDialog taxIdDialog = new InputDialog(buttonFactory, KeyBinding.CONFIRM, Icons.CONFIRM, KeyBinding.CANCEL, Icons.CANCEL, AppConfig.getTheme().getKeyboardStyle(), "Wprowadź NIP", "", "", MainApplication.getKeypadMode());
            buttonFactory.showView(taxIdDialog, true);
            if (taxIdDialog.isConfirmed() && taxIdDialog.getText().trim().length() > 0) {
               DocumentId currentId = null;
               if (customerContext.getRecord() != null) {
                  currentId = customerContext.getRecord().getId();
               }

               String taxId = taxIdDialog.getText();
               CheckMode checkMode = this.getStatus();
               // `CheckMode.NO` skips tax-number validation. It matters only for numbers the
               // validator marks as applicable and invalid.
               if (taxId.length() > 0 && checkMode != CheckMode.NO) {
                  TaxIdCheckResult checkResult = TaxIdValidator.check(taxId);
                  if (checkResult.applicable && !checkResult.valid) {
                     boolean rejected = false;
                     // In WARNING mode only an explicit NO rejects the number. Any other mode
                     // shows an error and always rejects it.
                     if (checkMode == CheckMode.WARNING) {
                        Answer answer = buttonFactory.ask("Błędny numer NIP", "Numer NIP jest nieprawdiłowy. Czy napewno chcesz kontynuować?");
                        if (answer == Answer.NO) {
                           rejected = true;
                        }
                     } else {
                        buttonFactory.showError("Numer NIP jest nieprawdiłowy", "Numer NIP jest nieprawdiłowy");
                        rejected = true;
                     }

                     // A rejected number returns from the whole method, skipping the picker, the
                     // refresh and the session cleanup.
                     if (rejected) {
                        return;
                     }
                  }
               }

               try {
                  customerContext.findByNip(taxId, new ContractorListener(this, currentId), true);
                  found = true;
               } catch (ApiException e) {
                  // An unknown tax number offers to create the contractor, and `found` takes that
                  // result. Other API errors leave `found` false, so the picker opens.
                  if (e.getCode() == ApiErrorCode.NIP_NOT_FOUND) {
                     found = AppConfig.getDialogs().createContractor(buttonFactory, customerContext, taxId);
                  }
               }
            }
         }

         if (!found) {
            ContentView selectionView = AppConfig.getDialogs().createContractorDialog(buttonFactory, customerContext, false, AppConfig.getDialogs().getDefaultMode());
            buttonFactory.showView(selectionView, true);
         }

         // With promotions on, a receipt-based invoice reapplies discounts for the new customer
         // before the model is refreshed from the receipt.
         if (MainApplication.getPromotionSettings().isEnabled() && !this.model.isStandalone()) {
            this.model.getReceipt().getDiscountManager().reapplyDiscounts(new DiscountContext(this.model.getReceipt(), ReceiptPrintType.RECEIPT));
         }

         if (this.model.getReceipt() != null) {
            this.model.refreshFromReceipt(false);
         } else {
            try {
               // Standalone: with no payer yet, the payer is the recipient's linked payer if
               // stored and not archived, otherwise the recipient itself when flagged as payer. A
               // payer equal to the recipient is reloaded.
               if (this.model.getRecipient() != null) {
                  Contractor payer = null;
                  if (this.model.getPayer() == null) {
                     DocumentId payerId = this.model.getRecipient().getPayerId();
                     if (payerId != null) {
                        Contractor storedPayer = Contractor.findById(payerId);
                        if (storedPayer != null && !storedPayer.isArchived()) {
                           payer = storedPayer;
                        }
                     } else if (this.model.getRecipient().isPayer()) {
                        payer = this.model.getRecipient();
                     }
                  } else if (this.model.getRecipient().getId().compareTo(this.model.getPayer().getId()) == 0) {
                     payer = Contractor.findById(this.model.getPayer().getId());
                  }

                  if (payer != null) {
                     boolean accepted = true;
                     VatStatus vatStatus = payer.getVatStatus();
                     // Only active or exempt VAT registration passes silently. Mode YES drops the
                     // payer without a message, and WARNING asks and drops on NO.
                     if (vatStatus != VatStatus.ZarejestrowanyJakoCzynny && vatStatus != VatStatus.ZarejestrowanyJakoZwolniony) {
                        CheckMode vatCheckMode = AppConfig.getSettings().getVatCheckMode();
                        if (vatCheckMode == CheckMode.YES) {
                           accepted = false;
                        } else if (vatCheckMode == CheckMode.WARNING) {
                           Answer answer = buttonFactory.ask("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem VAT. Czy chcesz wybrać tego kontrahenta ?");
                           if (answer == Answer.NO) {
                              accepted = false;
                           }
                        }
                     }

                     if (accepted) {
                        this.model.setPayer(payer);
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // The day count is kept unless the recipient changed. Example: switching to a contractor
         // with 14 payment days whose first allowed form is a transfer sets the field to "14". A
         // cash form leaves "0".
         String days = this.cashField.getText();

         try {
            DocumentId selectedId = this.model.getRecipientContext().getCustomerId();
            if (selectedId != null && (previousRecipientId == null || selectedId.compareTo(previousRecipientId) != 0)) {
               days = "0";
               this.selectAllowedPaymentMethod();
               if (this.isMoneyTransfer()) {
                  days = Integer.toString(this.model.getRecipientContext().getPaymentDays());
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.addressArea.setText(this.model.getRecipientContext().getDescription());
         this.detailsArea.setText(this.model.getPayerContext().getDescription());
         this.spareField.setText(this.model.getTotal().format("0.00"));
         this.cashField.setText(days);
         // The due date is recomputed from the new day count before the view refreshes.
         this.saveDueDate();
         this.invoice.refresh();
         buttonFactory.getSession().remove("CarLicensePlate");
         // Listeners are notified only when a callback was supplied.
         if (this.changeCallback != null) {
            this.changeCallback.onChanged();
         }

      }
   }

   @Override
   void editClient() {
      if (!AppConfig.getController().checkRight(Permission.RECIPIENT_EDIT, Messages2.getBundle().getString("TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
      }
      else {
         try {
            // A missing recipient makes this throw. The catch then shows the edit-error message.
            DocumentId previousId = this.model.getRecipient().getId();
            ContentView selectionView = AppConfig.getDialogs().createContractorDialog(buttonFactory, this.model.getRecipientContext(), false, AppConfig.getDialogs().getDefaultMode());
            buttonFactory.showView(selectionView, true);
            DocumentId selectedId = this.model.getRecipientContext().getCustomerId();
            // A different recipient marks `clientSet`. In fuel mode it also clears all five
            // vehicle fields, since they described the previous recipient.
            if (selectedId != null && previousId.compareTo(selectedId) != 0) {
               this.clientSet = true;
               if (this.fuelEnabled) {
                  this.model.getVehicle().setLicensePlate("");
                  this.model.getVehicle().setDriverText("");
                  this.model.getVehicle().setMileage("");
                  this.model.getVehicle().setNotes("");
                  this.model.getVehicle().setCardNumber("");
               }
            }

            this.addressArea.setText(this.model.getRecipientContext().getDescription());
         } catch (Exception e) {
            e.printStackTrace();
            buttonFactory.showError(Messages2.getBundle().getString("TVEInvoice.Blad_podczas_edycji_danych_klienta"), e.getLocalizedMessage());
         }

      }
   }

   @Override
   void openPayerDialog() {
      if (this.editMode && !AppConfig.getController().checkRight(Permission.PAYER_CHANGE, Messages2.getBundle().getString("TVEInvoice.Zmiana_danych_klienta_na_fakturze"))) {
      }
      else {
         boolean found = false;
         DocumentId previousPayerId = this.model.getPayerContext().getCustomerId();
         if (MainApplication.isFuelStation() && AppConfig.getSettings().isLicensePlateSearch()) {
            InputDialog plateDialog = new InputDialog(buttonFactory, KeyBinding.CONFIRM, Icons.CONFIRM, KeyBinding.CANCEL, Icons.CANCEL, AppConfig.getTheme().getKeyboardStyle(), Messages2.getBundle().getString("TVEReceipt.Wprowadz_numer_rejestracyjny"), "", "", MainApplication.getKeypadMode());
            buttonFactory.showView(plateDialog, true);

            try {
               // Unlike the recipient path, the plate search runs only for a confirmed, non-blank
               // entry.
               if (plateDialog.isConfirmed() && plateDialog.getText().trim().length() > 0) {
                  DocumentId currentId = null;
                  if (this.model.getPayerContext().getRecord() != null) {
                     currentId = this.model.getPayerContext().getRecord().getId();
                  }

                  buttonFactory.getSession().put("CarLicensePlate", plateDialog.getText());
                  this.model.getPayerContext().findByLicensePlate(plateDialog.getText(), new ContractorListener(this, currentId), false);
                  found = true;
               }
            } catch (ApiException e) {
               if (e.getCode() == ApiErrorCode.LICENSE_PLATE_NOT_FOUND) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else if (e.getCode() == ApiErrorCode.LICENSE_PLATE_NOT_SELECTED) {
                  MainApplication.getLogger().log(Level.WARNING, e.getDetails());
               } else {
                  buttonFactory.showError(e.getMessage(), e.getMessage(), e);
               }
            } catch (Exception e) {
               buttonFactory.showError(e.getMessage(), e.getMessage(), e);
            }
         }

         if (!found && this.isOnline()) {
            ContractorLookup payerContext = this.model.getPayerContext();
            InputDialog taxIdDialog = new InputDialog(buttonFactory, KeyBinding.CONFIRM, Icons.CONFIRM, KeyBinding.CANCEL, Icons.CANCEL, AppConfig.getTheme().getKeyboardStyle(), "Wprowadź NIP", "", "", MainApplication.getKeypadMode());
            buttonFactory.showView(taxIdDialog, true);
            if (taxIdDialog.isConfirmed() && taxIdDialog.getText().trim().length() > 0) {
               DocumentId currentId = null;
               if (payerContext.getRecord() != null) {
                  currentId = payerContext.getRecord().getId();
               }

               String taxId = taxIdDialog.getText();
               CheckMode checkMode = this.getStatus();
               if (taxId.length() > 0 && checkMode != CheckMode.NO) {
                  TaxIdCheckResult checkResult = TaxIdValidator.check(taxId);
                  if (checkResult.applicable && !checkResult.valid) {
                     boolean rejected = false;
                     if (checkMode == CheckMode.WARNING) {
                        Answer answer = buttonFactory.ask("Błędny numer NIP", "Numer NIP jest nieprawdiłowy. Czy napewno chcesz kontynuować?");
                        if (answer == Answer.NO) {
                           rejected = true;
                        }
                     } else {
                        buttonFactory.showError("Numer NIP jest nieprawdiłowy", "Numer NIP jest nieprawdiłowy");
                        rejected = true;
                     }

                     // A rejected tax number leaves the method before the payer text and the
                     // session entry are updated.
                     if (rejected) {
                        return;
                     }
                  }
               }

               try {
                  payerContext.findByNip(taxId, new ContractorListener(this, currentId), false);
                  found = true;
               } catch (ApiException e) {
                  // An unknown tax number offers to create the contractor, and the picker opens
                  // only if that fails.
                  if (e.getCode() == ApiErrorCode.NIP_NOT_FOUND) {
                     found = AppConfig.getDialogs().createContractor(buttonFactory, payerContext, taxId);
                  }
               }
            }
         }

         if (!found) {
            ContentView selectionView = AppConfig.getDialogs().createContractorDialog(buttonFactory, this.model.getPayerContext(), true, AppConfig.getDialogs().getDefaultMode());
            buttonFactory.showView(selectionView, true);
            this.detailsArea.setText(this.model.getPayerContext().getDescription());
         }

         DocumentId newPayerId = this.model.getPayerContext().getCustomerId();

         try {
            // `payerSet` is raised when a payer appears or changes id. Removing the payer (new id
            // null) leaves it unchanged.
            if (previousPayerId == null && newPayerId != null) {
               this.payerSet = true;
            } else if (previousPayerId != null && newPayerId != null && previousPayerId.compareTo(newPayerId) != 0) {
               this.payerSet = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.invoice.refresh();
         buttonFactory.getSession().remove("CarLicensePlate");
         this.detailsArea.setText(this.model.getPayerContext().getDescription());
      }
   }

   /**
    * Opens a numeric input prefilled from the paid-at-till field. `DecimalFieldUpdater` writes the
    * result back before the form refreshes.
    */
   public void editPaidInCash() {
      DecimalFieldUpdater callback = new DecimalFieldUpdater(this);
      AppConfig.getDialogs().showNumberInput(buttonFactory, "", Messages2.getBundle().getString("TVEInvoice.Zaplacono_w_kasie"), Amount.parse(this.zeroAmountField.getText()), callback, 2, 5, false, false, false, true, true);
      this.invoice.refresh();
   }

   /**
    * Asks for the due-day count until the entered value is at most 999, showing an error after
    * each larger one.
    */
   public void editDueDays() {
      ZeroFieldUpdater callback = new ZeroFieldUpdater(this);

      while(true) {
         AppConfig.getDialogs().showNumberInput(buttonFactory, "", Messages2.getBundle().getString("TVEInvoice.Termin_platnosci_ilosc_dni"), Amount.parse(this.cashField.getText()), callback, 0, 5, false, false, false, true, true);
         // Example: 1200 shows the error and asks again, while 30 sets the due date to the sale
         // date plus 30. Non-numeric text makes this parse throw out of the method.
         if (new Integer(this.cashField.getText()) <= 999) {
            try {
               ChangeSet dueDate = ChangeSetFactory.copy(this.model.getSaleDate());
               // Only this date update catches a parse failure, which it ignores. Negative counts
               // pass here and are refused later by `validateInvoice`.
               dueDate.addDays((new Integer(this.cashField.getText())).intValue());
               this.payerField.setDate(dueDate);
            } catch (NumberFormatException e) {
            }

            this.invoice.refresh();
            return;
         }

         buttonFactory.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), Messages2.getBundle().getString("TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999"));
      }
   }

   @Override
   public boolean canCancel() {
      // The view reports that it cannot be cancelled, so leaving goes through the close path.
      return false;
   }

   @Override
   public Component getFocusComponent() {
      return null;
   }

   @Override
   void showFuelInfo() {
      Vehicle info = this.model.getVehicle();
      // The five values are captured before the dialog so they can be compared after it. A null
      // among them makes the comparison throw, and the catch only prints it.
      String registration = info.getLicensePlate();
      String driverText = info.getDriverText();
      String mileage = info.getMileage();
      String cardNumber = info.getCardNumber();
      String notes = info.getNotes();
      VehicleDialog dialog = AppConfig.getDialogs().createVehicleDialog(buttonFactory, info);
      buttonFactory.showView(dialog, true);
      this.invoice.refresh();
      if (this.editMode && dialog.isConfirmed()) {
         try {
            if (!registration.equals(info.getLicensePlate())) {
               this.formSet = true;
            }

            if (!driverText.equals(info.getDriverText())) {
               this.formSet = true;
            }

            if (!mileage.equals(info.getMileage())) {
               this.formSet = true;
            }

            if (!cardNumber.equals(info.getCardNumber())) {
               this.formSet = true;
            }

            if (!notes.equals(info.getNotes())) {
               this.formSet = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Enabling rebinds the keyboard through `enableLookupButtons`. Disabling refreshes the main
    * window instead.
    */
   private void setButtonsEnabled(boolean enabled) {
      this.exitButton.setEnabled(enabled);
      this.saveButton.setEnabled(enabled);
      if (enabled) {
         this.enableLookupButtons();
      } else {
         this.refreshMainWindow();
      }

   }

   @Override
   void prepareSave() {
      // Requires a combo selection, and for non-cash, non-card forms an integer in the day field.
      PaymentKind type = this.availablePaymentForms[this.formCombo.getSelectedIndex()].getKind();
      int days = 0;
      if (type != PaymentKind.CASH && type != PaymentKind.CARD) {
         days = Integer.valueOf(this.cashField.getText());
      }

      // Example: the model has 14 days and a transfer form. Choosing cash gives 0 days, so the
      // flag is set; keeping the transfer with "14" leads on to the form-id comparison.
      if (this.model.getPaymentDays() != days) {
         this.paymentSet = true;
      } else {
         try {
            if (this.model.getPaymentForm().getId().compareWith(this.availablePaymentForms[this.formCombo.getSelectedIndex()].getId()) != 0) {
               this.paymentSet = true;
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
               Receipt receipt = this.model.getReceipt();
               DocumentSource.Form form = this.availablePaymentForms[this.formCombo.getSelectedIndex()];
               // The model gets the chosen form with the full total and zero change first. Credit
               // and transfer keep this, while cash and card may update it below.
               this.model.setPayment(form, this.paymentFormRegistry.getCurrency(), this.model.getTotal(), Amount.ZERO);
               PaymentKind type = form.getKind();
               CashbackAmount paidAmount;
               CashbackAmount change;
               if (type == PaymentKind.CASH) {
                  change = Amount.ZERO;
                  // For a receipt-based cash sale, a payment dialog limited to this one form id
                  // collects the tendered amount and change. Cancelling returns with `processed`
                  // still false, so saving can be retried.
                  if (!this.model.isStandalone()) {
                     HashSet formIds = new HashSet();
                     formIds.add((int) form.getId().getValue());
                     PaymentDialog paymentDialog = AppConfig.getDialogs().createPaymentDialog(buttonFactory, receipt, null, null, false, null, formIds, true, false);
                     buttonFactory.showView(paymentDialog, true);
                     if (!paymentDialog.isAccepted()) {
                        return;
                     }

                     paidAmount = receipt.getPayments().getPaid();
                     change = receipt.getPayments().getChange();
                  } else {
                     // A standalone cash invoice records the full total as paid, with zero change.
                     paidAmount = this.model.getTotal();
                  }

                  this.model.setPayment(form, this.paymentFormRegistry.getCurrency(), paidAmount, change);
               } else if (type == PaymentKind.CARD) {
                  // A declined or failed card payment returns before `processed` is set, so the
                  // invoice stays unsaved and can be saved again.
                  boolean accepted = this.runCardPayment();
                  if (!accepted) {
                     return;
                  }
               }

               // From here on any later call does nothing, even after a caught save exception.
               this.processed = true;
               this.descriptionSource.addItem(this.pendingText);
               int days = 0;
               // Cash and card invoices always store 0 due days, whatever the field shows.
               if (type != PaymentKind.CASH && type != PaymentKind.CARD) {
                  days = Integer.valueOf(this.cashField.getText());
               }

               this.model.setPaymentDays(days);
               this.model.setDescriptions(this.descriptionSource.getCurrentName());
               PendingVoucher[] vouchers;
               if (this.model.getReceipt() != null) {
                  // Pending vouchers are read from the receipt's discount manager before the save,
                  // and printed after the invoice.
                  vouchers = this.model.getReceipt().getDiscountManager().getPendingVouchers();
               } else {
                  vouchers = new PendingVoucher[0];
               }

               this.model.save();
               // The cash drawer opens for every form except a money transfer, so card and credit
               // sales open it too.
               if (this.model.getPaymentForm().getKind() != PaymentKind.MONEY_TRANSFER) {
                  MainApplication.getFiscalPrinter().openDrawer();
               }

               // Prints without the contractor check; on success printing also disposes the view.
               this.finishInvoice(false);
               if (vouchers.length > 0) {
                  try {
                     VoucherPrinter.print(vouchers, MainApplication.getPosNumber());
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               // Disabling the buttons keeps the saved form from being used again while the final
               // messages show.
               this.setButtonsEnabled(false);
               // When a payment document exists and printing it is enabled, the user may print it.
               // Otherwise a plain issued-and-printed message is shown.
               if (this.model.getPaymentDocument() != null && AppConfig.getSettings().isPaymentDocumentPrintEnabled()) {
                  Answer answer = buttonFactory.ask("", Messages2.getBundle().getString("TVEInvoice.Faktura_zostala_wystawiona_i_wydrukowana_czy_chcesz_wydrukowac_dokument_wplaty_za_fakture_VAT"));
                  if (answer == Answer.YES) {
                     AppConfig.getController().printPaymentDocument(this.model.getPaymentDocument());
                  }
               } else {
                  buttonFactory.showMessage("", Messages2.getBundle().getString("TVEInvoice.Faktura_zostala_wystawiona_i_wydrukowana"));
               }

               this.invoiceIssued = true;
               this.disposeView();
            }
         } catch (DemoLimitException e) {
            buttonFactory.showError("Błąd podczas zapisu faktury VAT", "Przekroczony limit ilości zapisanych dokumentów dla wersji DEMO.");
         } catch (SaveException e) {
            e.printStackTrace();
            buttonFactory.showError("Błąd podczas zapisu faktury VAT", e.getMessage());
         } catch (SafeDocumentException e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   void warnCannotSave() {
      if (!this.processed) {
         try {
            if (this.validateInvoice()) {
               // The flag is set before saving, so a save exception still blocks any later call.
               this.processed = true;
               DocumentSource.Form form = this.availablePaymentForms[this.formCombo.getSelectedIndex()];
               PaymentKind type = form.getKind();
               this.descriptionSource.addItem(this.pendingText);
               int days = 0;
               if (type != PaymentKind.CASH && type != PaymentKind.CARD) {
                  days = Integer.valueOf(this.cashField.getText());
               }

               this.model.setPaymentDays(days);
               this.model.setDescriptions(this.descriptionSource.getCurrentName());
               this.model.setPayment(form, this.paymentFormRegistry.getCurrency(), this.model.getTotal(), Amount.ZERO);
               this.model.setReprint(true);
               this.model.save();
               this.finishInvoice(false);
               MainApplication.getLogger().log(Level.INFO, "Ponowny zapis i wydruk faktury VAT: nr=" + this.model.getNumber());
               buttonFactory.showMessage("", Messages2.getBundle().getString("TVEInvoice.Faktura_zostala_wydrukowana"));
               this.disposeView();
               return;
            }
         } catch (DemoLimitException e) {
            buttonFactory.showError("Błąd podczas zapisu faktury VAT", "Przekroczony limit ilości zapisanych dokumentów dla wersji DEMO.");
         } catch (SaveException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Returns true without a terminal step when isCardTerminalActive does. Otherwise the card
    * terminal of the form's service takes the sale, as the station's cashier makes it.
    */
   private boolean runCardPayment() {
      if (this.isCardTerminalActive()) {
         return true;
      } else {
         // The card editor is built for a sale of the invoice total with zero cashback, for this
         // POS, receipt number and cashier, on the payment form's service.
         int posNumber = MainApplication.getPosNumber();
         CashierClearing cashier = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getUser(false);

         boolean accepted = false;
         CashbackAmount total = this.model.getTotal();
         ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale, true, total, Amount.ZERO, posNumber, MainApplication.getReceiptService().getReceiptNumber(), PosCacheFactory.getInstance().toInt(cashier.getId()), cashier.getName(), null, this.model.getPaymentForm().getServiceName(), null, MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());

         try {
            ContentView cardView = AppConfig.getInstance().createCardPaymentPanel(AppConfig.getMainFrame(), editor);
            buttonFactory.showDialog(cardView, true);
            // After the modal card dialog the result comes from the editor's acceptance flag. A
            // card-payment exception is logged and the method returns false.
            accepted = editor.isAcceptance();
         } catch (ECardPaymentException e) {
            e.printStackTrace();
            MainApplication.getLogger().log(Level.WARNING, e.getMessage());
         }

         return accepted;
      }
   }

   /**
    * Closes the invoice view and clears the reference, then refreshes the main window. A second
    * call skips the close because `invoice` is already null.
    */
   private void disposeView() {
      if (this.invoice != null) {
         this.invoice.close();
      }

      this.invoice = null;
      this.refreshMainWindow();
   }

   /**
    * Checks, in order, that the invoice can be saved, stopping with a message at the first
    * failure. The checks are: recipient set and not sale-blocked, payer set, not blocked and
    * flagged as payer, comment present if required, payer VAT status, and day count from 0 to 999.
    */
   private boolean validateInvoice() {
      if (this.model.getRecipient() != null && !this.model.getRecipient().getId().isEmpty()) {
         if (this.model.getRecipient().isSaleBlocked()) {
            buttonFactory.showError("Operacja nie może zostać wykonana", "Nie można wystawić dokumentu dla wybranego odbiorcy ponieważ ma włączoną całkowitą blokadę sprzedaży.");
            return false;
         } else if (this.model.getPayer() != null && !this.model.getPayer().getId().isEmpty()) {
            if (this.model.getPayer().isSaleBlocked()) {
               buttonFactory.showError("Operacja nie może zostać wykonana", "Nie można wystawić dokumentu dla wybranego płatnika ponieważ ma włączoną całkowitą blokadę sprzedaży.");
               return false;
            } else if (!this.model.getPayer().isPayer()) {
               buttonFactory.showError("Źle wybrany płatnik", "Kontrahent: " + this.model.getPayer().getName() + " nie jest odbiorcą płatnikiem.");
               return false;
            } else if (this.commentRequired && this.pendingText.trim().length() == 0) {
               buttonFactory.showMessage(Messages2.getBundle().getString("TVEInvoice.Blad"), Messages2.getBundle().getString("TVEInvoice.Komentarz_do_dokumentu_musi_byc_wybrany"));
               return false;
            } else {
               try {
                  VatStatus vatStatus = this.model.getPayer().getVatStatus();
                  // A payer outside active or exempt VAT registration blocks saving only in mode
                  // YES. WARNING mode lets it pass here without asking.
                  if (vatStatus != VatStatus.ZarejestrowanyJakoCzynny && vatStatus != VatStatus.ZarejestrowanyJakoZwolniony) {
                     CheckMode vatCheckMode = AppConfig.getSettings().getVatCheckMode();
                     if (vatCheckMode == CheckMode.YES) {
                        buttonFactory.showError("Nie można zapisać dokumentu", "Wybrany płatnik nie jest czynnym podatnikiem VAT.");
                        return false;
                     }
                  }

                  // The day field is checked for every payment kind. Non-transfer forms pass
                  // because `updatePaymentPanel` resets it to "0". Example: "1000" and "-1" fail,
                  // while "abc" shows the cannot-interpret message.
                  if ((new Integer(this.cashField.getText())).intValue() > 999) {
                     buttonFactory.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), Messages2.getBundle().getString("TVEInvoice.Nie_mozna_wybrac_ilosci_dni_wiekszej_od_999"));
                     return false;
                  }

                  if ((new Integer(this.cashField.getText())).intValue() < 0) {
                     buttonFactory.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), "Nie można wybrać ilości mniejszej od 0");
                     return false;
                  }
               } catch (NumberFormatException e) {
                  buttonFactory.showError(Messages2.getBundle().getString("TVEInvoice.Blad_przy_okreslaniu_ilosci_dni"), Messages2.getBundle().getString("TVEInvoice.Nie_mozna_zinterpretowac_wpisu_ilosci_dni"));
                  return false;
               } catch (Exception e) {
                  // Any other failure rejects the save silently after printing the stack trace.
                  e.printStackTrace();
                  return false;
               }

               return true;
            }
         } else {
            buttonFactory.showError("Nie został wybrany płatnik", "Nie został wybrany płatnik do którego ma zostać przypisana faktura");
            return false;
         }
      } else {
         buttonFactory.showError(Messages2.getBundle().getString("TVEInvoice.Nie_zostal_wybrany_odbiorca"), Messages2.getBundle().getString("TVEInvoice.Nie_zostal_wybrany_odbiorca_dla_ktorego_ma_byc_wystawiona_faktura"));
         return false;
      }
   }

   /**
    * Returns false when nothing is selected (index -1), for example when no payment form was
    * allowed.
    */
   final boolean isMoneyTransfer() {
      if (this.formCombo.getSelectedIndex() == -1) {
         return false;
      } else {
         return this.availablePaymentForms[this.formCombo.getSelectedIndex()].getKind() == PaymentKind.MONEY_TRANSFER;
      }
   }

   /**
    * Shows the due-date row only for a money transfer and regrids the form. For any other form it
    * removes the row and resets the day count to "0".
    */
   final void updatePaymentPanel() {
      if (this.isMoneyTransfer()) {
         // Adding a component that is already in the container moves it to the end, so the
         // due-date row stays last.
         this.auxiliaryPanel.add(this.extraLabel);
         this.auxiliaryPanel.add(this.extraPanel);
         this.auxiliaryPanel.add(this.extraButton);
      } else {
         this.auxiliaryPanel.remove(this.extraLabel);
         this.auxiliaryPanel.remove(this.extraPanel);
         this.auxiliaryPanel.remove(this.extraButton);
         this.cashField.setText("0");
      }

      this.saveDueDate();
      // Example: removing the row takes 24 components to 21 and the grid to 7 rows; adding it back
      // gives 8 rows. Requires `invoice` to be non-null, so it cannot run after `disposeView`.
      LayoutUtil.makeCompactGrid(this.auxiliaryPanel, this.auxiliaryPanel.getComponentCount() / 3, 3, 5, 5, 5, 5);
      this.invoice.updateLayout(true);
      this.invoice.refresh();
   }

   /**
    * Sets the shown due date to the sale date plus the day count. Non-numeric text is only printed
    * and leaves the previous date shown.
    */
   final void saveDueDate() {
      try {
         ChangeSet dueDate = ChangeSetFactory.copy(this.model.getSaleDate());
         dueDate.addDays((new Integer(this.cashField.getText())).intValue());
         this.payerField.setDate(dueDate);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

   }

   @Override
   void finishInvoice(boolean checkCustomers) {
      DocumentPrinter printer = MainApplication.getDocumentPrinter();
      if (printer != null) {
         PrintOptions options = PrintOptionsFactory.create(true, true, true, new TemplateKey(DocumentKinds.VAT_INVOICE));
         PrintTemplate template = null;
         // The template follows the ini value, defaulting to "A4". Example: "80mm" selects the 80
         // mm template, while "A4" selects the A4 one and any other value the 57 mm one.
         String templateSize = MainApplication.getIniFile().getString("DocumentPrinter", "GraphicTemplateSize", "A4");
         if (templateSize.equals("A4")) {
            template = MainApplication.getTemplates().getTemplate("InvoiceVat", options.getLayout(PaperSize.SizeA4));
         } else if (templateSize.equals("80mm")) {
            template = MainApplication.getTemplates().getTemplate("InvoiceVat80", options.getLayout(PaperSize.Size80mm));
         } else {
            template = MainApplication.getTemplates().getTemplate("InvoiceVat57", options.getLayout(PaperSize.Size57mm));
         }

         boolean customersVerified = true;
         // When requested, recipient and payer are checked before printing, and the result is
         // passed to the print call.
         if (checkCustomers) {
            customersVerified = InvoiceTools.checkContractors(this.model.getRecipientContext(), this.model.getPayerContext(), buttonFactory);
         }

         ProgressMonitor progress = AppConfig.getDialogs().createProgress("Wydruk faktury VAT", 100, true, false, false, false);

         try {
            // The duplicate checkbox, shown only in edit mode, decides whether the printout is a
            // duplicate.
            boolean duplicate = this.optionCheckBox.isSelected();
            this.model.print(duplicate, options.getOptions(), template, progress, printer, customersVerified);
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
    * Selects the first form, in combo order, whose kind the recipient allows. An empty recipient
    * context or an empty allowed set keeps the current selection.
    */
   private void selectAllowedPaymentMethod() {
      if (!this.model.getRecipientContext().isEmpty()) {
         Set allowedTypes = this.model.getRecipientContext().getAllowedPaymentTypes();
         if (allowedTypes.size() != 0) {
            for(int index = 0; index < this.availablePaymentForms.length; ++index) {
               // Example: allowed kinds {MONEY_TRANSFER} with forms [cash, card, transfer] select
               // index 2.
               if (allowedTypes.contains(this.availablePaymentForms[index].getKind())) {
                  this.formCombo.setSelectedIndex(index);
                  break;
               }
            }

         }
      }
   }

   @Override
   String[] getOfferedComments() {
      String[] comments = new String[this.descriptionList.size()];
      for (int i = 0; i < comments.length; i++) {
         comments[i] = this.descriptionList.get(i);
      }
      return comments;
   }
}
