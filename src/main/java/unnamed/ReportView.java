/*
 * Builds the promotion-usage report window: a filter strip on top, a split table of detail rows
 * over a totals row, and a toolbar below. attach fills the host's content panel with these three
 * areas and then writes the filter summaries. Each button gets a small listener that keeps this
 * view and works directly on its package-private fields: pickers, filter, models, split panel and
 * parameters panel. The filter collects products, rule types, documents and dates, which the run
 * listener hands to the database. The detail and totals models are shared with the print, export
 * and column listeners, and loyaltyMode picks the title and is passed to the filter.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

class ReportView implements ContentView
{
  /**
   * Set by attach and cleared by closeWindow; the toggle listener adds and removes panels through
   * it.
   */
  ViewHost host = null;

  /**
   * Created in attach before the toolbar is built, because every toolbar shortcut is bound to it.
   */
  private ActionHandler viewState = null;

  ButtonFactory buttonFactory = null;

  SplitTablePanel splitTablePanel = null;
  /**
   * Both models are created in createTablePanel and stay null until attach has run.
   */
  DetailTableModel dataModel;
  TotalsTableModel totalsModel;

  /**
   * Wszystkie pola do edycji ustawiane w statusie ReadOnly
   */
  private JTextField ruleTypeField = createReadOnlyField(20);
  /**
   * These fields only display the filter summaries that updateLabels writes.
   */
  private JTextField productField = createReadOnlyField(20);
  private JTextField documentField = createReadOnlyField(15);

  /**
   * Created disabled in createFilterPanel; the date mode listener enables them only for the
   * explicit date range.
   */
  DatePicker fromDatePicker = null;
  DatePicker toDatePicker = null;

  /**
   * Product selection dialog whose chosen products are copied into the filter; closeWindow clears
   * it.
   */
  FilterSettings productSelection = null;
  /**
   * Built in a field initializer, so it receives this view before the constructor has set
   * buttonFactory, productSelection or filter.
   */
  DateModeSelector dateModeSelector = new DateModeSelector(this);

  ReportFilter filter = null;

  boolean loyaltyMode = false;

  /**
   * Kept so the toggle listener can remove it from the content panel and add it back.
   */
  JPanel parametersPanel = null;

  /**
   * Table size while the parameters panel is shown; collapsedSize is 118 pixels taller (618
   * against 500) and is used while the panel is hidden.
   */
  Dimension expandedSize = new Dimension(900, 500);
  Dimension collapsedSize = new Dimension(900, 618);

  /***************************************************************************
   * Publiczny konstruktor obiektu klasy ReportView
   * 
   **************************************************************************/
  public ReportView(ButtonFactory buttonFactory, FilterSettings ProductSelection, boolean loyaltyMode) 
  {
    // Only stores state; no Swing components except the field initializers are built until attach.
    this.buttonFactory = buttonFactory;

    this.productSelection = ProductSelection;
    this.filter = new ReportFilter(loyaltyMode);
    this.loyaltyMode = loyaltyMode;
  }

  /***************************************************************************
   * Podpinanie widoku do hosta
   * 
   **************************************************************************/
  @Override
  public void attach(ViewHost aHost) 
  {
    // viewState must exist before createToolbar binds shortcuts to it, and the filter fields must
    // be built before updateLabels writes to them.
    host = aHost;
    host.setTitle(getTitle());

    viewState = new ActionHandler();
    host.getContentPanel().setLayout(new BorderLayout());

    host.getContentPanel().add(BorderLayout.NORTH, createFilterPanel());
    host.getContentPanel().add(BorderLayout.CENTER, createTablePanel());
    host.getContentPanel().add(BorderLayout.SOUTH, createToolbar());

    updateLabels();
  }

  /** The title of the window and of the printout. */
  String getTitle()
  {
    // The same title is used for the host window.
    return loyaltyMode?"Raport użyć promocji PC-Loyalty":"Raport użyć promocji PromoHub";
  }

  @Override
  public Dimension getPreferredSize() 
  {
    // Returns null, as do the location and component getters below; this view supplies its
    // interface by filling the host's content panel in attach instead.
    return null;
  }

  @Override
  public Point getLocation() 
  {
    return null;
  }

  @Override
  public Component getContentComponent() 
  {
    return null;
  }

  @Override
  public boolean isSaveable() 
  {
    return false;
  }

  @Override
  public boolean isCloseable() 
  {
    return false;
  }

  @Override
  public boolean isDirty() 
  {
    return false;
  }

  @Override
  public Component getFocusComponent() 
  {
    return null;
  }

  @Override
  public void unregister() 
  {
    // Makes viewState the active action handler, but only once attach has created it.
    if (viewState != null)
      MainApplication.getActionManager().setActiveHandler(viewState);
  }

  @Override
  public void restore() 
  {
    // Clears whatever action handler is active; closeWindow also calls this.
    MainApplication.getActionManager().clearActiveHandler();
  }

  @Override
  public void setActive(boolean b) 
  {
  }

  @Override
  public void closeWindow(boolean lock) 
  {
    // Clears the product choice, closes the host if one is attached, drops the host reference and
    // finally clears the active handler.
    productSelection.clear();
    if (host != null) 
      host.close();
    
    host = null;
    restore();
  }

  /***************************************************************************
   * 
   * Tworzenie panelu prezentującego tabele danych
   * 
   **************************************************************************/
  private JPanel createTablePanel() 
  {
    // The initial columns leave out the document date; both models share the same column list, and
    // the totals start at zero.
    ArrayList<ColumnSpec> columns = createColumns(false);
    dataModel = new DetailTableModel(this, columns, new ArrayList());
    totalsModel = new TotalsTableModel(this, columns, Amount.ZERO, Amount.ZERO);
    
    splitTablePanel = SplitTables.create(dataModel, totalsModel, 1);
    splitTablePanel.setPreferredSize(expandedSize);
    // The detail table never shows a vertical bar but always a horizontal one, while the summary
    // table never shows a horizontal bar.
    splitTablePanel.getTableScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    splitTablePanel.getTableScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    splitTablePanel.getSummaryScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    
    ReportTable tbl = splitTablePanel.getTable();
    tbl.setFocusable(false);
    tbl.setModel(dataModel);
    tbl.getTableHeader().setReorderingAllowed(false);
    tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Auto-resize is off so each column keeps its set width and a wide table scrolls sideways.
    tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // One width listener per column index; ConfigureColumnsListener removes and recreates these
    // the same way when the columns change.
    for(int i = 0; i < tbl.getColumnCount(); ++i)
      tbl.getColumnModel().getColumn(i).addPropertyChangeListener(new ColumnWidthListener(this, i));
    // Summary columns take the detail model's widths so both tables stay aligned; the loop count
    // comes from the detail table.
    for (int i = 0; i < tbl.getColumnCount(); i++) 
    {
      TableColumn aColumn = tbl.getColumnModel().getColumn(i);
      aColumn.setPreferredWidth(dataModel.getColumnWidth(i));
      aColumn.setCellRenderer(new ColumnCellRenderer(this));

      aColumn = splitTablePanel.getSummaryTable().getColumnModel().getColumn(i);
      aColumn.setPreferredWidth(dataModel.getColumnWidth(i));
      aColumn.setCellRenderer(new ColumnCellRenderer(this));
    }
    splitTablePanel.getSummaryTable().setFocusable(false);
    splitTablePanel.getSummaryTable().setRowSelectionAllowed(false);

    // Left-aligned flow with no gaps, plus 5-pixel side margins around the split panel.
    JPanel pnlTab = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    pnlTab.add(splitTablePanel);
    pnlTab.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    return pnlTab;
  }

  /***************************************************************************
   * 
   * Metoda zwraca listę kolumn dla tabeli danych
   * 
   **************************************************************************/
  final ArrayList<ColumnSpec> createColumns(boolean withDocumentDate) 
  {
    // Column order here is the order shown; the last argument is SwingConstants.RIGHT for numeric
    // columns and 0 for text ones.
    ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();

    columns.add(new ReportColumnSpec(PromoReportColumn.PRODUCT_NAME, "Nazwa prod.", 181, 0));
    columns.add(new ReportColumnSpec(PromoReportColumn.PRODUCT_BARCODE, "Kod", 100, 0));
    columns.add(new ReportColumnSpec(PromoReportColumn.QUANTITY, "Ilość", 60, SwingConstants.RIGHT));
    columns.add(new ReportColumnSpec(PromoReportColumn.BASEPRICE, "Cena przed rab.", 108, SwingConstants.RIGHT));
    columns.add(new ReportColumnSpec(PromoReportColumn.DISCOUNT, "Rabat", 60, SwingConstants.RIGHT));
    columns.add(new ReportColumnSpec(PromoReportColumn.PRICE, "Cena po rab.", 90, SwingConstants.RIGHT));
    columns.add(new ReportColumnSpec(PromoReportColumn.DOC_NR, "Nr dok.", 140, 0));
    // Without the date there are 8 columns and with it 9; only the column dialog asks for the
    // date.
    if(withDocumentDate)
       columns.add(new ReportColumnSpec(PromoReportColumn.DOC_CREATION, "Data", 121, 0));
    columns.add(new ReportColumnSpec(PromoReportColumn.RULE_NAME, "Nazwa reguły", 200, 0));    
    return columns;
  }

  /***************************************************************************
   * 
   * Metoda tworzy obiekty typu JTextField, które pozostają nieaktywne
   * (nie nadają się do zaznaczania czy edytowania).
   * 
   **************************************************************************/
  private JTextField createReadOnlyField(int w) 
  {
    // w sets the field's width in columns; read-only fields can neither take focus nor be edited.
    JTextField field = new JTextField(w);
    field.setFocusable(false);
    field.setEditable(false);
    return field;
  }

  private JPanel createFilterPanel() 
  {
    // The range starts as today to tomorrow; the end is a copy so that adding a day does not move
    // the start.
    ChangeSet dtFrom = currentDate();
    ChangeSet dtTo = dtFrom.copy();
    dtTo.addDays(1);

    fromDatePicker = new DatePicker(DatePickerMode.Date, buttonFactory);
    // Both pickers start disabled and are enabled only when the explicit date range is chosen.
    fromDatePicker.setEnabled(false);
    fromDatePicker.setDate(dtFrom);

    toDatePicker = new DatePicker(DatePickerMode.Date, buttonFactory);
    toDatePicker.setEnabled(false);
    toDatePicker.setDate(dtTo);

    JPanel rightPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    rightPnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

    rightPnl.add(new JLabel("Raport za: "));
    rightPnl.add(dateModeSelector);
    rightPnl.add(new ReportFilterPanel(this));

    JLabel lb = new JLabel("Od:");
    lb.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 3));
    rightPnl.add(lb);
    rightPnl.add(fromDatePicker);

    lb = new JLabel("Do:");
    rightPnl.add(lb);
    lb.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 3));
    rightPnl.add(toDatePicker);

    // The listener is attached after both pickers exist, since it writes dates into them.
    dateModeSelector.addItemListener( new DateModeListener(this));

    // Panel towarów
    JPanel productPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

    productPnl.add(new JLabel("Towary: "));
    productPnl.add(productField);

    // Each filter row gets a settings button that opens a selection and a cancel button that
    // clears it; the button variables are reused for the later rows.
    ActionButton addProductsBtn = buttonFactory.createSizedButton(Icons.SETTINGS, IconPosition.ICON_ON_LEFT, 50);      
    addProductsBtn.addActionListener(new SelectProductsListener(this) );
    productPnl.add(addProductsBtn);

    ActionButton delFilterBtn = buttonFactory.createSizedButton(Icons.CANCEL, IconPosition.ICON_ON_LEFT, 50);    
    delFilterBtn.addActionListener(new ClearProductsListener(this));
    productPnl.add(delFilterBtn);

    // Panel typu reguły
    JPanel ruleTypePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    ruleTypePanel.add(new JLabel("Typ reguły: "));
    ruleTypePanel.add(ruleTypeField);

    addProductsBtn = buttonFactory.createSizedButton(Icons.SETTINGS, IconPosition.ICON_ON_LEFT, 50);      
    addProductsBtn.addActionListener(new SelectRuleTypesListener(this) );
    ruleTypePanel.add(addProductsBtn);

    delFilterBtn = buttonFactory.createSizedButton(Icons.CANCEL, IconPosition.ICON_ON_LEFT, 50);    
    delFilterBtn.addActionListener(new ClearRuleTypesListener(this));
    ruleTypePanel.add(delFilterBtn);

    ruleTypePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

    // Panel dokumentów
    JPanel documentPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

    documentPnl.add(new JLabel("Dokumenty: "));
    documentPnl.add(documentField);

    addProductsBtn = buttonFactory.createSizedButton(Icons.SETTINGS, IconPosition.ICON_ON_LEFT, 50);      
    // The documents settings button runs the document selection through ApplyFilterListener.
    addProductsBtn.addActionListener(new ApplyFilterListener(this) );
    documentPnl.add(addProductsBtn);

    delFilterBtn = buttonFactory.createSizedButton(Icons.CANCEL, IconPosition.ICON_ON_LEFT, 50);    
    delFilterBtn.addActionListener(new ClearDocumentsListener(this));
    documentPnl.add(delFilterBtn);

    documentPnl.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

    // Panele typów reguł i produktów 
    JPanel leftPnl = new JPanel(new SpringLayout());
    leftPnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
    leftPnl.add(productPnl);
    leftPnl.add(ruleTypePanel);
    LayoutUtil.makeCompactGrid(leftPnl, 1, 2, 0, 0, 0, 0);

    rightPnl.add(documentPnl);

    JPanel pnl = new JPanel(new SpringLayout());
    pnl.add(rightPnl);
    pnl.add(leftPnl);
    LayoutUtil.makeCompactGrid(pnl, 2, 1, 0, 0, 0, 0);

    // Stored in a field so the toggle listener can hide and show this whole block.
    parametersPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)); 
    parametersPanel.add(pnl);
    parametersPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory
        .createEtchedBorder()));

    return parametersPanel;
  }

  /***************************************************************************
   * 
   * Zwraca bieżącą datę (null w razie błędu)
   *
   **************************************************************************/
  private ChangeSet currentDate() 
  {
    // Returns null when ChangeSetFactory fails; the exception is only printed.
    ChangeSet result = null;
    try
    {
      result = ChangeSetFactory.now();
    } catch (ChangeSetException ex)
    {
      ex.printStackTrace();
    }
    return result;


  }

  /***************************************************************************
   * 
   * Metoda tworzy panel z przyciskami akcji
   * 
   **************************************************************************/
  private JPanel createToolbar() 
  {
    // When two-line buttons are configured, each caption starts with an HTML line break; the same
    // prefix goes to the toggle listener so its relabelled text keeps this layout.
    String br = "";
    if(AppConfig.getInstance().useTwoLineButtons()) 
      br = "<BR>";

    ActionButton runBtn = buttonFactory.createButton(Icons.CONFIRM, IconPosition.ICON_ON_LEFT);
    // Each shortcut is bound through viewState, so it works only while that handler is active.
    runBtn.bindShortcut(KeyBinding.EXECUTE.getKeyCode(), viewState, KeyBinding.EXECUTE.getModifiers());
    runBtn.setText("<HTML>" + br + "Wykonaj");
    runBtn.addActionListener(new RunReportListener(this));

    ActionButton confBtn = buttonFactory.createButton(Icons.SETTINGS, IconPosition.ICON_ON_LEFT);
    confBtn.bindShortcut(KeyBinding.COLUMNS.getKeyCode(), viewState, KeyBinding.COLUMNS.getModifiers());
    confBtn.setText("<HTML>" + br + "Konfiguruj <BR>kolumny");
    confBtn.addActionListener(new ConfigureColumnsListener(this));

    ActionButton showHideBtn = buttonFactory.createButton(Icons.SETTINGS, IconPosition.ICON_ON_LEFT);
    showHideBtn.bindShortcut(KeyBinding.PARAMETERS.getKeyCode(), viewState, KeyBinding.PARAMETERS.getModifiers());
    showHideBtn.setText("<HTML>" + br + "Ukryj<BR>parametry");
    showHideBtn.addActionListener(new ToggleParamsListener(this, showHideBtn, br));

    ActionButton closeBtn = buttonFactory.createButton(Icons.CANCEL, IconPosition.ICON_ON_LEFT);
    closeBtn.bindShortcut(KeyBinding.CLOSE.getKeyCode(), viewState, KeyBinding.CLOSE.getModifiers());
    closeBtn.setText("<HTML>" + br + "Zamknij");
    closeBtn.addActionListener(new ReportCloseListener(this));

    ActionButton printBtn = buttonFactory.createButton(Icons.PRINT, IconPosition.ICON_ON_LEFT);
    printBtn.bindShortcut(KeyBinding.PRINT.getKeyCode(), viewState, KeyBinding.PRINT.getModifiers());
    printBtn.setText("<HTML>" + br + "Wydrukuj");
    printBtn.addActionListener(new PrintListener(this));

    ActionButton exportBtn = buttonFactory.createButton(Icons.EXPORT, IconPosition.ICON_ON_LEFT);
    exportBtn.bindShortcut(KeyBinding.EXPORT.getKeyCode(), viewState, KeyBinding.EXPORT.getModifiers());
    exportBtn.setText("<HTML>" + br + "Eksport");
    exportBtn.addActionListener(new ExportListener(this));

    // Buttons are added in a different order from the one they were created in: run, close, print,
    // export, columns, parameters.
    JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    pnl.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    pnl.add(runBtn);
    pnl.add(closeBtn);
    pnl.add(printBtn);
    pnl.add(exportBtn);
    pnl.add(confBtn);
    pnl.add(showHideBtn);

    return pnl;
  }

  /***************************************************************************
   * 
   * Pomocnicza metoda uaktualniająca wartości filtrów
   * 
   **************************************************************************/
  final void updateLabels() 
  {
    // No products gives the all-products text, one gives its name, and more give a count, for
    // example 3 selected shows the count 3.
    if (productSelection.getSelectedNames().size() == 0)
    {
      productField.setText("Wszystkie produkty");
    }
    else if (productSelection.getSelectedNames().size() == 1)
    {
      productField.setText(productSelection.getSelectedNames().get(0));
    }
    else
    {
      productField.setText("Wybrano towarów: " + productSelection.getSelectedNames().size());
    }

    // An empty rule type list and a list holding every type show the same all text, so choosing 5
    // of 5 types reads like choosing none.
    if (filter.getRuleTypes().size() == 0 || filter.getAllRuleTypes().size() == filter.getRuleTypes().size())
    {
      ruleTypeField.setText("Wszystkie");
    }
    else if (filter.getRuleTypes().size() == 1)
    {
      ruleTypeField.setText(RuleTypeNames.getName(filter.getRuleTypes().get(0).intValue()));
    }
    else
    {
      ruleTypeField.setText("Wybrano typy reguł: " + filter.getRuleTypes().size());
    }

    // Documents follow the same rule: none shows all, one shows its name, more show the count.
    if (filter.getDocuments().size() == 0)
    {
      documentField.setText("Wszystkie");
    }
    else if (filter.getDocuments().size() == 1)
    {
      documentField.setText(filter.getDocuments().get(0).getName());
    }
    else
    {
      documentField.setText("Wybrano dokumentów: " + filter.getDocuments().size());
    }
  }

}
