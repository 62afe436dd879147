/*
 * Builds a settings page where the user ticks which loyalty and fleet services the application
 * runs and edits each service's parameters, all read from and written to one SettingsFile. The
 * constructor reads the shop number, builds the Swing tree in createComponents and then fills it
 * with loadSettings; this order matters because loadSettings writes into components that only
 * exist after createComponents. Checkbox and combo listeners lead to updateEnabledState, which
 * enables only the sections whose service is ticked. applySettings compares the current ticks with
 * the *Initial flags captured at load time, runs the matching LoyaltyActions steps, and ends with
 * saveSettings, which writes back the same section and key names loadSettings reads.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.retail.loyalty.nmv.NmvServiceFactory;

/**
 * Implements SettingsPage through getPanel, updateEnabledState and applySettings, and also exposes
 * loadSettings and testConnection to package code. Several checkboxes, panels, config and
 * buttonFactory are package-visible while the rest are private.
 */
class LoyaltyPanel implements SettingsPage
{
    /**
     * Settings store that loadSettings reads and saveSettings writes. The service factories in
     * createComponents also receive it when they build their services.
     */
    SettingsFile  config;
    private JDialog dialog;
    
    /**
     * One checkbox per service. loadSettings ticks a box when its service name appears in the
     * Application/LoyaltyService list, and saveSettings rebuilds that list from the ticked boxes.
     */
    private JCheckBox defaultLoyaltyBox;
    private JCheckBox comarchBox;
    private JCheckBox fleetBox;
    private JCheckBox utaBox;
    private JCheckBox globsoftBox;    
    private JCheckBox pepBox;
    private JCheckBox freeBeeBox;
    private JCheckBox pimBox;
    private JCheckBox nmvBox;
    /**
     * Unlike most boxes, pcLoyaltyBox, loyaltyPointBox and mPlatformBox are package-visible and
     * get an ItemListener instead of a ChangeListener.
     */
    JCheckBox  pcLoyaltyBox;
    JCheckBox  loyaltyPointBox;
    private JCheckBox  profitCardBox;
    JCheckBox  mPlatformBox;
    
    private JTextField clpsAddressField;
    private JTextField clpsPortField;
    private JTextField messageField;
    private JTextField eanPrefixesField;
    private JTextField panPrefixesField;
    private JTextField usbDeviceField;
    
    /**
     * Holds the AddDiscountOnlyForCoupon flag of the ComarchLoyaltyService section. It is a plain
     * box with no listener, so toggling it does not call updateEnabledState.
     */
    private JCheckBox  addDiscountBox;
    
    /**
     * Picks the extra service used for points. Its selected index is mapped through serviceValues
     * on load and save.
     */
    private JComboBox  otherServiceCombo;
    /**
     * Display texts, kept index-aligned with serviceValues. The literal entries are replaced with
     * resource-bundle texts in createComponents before the combo is built.
     */
    private String[] serviceNames = {
        "<podstawowy>", "PEP", "PIM"    
    };
    /**
     * Stored values for the combo. Index 0 pairs with the empty string, so the first (default)
     * choice saves "" under OtherLoyaltyServiceForPoints.
     */
    private String[] serviceValues = {
        "", "PEPLoyalty", "PimLoyalty"
    };
    
    private JComboBox  mediumCombo;
    /**
     * Outer BorderLayout panel returned by getPanel. It stays null until createComponents assigns
     * it.
     */
    private JPanel panel= null;
    
    private ActionButton refreshButton;
    private ActionButton checkClpsButton;
    private ActionButton checkPcLoyaltyButton;
    private ActionButton checkPointButton;
    
    ButtonFactory buttonFactory;
    private ActionHandler actionHandler;
    private AppLogger connectionInfo;
    
    /**
     * Parallel arrays: index 0 is the USB HID medium and index 1 the RS-232 medium.
     * updateEnabledState relies on these exact indices when deciding which transport inputs to
     * enable.
     */
    private String[] mediumNames = {"USB (HID)", "RS-232"};
    private String[] mediumValues = {"USBHID", "RS232"};    

    private JLabel deviceLabel;
    private Rs232Panel rs232Panel;
    
    /**
     * Only handed to Rs232Panel, which uses it for the serial connection settings.
     */
    private MainApplication.DeviceManager deviceProvider;
    
    /**
     * Service sections. Each is loaded in loadSettings, saved in saveSettings and enabled or
     * disabled in updateEnabledState from its checkbox.
     */
    private TitledPanel fleetPanel;
    private TitledPanel utaPanel;
    private TitledPanel pepPanel;
    private TitledPanel freeBeePanel;
    private TitledPanel pimPanel;
    private TitledPanel nmvPanel;
    TitledPanel pcLoyaltyPanel;
    TitledPanel loyaltyPointPanel;
    private TitledPanel profitCardPanel;
    private TitledPanel comarchPanel;
    private TitledPanel defaultPanel;
    private TitledPanel globsoftPanel;
    
    /**
     * Baselines for applySettings. pcLoyaltyInitial, loyaltyPointInitial and mPlatformInitial are
     * set by loadSettings from the ticked boxes. discountRulesInitial is set only in
     * createComponents, from the ImportDiscountRules entry of pcLoyaltyPanel.
     */
    private boolean  pcLoyaltyInitial = false;
    private boolean  discountRulesInitial = false;
    private boolean  loyaltyPointInitial = false;
    private boolean mPlatformInitial = false;
    /**
     * Shop number as text. It stays null in standalone mode or when reading the shop info fails,
     * and then applySettings never proposes a new shop number.
     */
    private String shopNumber = null;
    
    /**
     * Constructor order: loadShopNumber must run first, because createComponents passes shopNumber
     * to PcLoyaltyCheckListener and to PcLoyaltyServiceFactory.
     */
    LoyaltyPanel(JDialog dialog, SettingsFile config, ButtonFactory buttonFactory, ActionHandler actionHandler,  AppLogger connectionInfo, MainApplication.DeviceManager deviceProvider )
    {
        this.dialog = dialog;
        this.config = config;
        this.buttonFactory = buttonFactory;
        this.actionHandler = actionHandler;
        this.connectionInfo = connectionInfo;
        this.deviceProvider = deviceProvider;
        
        loadShopNumber();
        createComponents();
        loadSettings(config);
    }
    
    /**
     * Builds three parts: a two-column grid of checkbox/label pairs, a single column of titled
     * sections (one per service), and a bottom bar holding the refresh button. Every field that
     * loadSettings and updateEnabledState touch is assigned here.
     */
    private void createComponents()
    {
        // panel is the column of sections and panel1 the checkbox grid. The local panel shadows
        // the field this.panel, which is assigned only at the end of the method.
        JPanel panel = new JPanel(new SpringLayout());
        JPanel panel1 = new JPanel(new SpringLayout());
        
	defaultLoyaltyBox = new JCheckBox();
        // A ChangeListener fires on every button-model change, including hover and press, while
        // the ItemListener used for three of the boxes fires only when the selection flips.
        defaultLoyaltyBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(defaultLoyaltyBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Domyslny_karta_stalego_klienta")));
        
	comarchBox = new JCheckBox();
        comarchBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(comarchBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_Comarch")));
           
	fleetBox = new JCheckBox();
        fleetBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(fleetBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_flotowy_PC_FLOTA")));

	utaBox = new JCheckBox();
        utaBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(utaBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_flotowy_UTA")));
   
	globsoftBox = new JCheckBox();
        globsoftBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(globsoftBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_Globsoft")));
        
	pepBox = new JCheckBox();
        pepBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(pepBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_lojalanosciowy_polskie_eplatnosci")));
                
	freeBeeBox = new JCheckBox();
        freeBeeBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(freeBeeBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_freebee")));
        
	pimBox = new JCheckBox();
        pimBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(pimBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_PIM")));

	nmvBox = new JCheckBox();
        nmvBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(nmvBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_NMV")));

	pcLoyaltyBox = new JCheckBox();
        pcLoyaltyBox.addItemListener(new LoyaltyBoxListener(this));
	panel1.add(pcLoyaltyBox);
	panel1.add(new JLabel("System lojalnościowy PC-Loyalty online"));
        
	loyaltyPointBox = new JCheckBox();
        loyaltyPointBox.addItemListener(new LoyaltyBoxListener(this));
	panel1.add(loyaltyPointBox);
	panel1.add(new JLabel("System lojalnościowy Loyalty Point"));
       
	profitCardBox = new JCheckBox();
        profitCardBox.addChangeListener(new LoyaltyBoxListener(this));
	panel1.add(profitCardBox);
	panel1.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_ProfitCard")));
               
	mPlatformBox = new JCheckBox();
        mPlatformBox.addItemListener(new LoyaltyBoxListener(this));
	panel1.add(mPlatformBox);
	panel1.add(new JLabel("System lojalnościowy M/platform"));
        
	// Each row holds one checkbox and one label, so the row count is half the component count.
	// With 13 boxes that is 26 components, giving 13 rows of 2 columns.
	LayoutUtil.makeCompactGrid(panel1, (panel1.getComponentCount() / 2), 2, 5, 5, 5, 5);
        panel.add(panel1);
        
	defaultPanel = new TitledPanel(new SpringLayout());
	defaultPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_Domyslny")));
        
	defaultPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Dodatkowy_serwis_do_punktow")));
        // The texts are overwritten before the combo is created, so the combo shows the bundle
        // texts. The positions must stay aligned with serviceValues.
        serviceNames[0] = Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_Domyslny");
        serviceNames[1] = Messages3.getBundle().getString("TLoyaltyPan.System_lojalanosciowy_polskie_eplatnosci");
        serviceNames[2] = Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_PIM");
        otherServiceCombo = new JComboBox(serviceNames);
	defaultPanel.add(otherServiceCombo);
        
	// One row of two cells: the label and otherServiceCombo.
	LayoutUtil.makeCompactGrid(defaultPanel, 1, 2, 10, 10, 10, 10);
        panel.add(defaultPanel);
        
	comarchPanel = new TitledPanel(new SpringLayout());
	comarchPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_lojalanosciowy_Comarch")));
        
	comarchPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Adres_IP_serwera_CLPS_np_192_168_0_1")));
	clpsAddressField = new JTextField();
        // Every text field gets the same fixed preferred size of 360 by 28 pixels, so the
        // SpringLayout grid lines them up at one width.
        clpsAddressField.setPreferredSize(new Dimension(360, 28));
	comarchPanel.add(clpsAddressField);
        
	comarchPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Numer_portu_na_ktorym_nasuchuje_serwer")));
	clpsPortField = new JTextField();
        clpsPortField.setPreferredSize(new Dimension(360, 28));
	comarchPanel.add(clpsPortField);
        
	comarchPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Standardowy_komunikat_gdy_nie_zostaly_naliczone_punkty_lojalnosciowe")));
	messageField = new JTextField();
        messageField.setPreferredSize(new Dimension(360, 28));
	comarchPanel.add(messageField);
        
	comarchPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Prefiksy_dla_kart_13_znakowych")));
	eanPrefixesField = new JTextField();
        eanPrefixesField.setPreferredSize(new Dimension(360, 28));
	comarchPanel.add(eanPrefixesField);
        
	comarchPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Prefiksy_dla_kart_16_znakowych")));
	panPrefixesField = new JTextField();
        panPrefixesField.setPreferredSize(new Dimension(360, 28));
	comarchPanel.add(panPrefixesField);
        
	// The label is added before the box here, which keeps label-left and control-right in this row
	// like the field rows above.
	addDiscountBox = new JCheckBox();
	comarchPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Dodatkowy_rabat_na_towary_tylko_gdy_przypisane_kupony")));
	comarchPanel.add(addDiscountBox);
        
	checkClpsButton = buttonFactory.createButton(Icons.CHECK_CONNECTION, IconPosition.ICON_ON_LEFT);
	checkClpsButton.bindShortcut(KeyBinding.CHECK_CONNECTION.getKeyStroke(), actionHandler, KeyBinding.CHECK_CONNECTION.getDescription());
        checkClpsButton.setText(Messages3.getBundle().getString("TLoyaltyPan.Sprawdz_polaczenie_z_serwerem_CLPS"));
        checkClpsButton.addActionListener(new ClpsCheckListener(this));
        // The blank label fills the left cell so the check button lands in the right column. With
        // it the section has exactly 7 rows of 2 cells, matching the makeCompactGrid call below:
        // address, port, message, EAN prefixes, PAN prefixes, discount flag, button.
        comarchPanel.add(new JLabel(" "));
        comarchPanel.add(checkClpsButton);
        
	LayoutUtil.makeCompactGrid(comarchPanel, 7, 2, 10, 10, 10, 10);
        panel.add(comarchPanel);
        
	// Service-backed sections are built around a LoyaltyServiceListener that wraps the service
	// returned by a factory, here created with the application database and config. setEntrySize
	// then gives all of their parameter entries one size.
	fleetPanel = new TitledPanel(new LoyaltyServiceListener(this,
                FleetServiceFactory.createPcFleet(MainApplication.getDatabase(), config)));
        fleetPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_flotowy_PCFLOTA")));
        fleetPanel.setEntrySize(new Dimension(237, 28));
        panel.add(fleetPanel);
        
	utaPanel = new TitledPanel(new LoyaltyServiceListener(this,
                FleetServiceFactory.createUta(MainApplication.getDatabase(), config)));
        utaPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_flotowy_UTA")));
        utaPanel.setEntrySize(new Dimension(237, 28));
        panel.add(utaPanel);
        
	globsoftPanel = new TitledPanel(new SpringLayout());
	// This is a TitledPanel typed as JPanel, with no border set, used only to put the medium label
	// and combo on one left-aligned row.
	JPanel mediumPanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT));
	globsoftPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_flotowy_globsoft")));
        
	mediumPanel.add(new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Medium_komunikacyjne")));
	mediumCombo = new JComboBox(mediumNames);
        // Changing the medium also goes through LoyaltyBoxListener, so the USB and RS-232 inputs
        // can switch enabled state.
        mediumCombo.addActionListener(new LoyaltyBoxListener(this));
        mediumPanel.add(mediumCombo);
        globsoftPanel.add(mediumPanel);
        
	JPanel usbDevicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        deviceLabel = new JLabel(Messages3.getBundle().getString("TLoyaltyPan.Nazwa_urzadzenia_HID"));
        usbDevicePanel.add(deviceLabel);
        
	usbDeviceField = new JTextField();
        usbDeviceField.setPreferredSize(new Dimension(360, 28));
        usbDevicePanel.add(usbDeviceField);
        globsoftPanel.add(usbDevicePanel);
        
	rs232Panel = new Rs232Panel(deviceProvider);
	globsoftPanel.add(rs232Panel.getComponent());
        
	// Three rows in one column: the medium row, the USB device row and the RS-232 component.
	LayoutUtil.makeCompactGrid(globsoftPanel, 3, 1, 10, 10, 10, 10);
        panel.add(globsoftPanel);
        
	pepPanel = new TitledPanel(new LoyaltyServiceListener(this,
                PepServiceFactory.create(MainApplication.getDatabase(), config)));
        pepPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_polskie_e_plartnosci")));
	pepPanel.setEntrySize(new Dimension(237, 28));
	panel.add(pepPanel);
        
	freeBeePanel = new TitledPanel(new LoyaltyServiceListener(this,
                FreeBeeServiceFactory.create(MainApplication.getDatabase(), config)));
	freeBeePanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_freeBeee")));
	freeBeePanel.setEntrySize(new Dimension(237, 28));
        panel.add(freeBeePanel);
        
	pimPanel = new TitledPanel(new LoyaltyServiceListener(this,
                PimServiceFactory.create(config)));
	pimPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_PIM")));
	pimPanel.setEntrySize(new Dimension(237, 28));
	panel.add(pimPanel);
        
        nmvPanel = new TitledPanel(new LoyaltyServiceListener(this,
                NmvServiceFactory.create(config)));
	nmvPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_NMV")));
        nmvPanel.setEntrySize(new Dimension(237, 28));
        panel.add(nmvPanel);
        
        checkPcLoyaltyButton = buttonFactory.createButton(Icons.CHECK_CONNECTION, IconPosition.ICON_ON_LEFT);
        checkPcLoyaltyButton.bindShortcut(KeyBinding.CHECK_CONNECTION.getKeyStroke(), actionHandler, KeyBinding.CHECK_CONNECTION.getDescription());
        checkPcLoyaltyButton.setText(Messages3.getBundle().getString("TLoyaltyPan.Sprawdz_polaczenie_z_serwisem_PC_Loyalty"));
        // The listener receives the shopNumber value read by loadShopNumber; it is null when
        // standalone or when the read failed.
        checkPcLoyaltyButton.addActionListener(new PcLoyaltyCheckListener(this, shopNumber));
        LoyaltyService loyaltyService = null;

        // Outside PREMIUM_DBSYNCH mode the service is built from config and the locally read shop
        // number. In that mode the address and shop number come from database properties in the
        // LOYALTY group instead.
        if (MainApplication.getDatabase().getDatabaseMode() != DatabaseMode.PREMIUM_DBSYNCH) {
            loyaltyService = PcLoyaltyServiceFactory.create(config, shopNumber);
        } else {
            String address = "";
            // Each property is read in its own try block, so a failure on one is logged and leaves
            // that value "" without stopping the other read.
            try {
                address = MainApplication.getDatabaseController().getProperties().getValue(ConfigGroup.LOYALTY, ConfigKey.PC_LOYALTY_ADDRESS);
            } catch(Exception ex) {
                MainApplication.getLogger().log(Level.WARNING, "Błąd podczas odczytu adresu serwera PC-Loyalty: "+ex.getMessage(), ex);
            }
            String number = "";
            try {
                number = MainApplication.getDatabaseController().getProperties().getValue(ConfigGroup.LOYALTY, ConfigKey.PC_LOYALTY_SHOP_NUMBER);
            } catch(Exception ex) {
                MainApplication.getLogger().log(Level.WARNING, "Błąd podczas odczytu numeru sklepu w systemie lojalnościowym PC-Loyalty: "+ex.getMessage(), ex);
            }
            loyaltyService = PcLoyaltyServiceFactory.create(config, number, address);
        }
        pcLoyaltyPanel = new TitledPanel(new LoyaltyServiceListener(this, loyaltyService), checkPcLoyaltyButton);
	pcLoyaltyPanel.setBorder(BorderFactory.createTitledBorder("System lojalnościowy PC-Loyalty online"));
        pcLoyaltyPanel.setEntrySize(new Dimension(237, 28));
        // Looks up the ImportDiscountRules parameter by name, ignoring case; a value of 1 means
        // on. If no entry has that name, discountRulesInitial stays false. applySettings repeats
        // the same scan to detect a change.
        for (ServiceEntry se1 : pcLoyaltyPanel.getEntries()) {
            ServiceParameter pr = se1.getParameter();
            if (pr.getName().equalsIgnoreCase("ImportDiscountRules")) {
                discountRulesInitial = pr.getIntValue() == 1;
                break;
            }
        }        
        panel.add(pcLoyaltyPanel);
        
        checkPointButton = buttonFactory.createButton(Icons.CHECK_CONNECTION, IconPosition.ICON_ON_LEFT);
        checkPointButton.bindShortcut(KeyBinding.CHECK_CONNECTION.getKeyStroke(), actionHandler, KeyBinding.CHECK_CONNECTION.getDescription());
        checkPointButton.setText(Messages3.getBundle().getString("TLoyaltyPan.Sprawdz_polaczenie_z_serwisem_Loyalty_Point"));
        checkPointButton.addActionListener(new PointCheckListener(this));
        // Unlike the other check buttons, this one is handed to the section itself as a second
        // constructor argument, as is checkPcLoyaltyButton.
        loyaltyPointPanel = new TitledPanel(
                new LoyaltyServiceListener(this, LoyaltyPointServiceFactory.create(config)),
                checkPointButton);
	loyaltyPointPanel.setBorder(BorderFactory.createTitledBorder("System lojalnościowy Loyalty Point"));
        loyaltyPointPanel.setEntrySize(new Dimension(237, 28));
	// The section is always created, loaded, saved and enabled, but it is only added to the
	// visible column when the loyalty-point feature is on.
	if(MainApplication.isLoyaltyPointEnabled()) {
            panel.add(loyaltyPointPanel);
        }
        
        profitCardPanel = new TitledPanel(new LoyaltyServiceListener(this, ProfitCardServiceFactory.create(config)));
	profitCardPanel.setBorder(BorderFactory.createTitledBorder(Messages3.getBundle().getString("TLoyaltyPan.System_lojalnosciowy_ProfitCard")));
	profitCardPanel.setEntrySize(new Dimension(237, 28));
	panel.add(profitCardPanel);
        
        // One row per component actually added, so the row count drops by one when
        // loyaltyPointPanel is left out.
        LayoutUtil.makeCompactGrid(panel, panel.getComponentCount(), 1, 10, 10, 10, 10);
        
	// The column is wrapped in a left-aligned FlowLayout, which keeps components at their
	// preferred size, so the sections do not stretch to fill the CENTER area of the dialog.
	this.panel = new JPanel(new BorderLayout());
        JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel3.add(panel);
        this.panel.add(panel3, BorderLayout.CENTER);
        
	// panel3 is reused for the bottom bar holding the refresh button.
	panel3 = new JPanel(new FlowLayout());
        
	refreshButton = buttonFactory.createButton(Icons.REFRESH, IconPosition.ICON_ON_LEFT);
	refreshButton.bindShortcut(KeyBinding.REFRESH.getKeyStroke(), actionHandler, KeyBinding.REFRESH.getDescription());
        refreshButton.setText(Messages3.getBundle().getString("TLoyaltyPan.Odswiez_parametry"));
	refreshButton.addActionListener(new RefreshActionListener(this));
        panel3.add(refreshButton);
	this.panel.add(panel3, BorderLayout.SOUTH);
    }
    
    /**
     * Reads the shop number only when the application is not standalone. A ConfigException prints
     * its stack trace and leaves shopNumber null.
     */
    private void loadShopNumber() {
        if(!MainApplication.isStandalone()) {
            try {
                shopNumber = String.valueOf(MainApplication.getShopRepository().loadShopInfo().getShopNumber());
            } catch(ConfigException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * final, so the call made from the constructor cannot reach an override. Every box is cleared
     * before the configured list is applied, so calling it again resets the page to the stored
     * values.
     */
    final void loadSettings(SettingsFile config) {
    	// If LoyaltyService is absent, the fallback list {"DefaultLoyalty"} ticks only
    	// defaultLoyaltyBox.
    	String[] iservices=config.getList("Application","LoyaltyService",new String[]{"DefaultLoyalty"});

        defaultLoyaltyBox.setSelected(false);
        fleetBox.setSelected(false);
        utaBox.setSelected(false);
        globsoftBox.setSelected(false);
        comarchBox.setSelected(false);
        pepBox.setSelected(false);
        freeBeeBox.setSelected(false);
        pimBox.setSelected(false);
        nmvBox.setSelected(false);
        pcLoyaltyBox.setSelected(false);
        loyaltyPointBox.setSelected(false);
        profitCardBox.setSelected(false);
        mPlatformBox.setSelected(false);
        
        // Names are matched ignoring case, unknown names are ignored and duplicates only tick the
        // same box again. For example, {"pcloyalty", "MPlatform"} ticks pcLoyaltyBox and
        // mPlatformBox.
        for (String service : iservices) {
            if (service.compareToIgnoreCase("DefaultLoyalty") == 0) {
                defaultLoyaltyBox.setSelected(true);
            } else if (service.compareToIgnoreCase("DefaultFleetLoyalty") == 0) {
                fleetBox.setSelected(true);
            } else if (service.compareToIgnoreCase("UTAFleetLoyalty") == 0) {
                utaBox.setSelected(true);
            } else if (service.compareToIgnoreCase("GlobsoftLoyalty") == 0) {
                globsoftBox.setSelected(true);
            } else if (service.compareToIgnoreCase("ComarchLoyalty") == 0) {
                comarchBox.setSelected(true);
            } else if (service.compareToIgnoreCase("PEPLoyalty") == 0) {
                pepBox.setSelected(true);
            } else if (service.compareToIgnoreCase("FreeBeeLoyalty") == 0) {
                freeBeeBox.setSelected(true);
            } else if (service.compareToIgnoreCase("PimLoyalty") == 0) {
                pimBox.setSelected(true);
            } else if (service.compareToIgnoreCase("NMVLoyalty") == 0) {
                nmvBox.setSelected(true);
            } else if (service.compareToIgnoreCase("PcLoyalty") == 0) {
                pcLoyaltyBox.setSelected(true);
            } else if (service.compareToIgnoreCase("LoyaltyPoint") == 0) {
                loyaltyPointBox.setSelected(true);
            } else if (service.compareToIgnoreCase("ProfitCardLoyalty") == 0) {
                profitCardBox.setSelected(true);
            } else if (service.compareToIgnoreCase("MPlatform") == 0) {
                mPlatformBox.setSelected(true);
            }
        }
        // Captured after the boxes reflect the stored list, so applySettings can tell newly ticked
        // services from removed ones.
        pcLoyaltyInitial = pcLoyaltyBox.isSelected();
        loyaltyPointInitial = loyaltyPointBox.isSelected();
        mPlatformInitial = mPlatformBox.isSelected();
        
    	String pointsService = config.getString("Application","OtherLoyaltyServiceForPoints", "");
        otherServiceCombo.setSelectedIndex(0);
        // There is no break, so the last matching index wins, and a missing or unknown value
        // leaves index 0. For example, "pimloyalty" selects index 2.
        for (int i=0; i<serviceValues.length; i++) {
            if (serviceValues[i].equalsIgnoreCase(pointsService)) {
                otherServiceCombo.setSelectedIndex(i);
            }
        }
        
    	//comarch    
    	String clpsAddress= "";
        // If CLPSAddress cannot be read, the field keeps its initial "", and the text box shows
        // empty.
        try {
            clpsAddress= config.get("ComarchLoyaltyService","CLPSAddress");
        } catch(SettingsException ex) {
        } catch(Exception ex) {
        }
    	String clpsPort= "";
    	try {
            clpsPort= config.get("ComarchLoyaltyService","CLPSPort");
    	} catch(SettingsException ex) {
    	}
    	String message= config.getString("ComarchLoyaltyService","Message", Messages3.getBundle().getString("TLoyaltyPan.Transakcja_lojalnosciowa_zostanie_przeprocesowana_pozniej"));
    	// Default prefixes are used when the keys are absent, shown as comma-separated lists.
    	String eanPrefixes= config.getString("ComarchLoyaltyService","ComarchLoyaltyEANPrefixes","707,00000");
    	String panPrefixes= config.getString("ComarchLoyaltyService","ComarchLoyaltyPANPrefixes","707707");
    	boolean addDiscount= config.getBoolean("ComarchLoyaltyService","AddDiscountOnlyForCoupon",true);
        clpsPortField.setText(clpsPort);
        clpsAddressField.setText(clpsAddress);
        messageField.setText(message);
        eanPrefixesField.setText(eanPrefixes);
        panPrefixesField.setText(panPrefixes);
        addDiscountBox.setSelected(addDiscount);
        
        // The fleet and uta sections load between the comarch and globsoft blocks, the same order
        // saveSettings uses.
        fleetPanel.load();
        utaPanel.load();
        
    	//globsoft
    	String medium="";
    	try {
            medium= config.get("GlobsoftLoyaltyService","Medium");
    	} catch(SettingsException ex) {
    	} catch(Exception ex) {
    	}
    	String usbDevice=config.getString("GlobsoftLoyaltyService","USBHID_DeviceName","");
    	// Default used when no connect string is stored: pipe-separated Key:Value pairs handed as
    	// is to rs232Panel.
    	String rs232 = config.getString("GlobsoftLoyaltyService","RS232_ConnectString", "Port:COM4|Speed:BR_9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8");
        usbDeviceField.setText(usbDevice);
        rs232Panel.setConnectString(rs232);
        
        // Same matching rule as the service combo: comparison ignores case, the last match wins,
        // and an unknown or empty medium falls back to index 0 (USB HID).
        mediumCombo.setSelectedIndex(0);
        for (int i=0; i<mediumValues.length; i++) {
            if (mediumValues[i].compareToIgnoreCase(medium) == 0) {
                mediumCombo.setSelectedIndex(i);
            }
        }
        
    	//pep, freebee, pim, nmv, pcLoyalty, point, profitCard
        pepPanel.load();
        freeBeePanel.load();
        pimPanel.load();
        nmvPanel.load();
        pcLoyaltyPanel.load();
        loyaltyPointPanel.load();
        profitCardPanel.load();
    }
    
    /**
     * Rebuilds the service list in checkbox order, then writes each key in its own try block, so a
     * failing write skips only that key. For example, with only defaultLoyaltyBox and pcLoyaltyBox
     * ticked the list becomes {"DefaultLoyalty", "PCLoyalty"}; loadSettings matches "PCLoyalty"
     * back to pcLoyaltyBox because its comparison ignores case.
     */
    private void saveSettings(SettingsFile config)
    {
        ArrayList<String> sel = new ArrayList<String>();
        if (defaultLoyaltyBox.isSelected()) {
            sel.add("DefaultLoyalty");
        }
        if (comarchBox.isSelected()) {
            sel.add("ComarchLoyalty");
        }
        if (fleetBox.isSelected()) {
            sel.add("DefaultFleetLoyalty");
        }
        if (utaBox.isSelected()) {
            sel.add("UTAFleetLoyalty");
        }
        if (globsoftBox.isSelected()) {
            sel.add("GlobsoftLoyalty");
        }
        if (pepBox.isSelected()) {
            sel.add("PEPLoyalty");
        }
        if (freeBeeBox.isSelected()) {
            sel.add("FreeBeeLoyalty");
        }
        if (pimBox.isSelected()) {
            sel.add("PimLoyalty");
        }
        if (nmvBox.isSelected()) {
            sel.add("NMVLoyalty");
        }
        if (pcLoyaltyBox.isSelected()) {
            sel.add("PCLoyalty");
        }
        if (loyaltyPointBox.isSelected()) {
            sel.add("LoyaltyPoint");
        }
        if (profitCardBox.isSelected()) {
            sel.add("ProfitCardLoyalty");
        }
        if (mPlatformBox.isSelected()) {
            sel.add("MPlatform");
        }
        String[] iservices = sel.toArray(new String[sel.size()]);
        
    	try
        {
            config.setList("Application", "LoyaltyService", iservices);
    	} catch (IOException ex)
        {
            ex.printStackTrace();
    	}
        
        try {
            // Maps the combo index back through serviceValues, so index 0 stores the empty string.
            config.setString("Application","OtherLoyaltyServiceForPoints", 
                    serviceValues[otherServiceCombo.getSelectedIndex()]);
        } catch(IOException ex) {
        }
        
        //comarch
        String address = clpsAddressField.getText();
        try {
            config.setString("ComarchLoyaltyService", "CLPSAddress", address);
    	} catch(IOException ex) {
    	} catch(Exception ex) {
    	}
        
        String port = clpsPortField.getText();
    	try {
            config.setString("ComarchLoyaltyService", "CLPSPort", port);
    	} catch(IOException ex) {
    	}
        
        try {
            config.setString("ComarchLoyaltyService","Message", messageField.getText());
    	} catch(IOException ex) {
    	}
       
        try {
            config.setString("ComarchLoyaltyService","ComarchLoyaltyEANPrefixes", eanPrefixesField.getText());
    	} catch(IOException ex) {
    	}

        try {
            config.setString("ComarchLoyaltyService","ComarchLoyaltyPANPrefixes", panPrefixesField.getText());
    	} catch(IOException ex) {
    	}

        try {
            config.setBoolean("ComarchLoyaltyService","AddDiscountOnlyForCoupon", addDiscountBox.isSelected());
    	} catch(IOException ex) {
    	}
        
    	// Service-backed sections save themselves, in the same order loadSettings loaded them.
    	fleetPanel.save();
        utaPanel.save();
        
    	//globsoft
        String medium = mediumValues[mediumCombo.getSelectedIndex()];
    	try {
            config.setString("GlobsoftLoyaltyService", "Medium", medium);
    	} catch(IOException ex) {
    	} catch(Exception ex) {
    	}
        
        String deviceName = usbDeviceField.getText();
    	try {
            config.setString("GlobsoftLoyaltyService", "USBHID_DeviceName", deviceName);
    	} catch(IOException ex) {
    	}
    
    	// The connect string is taken back from rs232Panel, in the pipe-separated form
    	// loadSettings gave it.
    	String connectString = rs232Panel.getConnectString();
    	try {
            config.setString("GlobsoftLoyaltyService", "RS232_ConnectString", connectString);
    	} catch(IOException ex) {
    	}
        //specific
    	pepPanel.save();
    	freeBeePanel.save();
    	pimPanel.save();
    	nmvPanel.save();
        pcLoyaltyPanel.save();
    	loyaltyPointPanel.save();
    	profitCardPanel.save();
    }
    
    /**
     * Returns the outer panel from createComponents, holding the section column in the centre and
     * the refresh bar at the bottom.
     */
    @Override
    public JPanel getPanel()
    {
        return panel;
    }
    
    /**
     * Ensures at least one service is ticked when this runs: if every box is clear,
     * defaultLoyaltyBox is ticked again. Then each section's enabled state follows its box.
     */
    @Override
    public void updateEnabledState()
    {
        if (!defaultLoyaltyBox.isSelected() && !comarchBox.isSelected() &&
                !fleetBox.isSelected() && !globsoftBox.isSelected() &&
                !utaBox.isSelected() && !pepBox.isSelected() &&
                !freeBeeBox.isSelected() && !pimBox.isSelected() &&
                !nmvBox.isSelected() && !pcLoyaltyBox.isSelected() &&
                !loyaltyPointBox.isSelected() && !profitCardBox.isSelected() &&
                !mPlatformBox.isSelected()) {
            defaultLoyaltyBox.setSelected(true);
        }
        
        // The default section is disabled while mPlatformBox is ticked, even if defaultLoyaltyBox
        // is ticked too.
        defaultPanel.setEnabled(defaultLoyaltyBox.isSelected() && !mPlatformBox.isSelected());
        comarchPanel.setEnabled(comarchBox.isSelected());
        globsoftPanel.setEnabled(globsoftBox.isSelected());
        
        mediumCombo.setEnabled(globsoftBox.isSelected());
        // Index 0 of mediumCombo enables the USB device label and field and index 1 enables
        // rs232Panel, in both cases only while globsoftBox is ticked.
        deviceLabel.setEnabled(globsoftBox.isSelected() && mediumCombo.getSelectedIndex() == 0);
        usbDeviceField.setEnabled(globsoftBox.isSelected() && mediumCombo.getSelectedIndex() == 0);
        rs232Panel.setEnabled(globsoftBox.isSelected() && mediumCombo.getSelectedIndex() == 1);
        
        fleetPanel.setEnabled(fleetBox.isSelected());
        utaPanel.setEnabled(utaBox.isSelected());
        pepPanel.setEnabled(pepBox.isSelected());
        freeBeePanel.setEnabled(freeBeeBox.isSelected());
        pimPanel.setEnabled(pimBox.isSelected());
        nmvPanel.setEnabled(nmvBox.isSelected());
        pcLoyaltyPanel.setEnabled(pcLoyaltyBox.isSelected());
        loyaltyPointPanel.setEnabled(loyaltyPointBox.isSelected());
        profitCardPanel.setEnabled(profitCardBox.isSelected());
    }

    /**
     * Runs in fixed order: the combination checks, then the pcLoyalty discount-rule changes, the
     * loyalty-point and mPlatform additions or removals, the database follow-ups, and finally
     * saveSettings. Nothing here catches LoyaltyException or ConfigException, so one thrown by any
     * step leaves the later steps and saveSettings unrun.
     */
    @Override
    public void applySettings() throws LoyaltyException, ConfigException {
        boolean clpsEnabled = MainApplication.isPcLoyaltyEnabled();
        boolean interfaceEnabled = MainApplication.isMPlatformEnabled();

        // Only when mPlatform, pcLoyalty and default are all ticked and both features are on is
        // clearLoyalty called without a service name.
        if (clpsEnabled && interfaceEnabled && mPlatformBox.isSelected() && pcLoyaltyBox.isSelected() && defaultLoyaltyBox.isSelected()) {
            LoyaltyActions.clearLoyalty(buttonFactory);
        }
        
        // Each of these checks calls clearLoyalty with a service name when that service is ticked
        // together with any of the boxes listed after it. The lists differ: this check leaves out
        // fleetBox and mPlatformBox, the loyalty-point check includes all twelve other boxes, and
        // the mPlatform and profitCard checks both leave out defaultLoyaltyBox and pcLoyaltyBox.
        if (clpsEnabled && pcLoyaltyBox.isSelected() && (defaultLoyaltyBox.isSelected() || comarchBox.isSelected() || utaBox.isSelected() 
            || globsoftBox.isSelected() || pepBox.isSelected() || freeBeeBox.isSelected() || pimBox.isSelected() || nmvBox.isSelected() 
                || loyaltyPointBox.isSelected() || profitCardBox.isSelected())) {
            LoyaltyActions.clearLoyalty(buttonFactory, "PC-Loyalty online");
        }
        
        if (MainApplication.isLoyaltyPointEnabled() && loyaltyPointBox.isSelected() 
                && (defaultLoyaltyBox.isSelected() || comarchBox.isSelected() || fleetBox.isSelected() || utaBox.isSelected() || globsoftBox.isSelected()
                || pepBox.isSelected() || freeBeeBox.isSelected() || pimBox.isSelected() || nmvBox.isSelected() 
                || pcLoyaltyBox.isSelected() || profitCardBox.isSelected() || mPlatformBox.isSelected())) {
            LoyaltyActions.clearLoyalty(buttonFactory, "Loyalty Point");
        }
        
        if (interfaceEnabled && mPlatformBox.isSelected() 
                && (comarchBox.isSelected() || fleetBox.isSelected() || utaBox.isSelected() || globsoftBox.isSelected() 
                || pepBox.isSelected() || freeBeeBox.isSelected() || pimBox.isSelected() || nmvBox.isSelected() 
                || loyaltyPointBox.isSelected())) {
            LoyaltyActions.clearLoyalty(buttonFactory, "M/platform");
        }
        
        if (profitCardBox.isSelected() 
                && (comarchBox.isSelected() || fleetBox.isSelected() || utaBox.isSelected() || globsoftBox.isSelected() 
                || pepBox.isSelected() || freeBeeBox.isSelected() || pimBox.isSelected() || nmvBox.isSelected() 
                || loyaltyPointBox.isSelected())) {
            LoyaltyActions.clearLoyalty(buttonFactory, "ProfitCard");
        }
        
        // Shadows the String field of the same name. It becomes non-null only when the
        // PCLShopNumber entry differs from that field, and it then drives the shop-info save
        // below.
        Integer shopNumber = null;
        // uslugi
        boolean pcLoyaltyChanged = false;
        boolean loyaltyPointChanged = false;
        boolean removedService = false;
        boolean addedService = false;
        boolean loyaltyPointAdded = false;
        boolean mPlatformAdded = false;
        if (clpsEnabled) {
            // Entered when pcLoyalty is ticked now or was ticked at load. Example:
            // pcLoyaltyInitial false and discountRulesInitial false; the user ticks the box and
            // sets ImportDiscountRules to 1. discountRulesPL is then true and differs from the
            // baseline, the branch for a newly ticked box runs, importDiscountRules is called and
            // addedService becomes true.
            if (pcLoyaltyBox.isSelected() || pcLoyaltyInitial) {
                boolean discountRulesPL = false;
                for (ServiceEntry se : pcLoyaltyPanel.getEntries()) {
                    ServiceParameter pr = se.getParameter();
                    if (pr.getName().equalsIgnoreCase("ImportDiscountRules")) {
                        discountRulesPL = pr.getIntValue() == 1;
                        break;
                    }
                }
                
                // When the rule flag changed: a newly ticked box with rules on imports them; a box
                // still ticked updates the rules if they are on and removes them if they are off;
                // an unticked box with rules on at load removes only the rules.
                if (discountRulesPL != discountRulesInitial) {
                    if (!pcLoyaltyInitial && pcLoyaltyBox.isSelected()) {
                        if (discountRulesPL) {
                            LoyaltyActions.importDiscountRules(buttonFactory);
                            addedService = true;
                        }
                    } else if (pcLoyaltyInitial && pcLoyaltyBox.isSelected()) {
                        if (discountRulesPL) {
                            LoyaltyActions.updateDiscountRules(buttonFactory);
                            addedService = true;
                        } else {
                            LoyaltyActions.removeDiscountRules(buttonFactory);
                            removedService = true;
                        }
                    } else if (pcLoyaltyInitial && !pcLoyaltyBox.isSelected() && discountRulesInitial) {
                        LoyaltyActions.removeDiscountRulesOnly(buttonFactory);
                        removedService = true;
                    }
                } else {
                    // When the rule flag is unchanged, rules are still removed if the box was
                    // unticked with rules on, and imported if the box was newly ticked with rules
                    // on.
                    if (discountRulesInitial && pcLoyaltyInitial && !pcLoyaltyBox.isSelected()) {
                        LoyaltyActions.removeDiscountRulesOnly(buttonFactory);
                        removedService = true;
                    } else if (discountRulesPL && !pcLoyaltyInitial && pcLoyaltyBox.isSelected()) {
                        LoyaltyActions.importDiscountRules(buttonFactory);
                        addedService = true;
                    }
                }
                if (!pcLoyaltyInitial && pcLoyaltyBox.isSelected()) {
                    pcLoyaltyChanged = true;
                }

            }
            
            // Example: the field holds "12" and the entry holds "15", so shopNumber becomes 15 and
            // is saved to the shop info further down. Equal text, compared ignoring case, leaves
            // shopNumber null.
            if (pcLoyaltyBox.isSelected()) {
                for (ServiceEntry se : pcLoyaltyPanel.getEntries()) {
                    ServiceParameter pr = se.getParameter();
                    if (pr.getName().equalsIgnoreCase("PCLShopNumber")) {
                        String pclShopNumber = pr.getStringValue();
                        if(this.shopNumber != null && !pclShopNumber.equalsIgnoreCase(this.shopNumber)) {
                            shopNumber = Integer.valueOf(pclShopNumber);
                            break;
                        }
                    }
                }
            }
        } // if clpsEnabled
        // Adds or removes the loyalty point service only on a real change from the load-time
        // state. loyaltyPointChanged is true exactly in the adding case.
        if(MainApplication.isLoyaltyPointEnabled()) {
            if(loyaltyPointBox.isSelected() && !loyaltyPointInitial) {
                LoyaltyActions.addLoyaltyPoint(buttonFactory);
                loyaltyPointAdded = true;
            } else if (!loyaltyPointBox.isSelected() && loyaltyPointInitial) {
                LoyaltyActions.removeLoyaltyPoint(buttonFactory);
                removedService = true;
            }
            
            if (!loyaltyPointInitial && loyaltyPointBox.isSelected()) {
                loyaltyPointChanged = true;
            }
        }
        // Only newly ticking mPlatform triggers an action; unticking it triggers none here.
        if(interfaceEnabled) {
            if(mPlatformBox.isSelected() && !mPlatformInitial) {
                LoyaltyActions.addMPlatform(buttonFactory);
                mPlatformAdded = true;
            } else if (!mPlatformBox.isSelected() && mPlatformInitial) {
            }  
        }
        
        // Both follow-ups run only for services ticked since the last load.
        if(pcLoyaltyChanged) {
            LoyaltyActions.saveLoyaltyStatus(buttonFactory);
        }
        
        if(loyaltyPointChanged) {
            LoyaltyActions.refreshLoyaltyPoint(buttonFactory);
        } 
        
        
        // In PREMIUM_DBSYNCH mode the address and shop number for pcLoyalty live in database
        // properties. An empty or unreadable value produces a warning but does not stop the save.
        if (pcLoyaltyBox.isSelected() && MainApplication.getDatabase().getDatabaseMode() == DatabaseMode.PREMIUM_DBSYNCH) {
            String address = "";
            try {
                address = MainApplication.getDatabaseController().getProperties().getValue(ConfigGroup.LOYALTY, ConfigKey.PC_LOYALTY_ADDRESS);
            } catch(Exception ex) {
                MainApplication.getLogger().log(Level.WARNING, "Błąd podczas odczytu adresu serwera PC-Loyalty: "+ex.getMessage(), ex);
            }
            if(address.equals("")) {
                buttonFactory.showWarning("Nie ustawiono adresu serwera PC-Loyalty", "Adres serwera dla systemu lojalnościoweego PC-Loyalty należy ustawić w programie BackOffice.");
            }
            String number = "";
            try {
                number = MainApplication.getDatabaseController().getProperties().getValue(ConfigGroup.LOYALTY, ConfigKey.PC_LOYALTY_SHOP_NUMBER);
            } catch(Exception ex) {
                MainApplication.getLogger().log(Level.WARNING, "Błąd podczas odczytu numeru sklepu PC-Loyalty: "+ex.getMessage(), ex);
            }
            if (number.equals("")) {
                buttonFactory.showWarning("Nie ustawiono numeru sklepu", "Numer sklepu dla systemu lojalnościoweego PC-Loyalty należy ustawić w programie BackOffice.");
            }
        }
        
        // Loads the current shop info, replaces only the number and stores it back.
        if (shopNumber != null) {
            ShopInfo shopPageRef = MainApplication.getShopRepository().loadShopInfo();
            shopPageRef.setShopNumber(shopNumber);
            MainApplication.getShopRepository().saveShopPrefs(shopPageRef);
        }
        
        // All flagged changes are committed with one call. The main frame view is refreshed only
        // when a main frame exists.
        if (removedService || addedService || loyaltyPointAdded || mPlatformAdded) {
            LoyaltyActions.commitChanges(buttonFactory);
            if(AppConfig.getMainFrame() != null) {
                AppConfig.getMainFrame().refreshView();
            }
        }
        
        if (removedService) {
            SyncActions.afterServiceRemoved();
        }
        
        if (addedService) {
            SyncActions.afterServiceAdded();
        }
        
        // Stores the value of ChangeSetFactory.of(1L), formatted with the pattern yyyy-MM-dd
        // HH:mm:ss.SSS, under LOYALTY_POINT_TIMESTAMP. The flag false is passed on to setValue.
        if (loyaltyPointAdded) {
            String id = ChangeSetFactory.of(1L).format("yyyy-MM-dd HH:mm:ss.SSS");
            MainApplication.getDatabaseController().getProperties().setValue(ConfigGroup.LOYALTY, ConfigKey.LOYALTY_POINT_TIMESTAMP, id, false);
        }
        
        // Stores the same kind of formatted value under czasModWebRule when either service was
        // added.
        if (loyaltyPointAdded || mPlatformAdded) {
            String id = ChangeSetFactory.of(1L).format("yyyy-MM-dd HH:mm:ss.SSS");
            MainApplication.getDatabaseController().getProperties().setValue("DataExchangeProperties", "czasModWebRule", id, false);
        }
        
        // Runs last, so the page is written to config only after every earlier step returned
        // without an exception.
        saveSettings(config);
    }
        
    /**
     * Test polaczenia z serwerem Comarch CLPS
     */
    void testConnection()
    {
    	LoyaltyConnection con= null;
        String server = clpsAddressField.getText();
    	
    	try
        {
            int port= (new Integer(clpsPortField.getText())).intValue();
            // Connects using the address and port typed on the page, not the stored settings, so
            // unsaved edits can be tested.
            con= LoyaltyConnection.connect(server,port,"LOYALTY","COMARCH",null,connectionInfo,60000,true,false, false);
        } catch (ConnectionException conn)
        {
            buttonFactory.showWarning( Messages3.getBundle().getString("TLoyaltyPan.Nie_mozna_polaczyc_sie_z_serwerem_CLPS"),
                    Messages3.getBundle().getString("TLoyaltyPan.Sprawdz")+
                        Messages3.getBundle().getString("TLoyaltyPan.czy_jest_wlaczony_serwer_CLPS")+
                        Messages3.getBundle().getString("TLoyaltyPan.Poprawnosc_wprowadzonych_danych"));
            return;
        } catch (Exception ex)
        {
            buttonFactory.showWarning(Messages3.getBundle().getString("TLoyaltyPan.Nie_mozna_polaczyc_sie_z_serwerem_CLPS"),
                    Messages3.getBundle().getString("TLoyaltyPan.Sprawdz_poprawnosc_wprowadzonych_danych"));
            return;
    	}
    	
    	// A successful connection is closed straight away, because it only serves as a check; the
    	// info message follows.
    	if (con != null)
            con.close();
    	
        buttonFactory.showInfo(Messages3.getBundle().getString("TLoyaltyPan.Poprawne_parametry"), Messages3.getBundle().getString("TLoyaltyPan.Uzyskano_polaczenie_z_serwerem_CLPS"));
    }

}
