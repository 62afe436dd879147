/*
 * Builds the shared part of an invoice form and hands user actions to subclass methods. The
 * constructor stores the mode flags and reads the icon placement from AppConfig. attach(ViewHost)
 * must run before anything touches the components: it sets the window title, creates the
 * ActionHandler that shortcuts bind to, and builds the buttons, fields and text areas. Each
 * button's listener calls back into the abstract methods here, and in edit mode the change flags
 * decide whether saving prints. Status queries fall back to fixed answers when the main window
 * cannot be reached.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

public abstract class AbstractInvoice {

    /**
     * Replaced by a new instance on every attach call. The client, fuel, save, exit and
     * payment-form shortcuts are bound against it.
     */
    protected ActionHandler   container                  = null;

    /**
     * Set by attach and set back to null by ExitButtonListener after the view is closed.
     */
    protected ViewHost        invoice;

    protected ButtonFactory   buttonFactory;


    protected DateField       payerField;
    protected ActionButton    auxiliaryButton            = null;
    protected ActionButton    payerButton                = null;
    protected ActionButton    clientButton               = null;
    protected ActionButton    payerSelectButton          = null;
    protected ActionButton    fuelInfoButton = null;
    protected ActionButton    paymentFormButton          = null;
    protected JComboBox                   formCombo                    = null;
    protected ActionButton    saveButton = null;
    protected ActionButton    exitButton = null;
    protected ActionButton    extraButton = null;
    protected ActionButton    commentButton              = null;
    protected ActionButton    spareButton = null;
    protected KeyBinding      editShortcut               = null;
    protected KeyBinding      clientShortcut             = null;
    protected KeyBinding      fuelShortcut               = null;
    protected KeyBinding      paymentShortcut            = null;
    protected KeyBinding      saveShortcut               = null;
    protected KeyBinding      exitShortcut               = null;
    protected KeyBinding      payerShortcut              = null;
    protected KeyBinding      printShortcut              = null;
    /**
     * The constructor overwrites this default from AppConfig; the save and exit buttons ignore it
     * and always use ICON_ON_LEFT.
     */
    protected IconPosition    iconPlacement              = IconPosition.ICON_ON_TOP;
    protected JTextField headerField;
    protected JTextField cashField;
    protected JTextField auxiliaryField;
    protected JTextField remarksField;
    protected JTextField extraField;
    protected JTextField spareField;
    protected JTextField zeroAmountField;
    protected JPanel auxiliaryPanel;
    protected JPanel                formPanel;
    protected JPanel extraPanel;
    protected JLabel                extraLabel;
    protected JLabel cashLabel;
    protected JTextArea             addressArea                = null;
    protected JTextArea             detailsArea                = null;
    protected JLabel                titleLabel;
    protected JCheckBox optionCheckBox;
    protected String            text                       = "";
    protected boolean               clientFlag                 = false;
    protected boolean               fuelEnabled                = false;
    protected String                title                      = null;
    /**
     * In attach, selects the edit-mode button texts and the empty title label. In the listeners,
     * selects editClient over openClientDialog and print-or-warn over saveInvoice.
     */
    protected boolean               editMode;
    /**
     * This flag and the five below are read by SaveButtonListener in edit mode: it prints only
     * when all six are false, and any true one leads to warnCannotSave.
     */
    protected boolean               fuelLoaded                 = false;
    protected boolean               clientSet                  = false;
    protected boolean               payerSet                   = false;
    protected boolean               paymentSet                 = false;
    protected boolean               formSet                    = false;
    protected boolean               commentSet                 = false;
    protected String             pendingText                = "";

    /**
     * Does not build any components. The shortcut constants are fixed here, and icon placement
     * follows the AppConfig setting at construction time, not at attach time.
     */
    protected AbstractInvoice(ButtonFactory buttonFactory, boolean clientFlag,
            boolean fuelEnabled, boolean editMode, String title) {
        this.buttonFactory = buttonFactory;
        this.clientFlag = clientFlag;
        this.fuelEnabled = fuelEnabled;
        this.editMode = editMode;
        this.title = title;
        editShortcut = KeyBinding.EDIT;
        clientShortcut = KeyBinding.CLIENT;
        saveShortcut = KeyBinding.SAVE;
        exitShortcut = KeyBinding.EXIT;
        payerShortcut = KeyBinding.PAYER;
        printShortcut = KeyBinding.PRINT;
        fuelShortcut = KeyBinding.FUEL_INFO;
        paymentShortcut = KeyBinding.PAYMENT_FORM;
        iconPlacement = AppConfig.getInstance().isIconOnTop() ? IconPosition.ICON_ON_TOP : IconPosition.ICON_ON_LEFT;
    }

    /**
     * A null title falls back to the bundle's default text for both the window title and the title
     * label.
     */
    public void attach(ViewHost invoice) {
        this.invoice = invoice;
        if (title != null)
            this.invoice.setTitle(title);
        else
            this.invoice.setTitle(Messages2.getBundle()
                    .getString("TVEInvoice.Faktura_do_paragonu"));
        // Created before the buttons because every bindShortcut call below takes it as the target.
        container = new ActionHandler();
        // Edit mode leaves the label empty even when a title is given. For example, editMode true
        // with title "X" gives a window titled "X" but a blank label.
        if (editMode)
            titleLabel = new JLabel("");
        else if (title != null)
            titleLabel = new JLabel(title);
        else
            titleLabel = new JLabel(Messages2.getBundle().getString(
                    "TVEInvoice.Faktura_do_paragonu"));
        titleLabel.setFont(AppConfig.getLabelFont());
        formCombo = new JComboBox<>();
        clientButton = buttonFactory.createButton(Icons.CLIENT, iconPlacement);
        clientButton.setText(Messages2.getBundle().getString(
                "TVEInvoice.Wybierz_odbiorce"));
        // Overrides the text set just above, so the edit-mode text wins.
        if (editMode)
            clientButton.setText(Messages2.getBundle().getString(
                    "TVEInvoice.Edycja_danych_klienta"));
        clientButton.bindShortcut(clientShortcut.getKeyStroke(), container,
                clientShortcut.getModifiers());
        clientButton.addActionListener(new ClientButtonListener(this));
        payerSelectButton = buttonFactory.createButton(Icons.CLIENT, iconPlacement);
        payerSelectButton.setText("Wybierz płatnika");
        if (editMode)
            payerSelectButton.setText("Edycja danych płatnika");
        // No shortcut is bound to this button in attach, unlike the client button.
        payerSelectButton.addActionListener(new PayerButtonListener(this));
        fuelInfoButton = buttonFactory.createButton(Icons.DETAILS, iconPlacement);
        fuelInfoButton.setText(Messages2.getBundle().getString(
                "TVEInvoice.Informacje_o_tankowaniu"));
        // Only the shortcut depends on fuelEnabled. The button and its listener are created in
        // both cases, so a click still reaches showFuelInfo.
        if (fuelEnabled)
            fuelInfoButton.bindShortcut(fuelShortcut.getKeyStroke(), container,
                    fuelShortcut.getModifiers());
        fuelInfoButton.addActionListener(new FuelInfoButtonListener(this));
        // the fuel row of the invoice panel shows this button as payerButton
        payerButton = fuelInfoButton;
        saveButton = buttonFactory.createButton(Icons.SAVE, IconPosition.ICON_ON_LEFT);
        saveButton.setText(Messages2.getBundle().getString(
                "TVEInvoice.Zapisz"));
        if (editMode)
            saveButton.setText(Messages2.getBundle().getString("TVEInvoice.Wydrukuj"));
        saveButton.bindShortcut(saveShortcut.getKeyStroke(), container,
                saveShortcut.getModifiers());
        saveButton.addActionListener(new SaveButtonListener(this));
        exitButton = buttonFactory.createButton(Icons.EXIT, IconPosition.ICON_ON_LEFT);
        exitButton.setText(Messages2.getBundle().getString("TVEInvoice.Wyjscie"));
        exitButton.bindShortcut(exitShortcut.getKeyStroke(), container,
                exitShortcut.getModifiers());
        exitButton.addActionListener(new ExitButtonListener(this));
        paymentFormButton = buttonFactory.createButton(Icons.PAYMENT, iconPlacement);
        paymentFormButton.setText(Messages2.getBundle().getString(
                "TVEInvoice.Forma_platnosci_button"));
        paymentFormButton.bindShortcut(paymentShortcut.getKeyStroke(), container,
                paymentShortcut.getModifiers());
        paymentFormButton.addActionListener(new PaymentFormButtonListener(this));
        headerField = new JTextField(20);
        headerField.setEditable(false);
        // Both text areas copy the background and border of the read-only headerField so they look
        // like it.
        addressArea = new JTextArea(2, 30);
        addressArea.setBackground(headerField.getBackground());
        addressArea.setBorder(headerField.getBorder());
        detailsArea = new JTextArea(2, 30);
        detailsArea.setBackground(headerField.getBackground());
        detailsArea.setBorder(headerField.getBorder());
        // Messages from this DateField go through InvoiceMessageForwarder to
        // buttonFactory.sendMessage.
        payerField = new DateField(new InvoiceMessageForwarder(this));
        payerField.setEditable(false);
        cashField = new JTextField(15);
        formPanel = new JPanel(new SpringLayout());
        cashLabel = new JLabel(Messages2.getBundle().getString(
                "TVEInvoice.Zaplacono_w_kasie"));
        // Starts as "0.00", while cashField below starts as "0".
        zeroAmountField = new JTextField("0.00");
        cashField.setText("0");
        // The date starts at ChangeSetFactory.now() when attach runs.
        payerField.setDate(ChangeSetFactory.now());
        remarksField = new JTextField("");
        remarksField.setEditable(false);
        commentButton = buttonFactory.createButton(Icons.DETAILS, iconPlacement);
        commentButton.setText(Messages2.getBundle().getString(
                "TVEDocDescriptions.Komentarz_button"));
    }

    /**
     * Enter released in the days, due date, duplicate or comment field moves the focus on, as
     * KeyFocusNavigator leads it. Needs the form's fields built.
     */
    void joinKeyNavigation() {
        // One navigator and one adapter serve all four components, so they share the same Enter
        // handling.
        KeyFocusNavigator navigator = new KeyFocusNavigator(this);
        KeyAdapter enter = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Acts only on the release of Enter. When handleKey returns false the event is
                // consumed; when it returns true, or for any other key, the event is left as it
                // is.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && !navigator.handleKey(e.getComponent(), e.getID(), e)) {
                    e.consume();
                }
            }
        };
        for (Component field : new Component[] {cashField, payerField, optionCheckBox, remarksField}) {
            field.addKeyListener(enter);
        }
    }

    /**
     * Requires attach to have run, since all six components are created there. The save and exit
     * buttons are left enabled.
     */
    protected void disableButtons() {
        commentButton.setEnabled(false);
        fuelInfoButton.setEnabled(false);
        payerSelectButton.setEnabled(false);
        clientButton.setEnabled(false);
        paymentFormButton.setEnabled(false);
        formCombo.setEnabled(false);
    }

    /**
     * The same refresh that ExitButtonListener performs after closing.
     */
    public void refreshMainWindow() {
        MainApplication.getMainView().refresh();
    }

    /**
     * Default answers, which hold unless a subclass overrides them: getComponent always throws,
     * position and preferred size are null, not editable, and allowed.
     */
    public Component getComponent() throws InvoiceException {
        throw new InvoiceException("");
    }

    public Point getPosition() {
        return null;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isAllowed() {
        return true;
    }

    public Dimension getPreferredSize() {
        return null;
    }

    abstract void openClientDialog();

    abstract void editClient();

    abstract void openPayerDialog();

    abstract void showFuelInfo();

    abstract void finishInvoice(boolean print);

    abstract void prepareSave();

    abstract void saveInvoice();

    abstract void warnCannotSave();

    /** The comments offered on the document. */
    abstract String[] getOfferedComments();

    /** Asks the days to pay (the days key). */
    abstract void editDueDays();

    /** Moves the due date to the days typed. */
    abstract void saveDueDate();

    /** Asks the amount paid at the till (its key). */
    abstract void editPaidInCash();

    /** Shows or hides the rows of a transfer, as the payment form chosen is one or not. */
    abstract void updatePaymentPanel();

    /**
     * ExitButtonListener passes false. If this throws, the rest of the exit steps do not run.
     */
    abstract void closeInvoice(boolean scheduled) throws InvoiceException;

    /**
     * Any exception while reaching the main window prints its stack trace and is reported as
     * offline (false).
     */
    protected boolean isOnline() {
        try {
            return MainApplication.getInstance().getMainWindow().isOnline();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Any exception while reaching the main window yields CheckMode.WARNING, without printing
     * anything.
     */
    protected CheckMode getStatus() {
        try {
            return MainApplication.getInstance().getMainWindow().getStatus();
        } catch (Exception ex) {
            return CheckMode.WARNING;
        }
    }
}
