package unnamed;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.logging.Level;
import javax.swing.JLabel;
import pl.com.galnolix.pcpos7.application.main.AppView;
import pl.com.galnolix.pcpos7.application.main.ApplicationType;
import pl.com.galnolix.pcpos7.application.main.DialogOptions;
import pl.com.galnolix.pcpos7.application.main.DocumentHelper;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainFrameActions;
import pl.com.galnolix.pcpos7.application.main.Permissions;
import pl.com.galnolix.pcpos7.application.main.SafeValueMode;
import pl.com.galnolix.pcpos7.application.main.ShiftCloseAction;

public class MainAppFrame extends BaseFrame implements MainFrameActions, ReceiptTabListener {
   
   MainPanel contentPanel;
   private AppConfig2 config;
   boolean active = false;
   private ReceiptListView currentView = null;
   private PanelSource currentDialog = null;
   private HashMap<ImageKey, ImageCache<String, BufferedImage>> imageCache = null;
   private NavigationPanel activeDialog = null;
   protected static AppView activeView = null;
   private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";
   static String pendingMessage = null;

   public void createReceipt(boolean allowInOnlineMode, CashierUser cashier, String description) {
      // Multiple receipts are allowed when the caller permits it or the fiscal printer reports
      // multi-receipt support. Otherwise only the warning below is shown.
      if (allowInOnlineMode || MainApplication.getFiscalPrinter().isMultiReceiptAllowed()) {
         if (!MainApplication.isExtraModulePurchased()) {
            this.showMessage(Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"), Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"));
         } else {
            try {
               int tabIndex = -1;
               boolean described = false;
               DocumentTabs tabs = this.getDocumentTabs();

               // Only tabs holding a current ReceiptPanel are described and closed. If none is
               // found, described stays false and a new receipt is created below.
               for(int index = 0; index < this.getTabCount(); ++index) {
                  ContentView view = tabs.getView(index);
                  if (view instanceof ReceiptPanel) {
                     ReceiptPanel panel = (ReceiptPanel)view;
                     if (!panel.isCurrent()) {
                        continue;
                     }

                     Receipt receipt = panel.getReceipt();
                     receipt.setTableIndex(-1);
                     receipt.setMultiReceipt(true);
                     receipt.setOpen(true);
                     receipt.getDescription().setEditable(true);
                     ReceiptDescriptionDialog dialog = new ReceiptDescriptionDialog(this, new DialogFlags(true, false, false), AppConfig.getTheme().getDescriptionDialogStyle(), receipt.getDescription(), InputSettings.of(DocumentHelper.getInputLocale(), DocumentHelper.getInputMode()), MainApplication.getKeypadMode(), AppConfig.getTheme().getKeyboardStyle());
                     if (description != null) {
                        dialog.setText(description);
                     }

                     this.showDialog(dialog, true);
                     // On cancel the method returns with nothing saved or closed. The flags set
                     // just above remain on the receipt.
                     if (!dialog.isConfirmed()) {
                        return;
                     }

                     // The note is capped at 255 by ByteUtils.truncate before it is stored in the
                     // RECEIPT_GASTRO section.
                     receipt.getSection(ReceiptType2.RECEIPT_GASTRO).setNote(ByteUtils.truncate(dialog.getText(), 255));
                     MainApplication.getLogger().log(Level.INFO, String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", dialog.getText(), receipt.getTransactionUuid()));
                     tabIndex = index;
                     described = true;
                     this.closeTab(tabIndex);
                     this.startBackgroundTask();
                  }
               }

               // Central pricing is used only on a server instance and external discounts only in
               // restaurant mode; in every other case false is passed.
               if (!described) {
                  Receipt receipt = ArrayUtil.createReceipt(AppConfig.getSettings().getPriceMode(), AppConfig.getSettings().getQuantityMode(), AppConfig.getSettings().getDiscountMode(), false, AppConfig.getSettings().isItemMergingEnabled(), AppConfig.getSettings().isNegativeItemsAllowed(), AppConfig.getSettings().isZeroPriceAllowed(), new ReceiptCallback(this), AppConfig.getSettings().isPriceEditAllowed(), AppConfig.getSettings().isQuantityEditAllowed(), AppConfig.getSettings().isItemVoidAllowed(), AppConfig.getSettings().isCustomerRequired(), AppConfig.getSettings().isPromotionsEnabled(), AppConfig.getSettings().isLoyaltyEnabled(), AppConfig.getSettings().getRoundingMode(), AppConfig.getSettings().isDepositItemsEnabled(), AppConfig.getSettings().isWeightItemsEnabled(), MainApplication.isServerInstance() ? MainApplication.getDatabase().getStoreOptions().isCentralPricingEnabled() : false, AppConfig.getSettings().isSetItemsEnabled(), MainApplication.isRestaurantMode() ? AppConfig.getSettings().isExternalDiscountsEnabled() : false, AppConfig.getSettings().isServiceChargeEnabled(), AppConfig.getSettings().isTipEnabled(), AppConfig.getSettings().isCourseNumberingEnabled(), false);
                  receipt.setMultiReceipt(true);
                  receipt.setTableIndex(-1);
                  receipt.setOpen(true);
                  receipt.getDescription().setEditable(true);
                  ReceiptDescriptionDialog dialog = new ReceiptDescriptionDialog(this, new DialogFlags(true, false, false), AppConfig.getTheme().getDescriptionDialogStyle(), receipt.getDescription(), InputSettings.of(DocumentHelper.getInputLocale(), DocumentHelper.getInputMode()), MainApplication.getKeypadMode(), AppConfig.getTheme().getKeyboardStyle());
                  if (description != null) {
                     dialog.setText(description);
                  }

                  this.showDialog(dialog, true);
                  if (!dialog.isConfirmed()) {
                     return;
                  }

                  receipt.getSection(ReceiptType2.RECEIPT_GASTRO).setNote(ByteUtils.truncate(dialog.getText(), 255));
                  MainApplication.getLogger().log(Level.INFO, String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", dialog.getText(), receipt.getTransactionUuid()));
                  this.addTab(new ReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), cashier, AppConfig.getTheme().getReceiptPanelStyle(), MainApplication.getPriceCalculator(), MainApplication.getTaxCalculator(), this.active, true, false, -1, MainApplication.getDisplayManager()), true);
                  this.startBackgroundTask();
               }
            } catch (Exception e) {
               MainApplication.showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), e);
               this.exitProgram(true);
            }
         }
      } else {
         this.showWarning("", Messages.getBundle().getString("TMainAppFrame.W_trybie_on_line_utworzenie_wielu_paragonow_jest_zakazane"));
      }
   }

   // Starts the background worker once, as a daemon thread.
   void startBackgroundTask() {
      // Training mode, disabled receipt sync or an already set activeDialog skip the start. The
      // field being non-null is what stops a second thread, and as a daemon the thread does not
      // hold the JVM open.
      if (!MainApplication.getPosOptions().isTrainingMode() && AppConfig.getSettings().isReceiptSyncEnabled() && this.activeDialog == null) {
         this.activeDialog = new NavigationPanel(this);
	      Thread thread = new Thread(this.activeDialog);
	      thread.setDaemon(true);
	      thread.start();
      }
   }

   public void resetReceiptFlags() {
      try {
         DocumentTabs tabs = this.getDocumentTabs();

         // Only current receipt panels are refreshed. Any Throwable is printed and swallowed so
         // callers are never interrupted.
         for(int index = 0; index < this.getTabCount(); ++index) {
            ContentView view = tabs.getView(index);
            if (view instanceof ReceiptPanel) {
               ReceiptPanel panel = (ReceiptPanel)view;
               if (panel.isCurrent()) {
                  panel.refresh(true);
               }
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the first ReceiptPanel whose transaction UUID matches, ignoring case. It returns null
    * when nothing matches, including when transactionUuid is null.
    */
   public ContentView findReceiptByUuid(String transactionUuid) {
      ReceiptPanel found = null;
      DocumentTabs tabs = this.getDocumentTabs();

      for(int index = 0; index < this.getTabCount(); ++index) {
         ContentView view = tabs.getView(index);
         if (view instanceof ReceiptPanel) {
            ReceiptPanel panel = (ReceiptPanel)view;
            if (panel.getReceipt().getTransactionUuid().toString().equalsIgnoreCase(transactionUuid)) {
               found = panel;
               break;
            }
         }
      }

      return found;
   }

   public void loadReceiptFromRequest(ReceiptRequest request, CashierUser cashier) {
      try {
         int openIndex = -1;
         DocumentTabs tabs = this.getDocumentTabs();
         
         for(int index = 0; index < this.getTabCount(); ++index) {
            ContentView view = tabs.getView(index);
            if (view instanceof ReceiptPanel && ((ReceiptPanel)view).getReceipt().getTransactionUuid().toString().equalsIgnoreCase(request.getTransactionUuid())) {
               openIndex = index;
               break;
            }
         }

         // A receipt that is already open in a tab is closed rather than loaded again, and the
         // request is cleared.
         if (openIndex != -1) {
            this.closeTab(openIndex);
            request.setPending(false);
            return;
         }

         Receipt receipt = MainApplication.getDatabase().getReceiptStore().loadReceipt(request.getReceiptId(), false);
         MainApplication.getFiscalPrinter().refreshStatus();
         // a receipt that does not match the current shift opens in the details dialog
         if (receipt.getHeader().getShift().getCashierId().compareWith(MainApplication.getShiftManager().getCurrentShift().getCashierId()) != 0) {
	         // Every path that returns normally clears the request's pending flag; when an
	         // exception is caught, it stays set.
	         ReceiptDetailsRequest detailsRequest = new ReceiptDetailsRequest();
	         detailsRequest.setReceiptId(request.getReceiptId());
	         JLabel label = new JLabel(Messages.getBundle().getString("TMainAppFrame.Szczegoly_rachunku"));
	         Font baseFont = AppConfig.getSettings().getBaseFont();
	         // Style 1 is Font.BOLD. The title keeps the base font's name at size 18.
	         Font titleFont = new Font(baseFont.getName(), 1, 18);
	         label.setFont(titleFont);
	         ReceiptDetailsDialog detailsDialog = new ReceiptDetailsDialog(this, detailsRequest, DialogOptions.RECEIPT_DETAILS, label);
	         this.showDialog(detailsDialog, true);
	         request.setPending(false);
            return;
         }

         boolean replaced = false;
         DocumentTabs currentTabs = this.getDocumentTabs();

         int index;
         // A current receipt panel is given the loaded receipt and its tab is then closed. A new
         // tab is added only when no such panel exists.
         for(index = 0; index < this.getTabCount(); ++index) {
            ContentView view = currentTabs.getView(index);
            if (view instanceof ReceiptPanel) {
               ReceiptPanel panel = (ReceiptPanel)view;
               if (panel.isCurrent()) {
                  panel.setReceipt(receipt);
                  int tabIndex = index;
                  replaced = true;
                  this.closeTab(tabIndex);
               }
            }
         }

         if (!replaced) {
            this.addTab(new ReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), cashier, AppConfig.getTheme().getReceiptPanelStyle(), MainApplication.getPriceCalculator(), MainApplication.getTaxCalculator(), this.active, true, false, -1, MainApplication.getDisplayManager()), true);
         }

         request.setPending(false);
         // The reservation is released only after the receipt is shown and the request cleared,
         // and only when it is not empty.
         if (!receipt.getReservation().isEmpty()) {
            ArrayUtil.getInstance().getReservationService().release(receipt.getReservation());
         }
         
         return;
      } catch (Exception e) {
         MainApplication.showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), e);
      }
   }

   int handleReceiptTab(boolean reload, CashierUser cashier) {
      this.currentView = this.createReceiptList(cashier);
      // The list view is always created and kept in currentView, even when it is not added as a
      // tab. In YES_ON_RECEIPT_TAB mode, -1 is returned unless the receipt list option is
      // YES_NO_RECEIPT or YES_WITH_RECEIPT.
      if (AppConfig.getSettings().getReceiptListMode() == SettingsReader.YES_ON_RECEIPT_TAB) {
	      if (MainApplication.getPosOptions().getReceiptListOption() != ConfigStore.YES_NO_RECEIPT && MainApplication.getPosOptions().getReceiptListOption() != ConfigStore.YES_WITH_RECEIPT) {
		         return -1;
	      } else {
		         return this.addTab(this.currentView, true);
	      }
      } else {
         return this.addTab(this.currentView, true);
      }
   }

   public ReceiptListView createReceiptList(CashierUser cashier) {
      return new ReceiptListView(this, cashier, AppConfig.getTheme().getReceiptListStyle(), new ReceiptConfirmAction(this, Messages.getBundle().getString("TMainAppFrame.Potwierdz_przekazanie_rachunkow")));
   }

   public ReceiptListView getReceiptList() {
      return this.currentView;
   }

   public ImageCache<String, BufferedImage> getCachedImage(ImageKey key) {
      // Returns null for a key with no cached entry.
      return this.imageCache.get(key);
   }

   public boolean closeShift(ShiftCloseAction action, boolean showLogin) {
      try {
         // Nothing is closed while a receipt is open or the operator cannot be closed; false is
         // returned instead.
         if (!this.isNoReceiptOpen()) {
            return false;
         }

         if (!this.canCloseOperator()) {
            return false;
         }

         // The active dialog is closed before the shift is. A given action closes synchronously,
         // while a null action goes through ShiftCloseCallback with the logout timeout.
         this.closeActiveDialog();
         if (action != null) {
            MainApplication.getShiftManager().closeShift(action, true);
         } else {
            MainApplication.getShiftManager().closeShiftAsync(new ShiftCloseCallback(this, showLogin), MainApplication.getPosOptions().getLogoutTimeout());
         }
      } catch (ShiftCloseException e) {
         if (e.isShiftNotOpen()) {
            this.showWarning(Messages.getBundle().getString("TMainAppFrame.Zamkniecie_zmiany_kasjera"), Messages.getBundle().getString("TMainAppFrame.Nie_mozna_zamknac_zmiany_Zmiana_nie_jest_otwarta"));
         }

         if (e.isFailure()) {
            MainApplication.getLogger().log(Level.SEVERE, e.getMessage(), e);
            this.showError("", Messages.getBundle().getString("TMainAppFrame.Blad_podczas_wylogowania_kasjera"), e);
         }

         return false;
      }

      this.closeAppAfterUpdate();
      return true;
   }

   private void closeAppAfterUpdate() {
      // The app closes only when a pending message exists, SoftwareUpdate/CloseAppAfterDownload is
      // true (default false) and no modal dialog is open. The close is queued on the event thread
      // to run after the current event.
      if (pendingMessage != null && this.config.getBoolean("SoftwareUpdate", "CloseAppAfterDownload", false) && modalDialog == null) {
	      AppCloseRunnable closeTask = new AppCloseRunnable(this);
	      EventQueue.invokeLater(closeTask);
      }

   }

   @Override
   public void printDailyFiscalReport(boolean askConfirmation, boolean checkPermission) {
      MainApplication.getLogger().log(Level.INFO, Messages.getBundle().getString("TMainAppFrame.Raport_fiskalny_start"));
      // With checkPermission false the access check is skipped. With a receipt open the method
      // does nothing.
      if (!checkPermission || this.checkAccess(Permissions.DAILY_FISCAL_REPORT, Messages.getBundle().getString("TMainAppFrame.Raport_dobowy_fiskalny"))) {
         if (this.isNoReceiptOpen()) {
            try {
               FiscalReport report = ArrayUtil.createFiscalReport(MainApplication.getFiscalPrinter());
               DialogResult answer;
               // Without askConfirmation the question is skipped and treated as YES.
               if (askConfirmation) {
	               answer = MainApplication.askQuestion(Messages.getBundle().getString("TMainAppFrame.Pytanie"), Messages.getBundle().getString("TMainAppFrame.Czy_na_pewno_chcesz_wykonac_raport_dobowy_fiskalny"));
               } else {
                  answer = DialogResult.YES;
               }

               if (answer == DialogResult.YES) {
	               String reportPrinter = MainApplication.getIniFile().getString("Printers", "CashierReportPrinter", "FiscalPrinter");
                  boolean documentPrinter = reportPrinter.equalsIgnoreCase("DocumentPrinter1") || reportPrinter.equalsIgnoreCase("DocumentPrinter2");
                  // The zero-sales refusal applies only when the report printer is neither
                  // DocumentPrinter1 nor DocumentPrinter2. The ini key defaults to
                  // "FiscalPrinter", so it applies by default.
                  if (!documentPrinter && !report.hasSales()) {
                     MainApplication.showInfo(Messages.getBundle().getString("TMainAppFrame.Raport_dobowy"), Messages.getBundle().getString("TMainAppFrame.Liczniki_sprzedazy_na_drukarce_sa_zerowe_Nie_mozna_wykonac_raportu_dobowego"));
                     return;
                  }

                  int index;
                  // The safe acceptance document is built only on a server instance or in
                  // PosAdmin, and only when shift-close cash mode is SumOfPayInShiftClose.
                  // Otherwise the report goes straight to printing.
                  if (MainApplication.isServerInstance() || MainApplication.getApplicationType() == ApplicationType.PosAdmin) {
                     if (MainApplication.getPosOptions().getShiftCloseCashMode() == ShiftCloseCashMode.SumOfPayInShiftClose) {
                        try {
                           DialogResult useLast;
                           DataRecord shiftClose;
                           // This first asks for today's shift-close document. If none exists, the
                           // user can fall back to the last available one; declining leaves
                           // shiftClose null.
                           try {
                              shiftClose = MainApplication.getDatabase().getShiftCloseStore().findShiftCloseDocument(true);
                           } catch (DocumentNotFoundException e) {
                              useLast = MainApplication.askQuestion("", Messages.getBundle().getString("TMainAppFrame.Brak_dokumentu_zamkniecia_zmiany_kasjera_w_dzisiejszym_dniu.Czy_wykorzystac_ostatni_dostepny_dokument"));
                              if (useLast == DialogResult.YES) {
                                 shiftClose = MainApplication.getDatabase().getShiftCloseStore().findShiftCloseDocument(false);
                              } else {
                                 shiftClose = null;
                              }
                           }

                           RecordArray payIns = MainApplication.getDatabase().getShiftCloseStore().findPayIns(ChangeSetFactory.now(), MainApplication.getDatabase().getStationId());
                           // pay-in totals keyed by "paymentFormId:currencyId"
                           HashMap payInTotals = new HashMap();

                           for(index = 0; index < payIns.size(); ++index) {
                              DataRecord payIn = (DataRecord)payIns.get(index);
                              String payInKey = payIn.getField("PaymentFormId").getValue() + ":" + payIn.getField("CurrencyId");
                              // A repeated key replaces the earlier value rather than adding to
                              // it, so only the last pay-in per form and currency is kept.
                              payInTotals.put(payInKey, Amount.of(payIn.getNumber("valueInCurrency")));
                           }

                           SafeDocument safeDocument = DocumentHelper.createDocument(ReceiptType.SAFE_ACCEPTATION, MainApplication.getDocumentService(), AppConfig.getSettings().getSafeStorageId(), true, true);
                           boolean payInsInCashierTotals = MainApplication.getPosOptions().isPayInsInCashierTotals();
                           SafeValueMode valueMode = MainApplication.getPosOptions().getSafeValueMode();
                           RecordArray currencies = shiftClose.getRecords("CurrencyInfo");

                           for(int currencyIndex = 0; currencyIndex < currencies.size(); ++currencyIndex) {
                              DataRecord currencyInfo = (DataRecord)currencies.get(currencyIndex);
                              RecordArray paymentForms = currencyInfo.getRecords("PaymentForms");

                              for(int formIndex = 0; formIndex < paymentForms.size(); ++formIndex) {
                                 DataRecord paymentForm = (DataRecord)paymentForms.get(formIndex);

                                 // Amounts are set only on CASH payment entries of the safe
                                 // document whose currency id and payment form id both match the
                                 // shift-close record. Every other entry keeps the value it got
                                 // from createDocument.
                                 for(int entryIndex = 0; entryIndex < safeDocument.getCurrencyCount(); ++entryIndex) {
                                    if (safeDocument.getCurrencyEntry(entryIndex).getCurrency().getId().compareWith(currencyInfo.getField("CurrencyId")) == 0) {
                                       for(int paymentIndex = 0; paymentIndex < safeDocument.getCurrencyEntry(entryIndex).getPaymentCount(); ++paymentIndex) {
                                          if (safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getKind() == PaymentKind.CASH && safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getId().compareWith(paymentForm.getField("PaymentFormId")) == 0) {
                                             String totalKey;
                                             CashbackAmount amount;
                                             // The amount depends on the safe value mode.
                                             // WITH_CASHIER_VALUES starts from TotalCashier and
                                             // subtracts pay-ins only when they are counted in
                                             // cashier totals. WITH_REAL_VALUES starts from Total
                                             // and subtracts them only when they are not. For
                                             // example, TotalCashier 500 with a pay-in of 100 and
                                             // pay-ins in cashier totals gives 400. Any other mode
                                             // leaves the entry's amount as created.
                                             switch(valueMode) {
                                             case WITH_CASHIER_VALUES:
                                                amount = Amount.of(paymentForm.getNumber("TotalCashier"));
                                                if (payInsInCashierTotals && payInTotals.containsKey(totalKey = safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getId().getValue() + ":" + safeDocument.getCurrencyEntry(entryIndex).getCurrency().getId().getValue())) {
                                                   amount = amount.subtract((CashbackAmount)payInTotals.get(totalKey));
                                                }

                                                safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).setAmount(amount);
                                                break;
                                             case WITH_REAL_VALUES:
                                                amount = Amount.of(paymentForm.getNumber("Total"));
                                                if (!payInsInCashierTotals && payInTotals.containsKey(totalKey = safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getId().getValue() + ":" + safeDocument.getCurrencyEntry(entryIndex).getCurrency().getId().getValue())) {
                                                   amount = amount.subtract((CashbackAmount)payInTotals.get(totalKey));
                                                }

                                                safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).setAmount(amount);
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }

                           safeDocument.save();
                           MainApplication.getLogger().log(Level.INFO, Messages.getBundle().getString("TMainAppFrame.Zapisano_do_bazy_dokument_przyjecia_gotowki_do_sejfu_o_numerze") + safeDocument.getNumber());
                        } catch (ConfigException e) {
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_w_konfiguracji_zamkniecia_zmiany"));
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        } catch (SafeDocumentException e) {
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        } catch (MissingFieldException e) {
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_w_konfiguracji_zamkniecia_zmiany"));
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        } catch (Exception e) {
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_w_konfiguracji_zamkniecia_zmiany_lub_brak_modulu_rozliczenia_kasjerow"));
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        }
                     }
                  }

                  // The report is printed before its confirmation check. If that check throws, the
                  // report is treated as needing confirmation rather than as confirmed.
                  report.print();
                  boolean needsConfirmation;
                  try {
                     needsConfirmation = report.needsConfirmation();
                  } catch (FiscalReportException e) {
                     MainApplication.getLogger().log(Level.SEVERE, e.getMessage(), e);
                     needsConfirmation = true;
                  }

                  // Answering NO throws VERIFY_ERROR, which the outer handler catches, so finish()
                  // and markShiftReported are skipped.
                  if (needsConfirmation && MainApplication.askQuestion(Messages.getBundle().getString("TMainAppFrame.Raport_dobowy"), Messages.getBundle().getString("TMainAppFrame.Czy_raport_dobowy_zostal_poprawnie_wydrukowany_na_drukarce")) == DialogResult.NO) {
                     throw new FiscalReportException(FiscalReportErrorCode.FISCAL_REPORT_VERIFY_ERROR);
                  }

                  report.finish();
	               try {
		               MainApplication.getDocumentService().markShiftReported(MainApplication.getShiftManager().getCurrentShift().getId());
	               } catch (ShiftUpdateException e) {
		               // the report is already done, a failed shift update is ignored
	               }
	            }
	         } catch (FiscalReportException e) {
		         // An empty-database calculation is reported as info with its description; every
		         // other report error is shown as an error.
		         if (e.getErrorCode() == FiscalReportErrorCode.FISCAL_REPORT_CALCULATE_ON_DB_EMPTY) {
			         MainApplication.getLogger().log(Level.SEVERE, e.getDescription());
			         MainApplication.showInfo(Messages.getBundle().getString("TMainAppFrame.Blad_wykonania_raportu_dobowego"), e.getDescription());
		         } else {
			         MainApplication.getLogger().log(Level.SEVERE, Messages.getBundle().getString("TMainAppFrame.Blad_wykonania_raportu_dobowego"), e);
			         MainApplication.showError(Messages.getBundle().getString("TMainAppFrame.Raport_dobowy"), Messages.getBundle().getString("TMainAppFrame.Blad_wykonania_raportu_dobowego"), e);
		         }
               
	         }
	      }
      }
   }

   /**
    * Only an explicit YES continues the report; any other answer returns false.
    */
   private boolean confirmReportWithoutSafeDocument() {
      DialogResult answer = MainApplication.askQuestion(Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_dokumentu_sejfowego"), Messages.getBundle().getString("TMainAppFrame.Czy_kontynuowac_raport_bez_zapisu_dokumentu_sejfowego"));
      if (answer != DialogResult.YES) {
	      return false;
      } else {
	      return true;
      }
   }

}
