package unnamed;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.zip.DataFormatException;
import javax.swing.JFileChooser;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.pcpos7.application.main.AccessRight;
import pl.com.galnolix.pcpos7.application.main.ColorScheme;
import pl.com.galnolix.pcpos7.application.main.IMainFrame;
import pl.com.galnolix.pcpos7.application.main.InventoryFactory;
import pl.com.galnolix.pcpos7.application.main.LockDialogCause;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.Permission;
import pl.com.galnolix.pcpos7.application.main.ProductInfo;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

public class MainAppFrame extends BaseFrame implements IMainFrame, ReceiptTabListener {
   MainPanel contentPanel;
   
   boolean active = false;
   
   private PanelSource currentDialog = null;
   private SessionInfo appSettings = MainApplication.getEnvironment().getSessionInfo();
   private JFileChooser fileChooser = null; //okno wyboru pliku z szablonem wydruku

   protected static MainView activeView = null;

   boolean closeRequested = false;
      
   private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/"; //adres, pod którym znajdują się pliki z zasobami
   
   void printXmlGraphicTemplate() {
    try {
      // The file chooser is shared with printXmlTextTemplate and created only once. Whichever
      // print method runs first sets the dialog title and starting folder, and later calls reuse
      // them.
      if (fileChooser == null) {
        fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Messages2.getBundle().getString("TMainAppFrame.Wskaz_plik_XML_z_szablonem_graficznym"));
        // The folder name is appended directly to the data directory string, so that string must
        // already end with a path separator. mkdir creates only the last folder, not missing
        // parents.
        File printFormats = new File(MainApplication.getPaths().getDataDirectory() + "printFormats");
        if (!printFormats.exists()) {
          printFormats.mkdir();
        } 
        fileChooser.setCurrentDirectory(printFormats);
      } 
      // A return value of 0 is JFileChooser.APPROVE_OPTION. A cancelled or failed dialog prints
      // nothing.
      if (fileChooser.showOpenDialog(null) == 0) {
        String selectedFileName = fileChooser.getSelectedFile().getPath();
        CashierUser progressDialog = openProgressDialog(Messages2.getBundle().getString("TMainAppFrame.Drukowanie"), 100, true, false, true, true);
        SpanLookup formatter = ElementFactory.createLookup();
        MainApplication.getPrintManager().printGraphic(ElementFactory.load(selectedFileName), formatter, true, progressDialog);
      } 
    } catch (PrintFormatException ex) {
      ex.printStackTrace();
    } 
   }
   
   void printXmlTextTemplate() {
     try {
       if (fileChooser == null) {
         fileChooser = new JFileChooser();
         fileChooser.setDialogTitle(Messages2.getBundle().getString("TMainAppFrame.Wskaz_plik_XML_z_szablonem_tekstowym"));
         File printFormats = new File(MainApplication.getPaths().getDataDirectory() + "printFormats");
         if (!printFormats.exists()) {
           printFormats.mkdir();
         } 
         fileChooser.setCurrentDirectory(printFormats);
       } 
       if (fileChooser.showOpenDialog(null) == 0) {
         String selectedFileName = fileChooser.getSelectedFile().getPath();
         PrintManager printService = MainApplication.getPrintManager();
         CashierUser progressDialog = openProgressDialog(Messages2.getBundle().getString("TMainAppFrame.Drukowanie"), 100, true, false, true, true);
         SpanLookup formatter = ElementFactory.createLookup();
         printService.printText(TextElementFactory.load(selectedFileName), formatter, progressDialog);
       } 
     } catch (PrintFormatException ex) {
       MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad_wydruku"), ex.getMessage(), ex);
     }
   }
   
   void openDocumentDialog() {
      ContentView documentDialog = AppConfig.getViewFactory().createDocumentView(this);
      showView(documentDialog, true);
   }
   
   /**
    * The progress dialog is opened with 0 as its second argument, unlike the print dialogs, which
    * pass 100. Failures are logged and shown but not rethrown, so callers carry on.
    */
   public void backupDatabase(String location) {
      try {
         CashierUser progressTracker = openProgressDialog(Messages2.getBundle().getString("TMainAppFrame.Trwa_backup_bazy_danych"), 0, true, false, false, true);
         MainApplication.getDatabase().backup(progressTracker, location, "", false);
         getLogger().log(Level.INFO, Messages2.getBundle().getString("TMainAppFrame.Backup_bazy_danych_zakonczony"));
      } catch (OperationException ex) {
         getLogger().log(Level.SEVERE, Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_Backupu_bazy_danych"), ex);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_Backupu_bazy_danych"), ex);
      } 
   }
   
   public void exitProgram(boolean bForce) {
      boolean bOK = true;
      
      // A forced exit skips the operator check, the confirmation, the permission check and the
      // backup. It goes straight to closing.
      if (!bForce) {
         // The checks run in this order, and any refusal returns before a backup is made or
         // anything is closed.
         if (!canCloseOperator()) return;
         //odpowiedz pozytywna musi wystapic zarowno dla komunikatu ...
         bOK = (showConfirmDialog(Messages2.getBundle().getString("TMainAppFrame.Pytanie"), Messages2.getBundle().getString("TMainAppFrame.Czy_chcesz_zakonczyc_dzialanie_aplikacji")) == DialogResult.YES);
         if (!bOK) return;
         
         //... jak i dla kontroli uprawnien
         if (!checkPermission(Permission.EXIT_PROGRAM, Messages2.getBundle().getString("TMainAppFrame.Wyjscie_z_programu")))
            return;
         
         //Jesli okreslono jest sciezka katalogu backupowego, to
         //wykonaj backup bazy danych
         String strBackupPath = TextHelper.toText(MainApplication.getBackupPath()).trim();
         // A blank or whitespace-only backup path means no backup. A failed backup is only logged
         // and reported by backupDatabase, so the exit still goes on.
         if (strBackupPath.length() > 0) {
            backupDatabase(strBackupPath);
         }
      }
      
      // This flag is raised before the current view is closed, and it stays raised only if that
      // close succeeds.
      closeRequested = true;
      
      try {
         if (currentView != null) {
             currentView.close(bForce);         
         }
      } catch (java.lang.Throwable t) {
         getLogger().log(Level.SEVERE, "[TMainAppFrame.funExitProgram()] ", t);      
         closeRequested = false;
         return;
      }

      MainApplication.getSessionManager().close();
      MainApplication.shutdown();
      
      // The session is closed before the application is shut down, and the process exits only
      // after both return.
      System.exit(0);
   }
   
   public void lockSession() {
      lockSessionWithOptions(false);
   }

   /**
    * Forcing skips only the access check. The open receipt check and the operator check always
    * apply.
    */
   public void lockSessionWithOptions(boolean bForce) {
      if (!isNoReceiptOpen()) return;
      if (!canCloseOperator()) return;
      
      try {
         boolean lock = false;
         if (bForce || 
            AppConfig.getAccessControl().check(AccessRight.LOCK_SESSION, Messages2.getBundle().getString("TMainAppFrame.Czy_zablokowac_sesje")))
            lock = true;
         
         // The active dialog is closed before the session is locked.
         if (lock) {
            closeActiveDialog();
            MainApplication.getSessionManager().lock();
            closeAppAfterUpdate();
         }
      } catch (ConfigException e) {
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), e.getMessage(), e);
      }
   }

   public void openCashierWindow() {
      if (!isNoReceiptOpen()) return;

      try {
         // The main view is closed and then shown again in full cashier mode for the current
         // operator.
         getMainView().close(true);
         Operator operator = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
         getMainView().show(operator.getUser(true), ViewMode.CASHIER_FULL);
      } catch (Exception e) {
         showError("Nie udało się otworzyć okna startowego SCO ", e.getMessage(), e);
      }
   }

   public void changeOperator() {
      if (!isNoReceiptOpen()) return;
      if (!canCloseOperator()) return;
      
      try {
         closeActiveDialog();
         MainApplication.getSessionManager().lock(LockDialogCause.LDC_OperatorChange, new OperatorChangeHandler(this));
      } catch (ConfigException e) {
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), e.getMessage(), e);
      } catch (OperatorChangeException e) {
         // A cancelled operator change ends silently. Only other failures are shown.
         if (!e.isCancelled()) { showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), e.getMessage(), e); }
      } 
         
   }

   void cardPaymentSale() {
      if (!isNoReceiptOpen()) return;
      ContentView cpEditor = AppConfig.getViewFactory().createCardPaymentView(this, ICardPaymentEditor.CP_Direction.CPD_Sale);
      showView(cpEditor, true);
   }

   void cardPaymentRefund() {
      if (!isNoReceiptOpen()) return;
      // A refund needs the CARD_REFUND right, while a card sale needs only no open receipt.
      if (!AppConfig.getAccessControl().check(AccessRight.CARD_REFUND, "Zwrot na kartę płatniczą")) return;
      ContentView cpEditor = AppConfig.getViewFactory().createCardPaymentView(this, ICardPaymentEditor.CP_Direction.CPD_Refund);
      showView(cpEditor, true);
   }

   public void checkCashStatus() {
      ContentView cashDeskStateEditor = null;
      if (checkPermission(Permission.CASH_STATE_CONTROL, Messages2.getBundle().getString("TMainAppFrame.Kontrola_stanu_kasy"))) {
         try {
            cashDeskStateEditor = AppConfig.getViewFactory().createCashStateView(this, MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getId());
            // If the factory returns null, nothing is shown and no error is reported.
            if (cashDeskStateEditor != null) {
               showView(cashDeskStateEditor, true);
            }
         } catch (Exception e) {
            MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
         } 
      }
   }

   void openInventory() {
      if (!checkPermission(Permission.INVENTORY, Messages2.getBundle().getString("TMainAppFrame.Inwentaryzacja")))
         return;
      
      // The inventory document is built for the warehouse set in the settings. Its view replaces
      // the current one instead of being shown over it.
      InventoryDocument cr = InventoryFactory.create(AppConfig.getSettings().getWarehouse(), MainApplication.getDatabase());
      
      replaceView(AppConfig.getViewFactory().createInventoryView(this, cr), true);
   }

   void showAboutInfo() {
      // If the database cannot report its backend name, the about dialog still opens with an empty
      // backend name.
      String dbBackendName = "";
      try {
         dbBackendName = MainApplication.getDatabase().getBackendName();
      } catch (DatabaseException e) {
         e.printStackTrace();
      } 
      showAboutDialog(ProductInfo.NAME, ColorScheme.BACKGROUND, 
            MainApplication.getVersion(), 
            dbBackendName, 
            System.getProperty("java.version"), 
            MainApplication.getBuildDate());
   }

   // Towary na magazynie

   void showStockReport() {
      // The permission check passes a single space as its description.
      if(!checkPermission(AccessRight.STOCK_REPORT, " ")) return;
      
      try {
         // The list order of the fields sets the indexes read below: 0 zero positions, 1 hidden
         // items, 2 prepaids, 3 services.
         ArrayList<ParameterField> fields = new ArrayList<>();
         ParameterField fld;

         String str;

         str = new String(Messages2.getBundle().getString("TMainAppFrame.Pokaz_pozycje_zerowe"));
         // This encode-and-decode with a charset name is what declares the
         // UnsupportedEncodingException caught below.
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ParameterField(str, FieldType.NO_YES_COMBO, 0, 2);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fields.add(fld);

         str = new String(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_towary_ukryte"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ParameterField(str, FieldType.NO_YES_COMBO, 0, 3);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         // Hidden items, prepaids and services start as "1", while the zero-position option keeps
         // its default.
         fld.setValue("1");
         fields.add(fld);

         str = new String(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_prepaidy"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ParameterField(str, FieldType.NO_YES_COMBO, 0, 5);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setValue("1");
         fields.add(fld);

         str = new String(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_uslugi"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ParameterField(str, FieldType.NO_YES_COMBO, 0, 4);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setValue("1");
         fields.add(fld);

         ParametersDialog m = new ParametersDialog(this, fields, Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_parametrow_dla_raportu_stanow_magazynowych"), false, AppConfig.getSettings().getDialogStyle(),
                 ColorScheme.DIALOG_BACKGROUND, ColorScheme.PANEL_BACKGROUND, ColorScheme.BACKGROUND, ColorScheme.BUTTON_BACKGROUND, ColorScheme.BUTTON_FOREGROUND, ColorScheme.FOREGROUND, ColorScheme.HIGHLIGHT);
         showView(m, true);
         if (!m.isConfirmed()) return;

         FormField[] summary = new FormField[fields.size()];
         // If a field value is null, its flag keeps this default (hidden items true, the rest
         // false) and its summary slot stays null.
         boolean nullValues = false, allServices = false, noPrepaids = false, hiddenItems = true;
         String yes_no = "";

         if (fields.get(0).getValue() != null){
            nullValues = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(0).getValue().equals("1")) {
               nullValues = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak"); 
            }
            summary[0] = LabelFactory.create(fields.get(0).getLabel(), yes_no);
         }

         if (fields.get(1).getValue() != null){
            hiddenItems = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(1).getValue().equals("1")) {
               hiddenItems = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak");
            }
            summary[1] = LabelFactory.create(fields.get(1).getLabel(), yes_no);
         }

         if (fields.get(2).getValue() != null){
            noPrepaids = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(2).getValue().equals("1")) {
               noPrepaids = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak");
            }
            summary[2] = LabelFactory.create(fields.get(2).getLabel(), yes_no);
         }

         if (fields.get(3).getValue() != null){
            allServices = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(3).getValue().equals("1")) {
               allServices = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak");
            }
            summary[3] = LabelFactory.create(fields.get(3).getLabel(), yes_no);
         }

         // The argument order here (services, prepaids, hidden) differs from the order of the
         // dialog fields.
         DeviceIterator stockEditor = MainApplication.getDatabase().getReports().getStockQuantities(allServices, noPrepaids, hiddenItems);

         Report rpt = ReportFactory.create(ReportType.ReportQuantity, true);
         // The zero-position flag goes to the report view and not to the database query.
         showView(ReportViewFactory.createView(this, stockEditor, Messages2.getBundle().getString("TMainAppFrame.Stany_towaru_na_magazynie"), nullValues, rpt, null, ReportType.ReportQuantity, summary), true);

      } catch (DatabaseException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_stanow_towarow"), e);
      } catch (MissingFieldException e) {
       MainApplication.getLogger().log(Level.INFO, "", e);
       showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_stanow_towarow"), e);
      } catch (UnsupportedEncodingException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_stanow_towarow"), e);
      }
   }

   /**
    * uruchamia okno analizy remanentu
    * @param stocktakeDoc dokument magazynowy, dla którego ma zostać przeprowadzona analiza
    */
   public void showStocktakeAnalysis(DataRecord stocktakeDoc) {
      if(!checkPermission(AccessRight.STOCKTAKE_ANALYSIS, "Analiza remanentu")) return;
      
      try {
         // The analysis view is opened with two empty arrays. A missing field only prints the
         // stack trace.
         showView(AppConfig.getViewFactory().createStocktakeAnalysisView(this, stocktakeDoc, new String[0], new String[0], Messages2.getBundle().getString("TMainAppFrame.Analiza_remanentu_Spis_z_natury")), true);
      } catch (MissingFieldException e) {
         e.printStackTrace();
      }
   }

   public void showOperationHistory() {
      try {
         ArrayList<ParameterField> fields = new ArrayList<>();
         ParameterField fld;
         
         String str;
         
         str = new String(Messages2.getBundle().getString("TMainAppFrame.Data_poczatkowa"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ParameterField(str, FieldType.DATE, 0, 2);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setDateOffset(0);
         fields.add(fld);
         
         str = new String(Messages2.getBundle().getString("TMainAppFrame.Data_koncowa"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ParameterField(str, FieldType.DATE, 0, 3);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setDateOffset(1);
         fields.add(fld);
         
         ParametersDialog m = new ParametersDialog(this, fields,
               Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_parametrow_dla_raportu_historii_operacji"), 
               false, AppConfig.getSettings().getDialogStyle(),
               ColorScheme.DIALOG_BACKGROUND, ColorScheme.PANEL_BACKGROUND, ColorScheme.BACKGROUND, ColorScheme.BUTTON_BACKGROUND, ColorScheme.BUTTON_FOREGROUND, ColorScheme.FOREGROUND, ColorScheme.HIGHLIGHT);
         showView(m, true);
         
         if (!m.isConfirmed())
            return;

         // The array length is fixed at 2 to match the two date fields added above. Adding a field
         // to the dialog without enlarging this array makes the loop throw
         // ArrayIndexOutOfBoundsException.
         FormField[] summary = new FormField[2];
         for (int i = 0; i < fields.size(); ++i) {
            summary[i] = LabelFactory.create(fields.get(i).getLabel(), fields.get(i).getValue());
         }
         
         // This flag is always false here, so the history view never gets the safe tab from this
         // call.
         boolean showSafeTab = false;
         ChangeSet c = fields.get(0).getDateEditor().getDate();
         ChangeSet d = fields.get(1).getDateEditor().getDate();
         // The end date is moved forward by one day and one second before the query. For example,
         // an end date of the 10th becomes the 11th plus one second, so the range passed to
         // getSafeOperations reaches past the chosen day.
         d.addDays(1);
         d.addSeconds(1);
         
         DeviceIterator del = MainApplication.getDatabase().getReports().getSafeOperations(c, d);
         
            showView(AppConfig.getViewFactory().createSafeHistoryView(this, del, Messages2.getBundle().getString("TMainAppFrame.Historia_operacji_na_sejfie"), showSafeTab, summary), true);
         
      } catch (DatabaseException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (MissingFieldException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (UnsupportedEncodingException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (SafeClosedException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (DataFormatException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      }
   }
   
   /**
    * uruchamia okno raportu z zawartości sejfu
    */
   void showClosedSafeReport() {
      try {
         showView(new SafeReportView(this, ColorScheme.PANEL_BACKGROUND), true); 
      } catch (SafeClosedException e) {
         showError(Messages2.getBundle().getString("TMainAppFrame.Sejf_jest_zamkniety"), 
                 Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_utworzyc_raportu_poniewaz_sejf_jest_zamkniety"));
      }
   }


}
