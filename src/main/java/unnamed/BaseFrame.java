/*
 * The base main window of the POS. It acts as the ButtonFactory that views use for buttons,
 * fields, messages, progress windows and rights checks. Views are hosted either in ViewDialog
 * windows, modal or modeless, or in DocumentTabs that take over the centre of the content pane.
 * Keyboard routing is a stack: pushing an ActionHandler attaches it to the keyboard, and popping
 * detaches it. Every rights check reads the current operator from the session manager at the time
 * of the call. Subclasses supply fonts, the sound device, the logo and layout options through the
 * abstract getters.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.pcpos7.application.main.AppMode;
import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.ModuleInfo;
import pl.com.galnolix.pcpos7.application.main.Permission;
import pl.com.galnolix.pcpos7.application.main.ProductInfo;

/**
 * The frame of the main window: its documents in tabs, the dialogs and messages it shows, and the
 * rights of the operator logged in. The main window supplies its fonts, images and devices.
 */
public abstract class BaseFrame extends JFrame implements ButtonFactory {

    /** The size of the icons of the buttons createButton makes, in pixels. */
    private static final int ICON_SIZE = 32;

    /** The modal dialog shown at the moment, or null while there is none. */
    protected Window modalDialog = null;

    /** The POS keyboard of the frame's views. */
    protected final Keyboard keyboard;

    /**
     * Receives the refusals logged by hasPermission and every error passed to showError.
     */
    private final AppLogger logger;
    /**
     * Created with a reference to this frame. Field initializers run before the constructor body,
     * so logger and keyboard are still null while DocumentTabs is being constructed.
     */
    private final DocumentTabs tabs = new DocumentTabs(this);
    /**
     * One instance for the frame's lifetime. ReceiptListEvents offers no way to remove a listener,
     * so listeners stay registered.
     */
    private final ReceiptListEvents receiptListEvents = new ReceiptListEvents();
    /**
     * Handed out as is by getSession, so every caller reads and changes this same map.
     */
    private final Map<String, String> session = new HashMap<>();

    /**
     * The keys of the views shown: a handler pushed gets the keys of the keyboard until it is
     * popped; a pop of an empty stack (a view closed after its window lost the focus) does nothing.
     */
    private final Deque<ActionHandler> actionStack = new ArrayDeque<ActionHandler>() {
        // push also attaches the handler to the keyboard. Every pushed handler must therefore
        // leave through pop, not poll or remove, to be detached again.
        @Override
        public void push(ActionHandler handler) {
            super.push(handler);
            keyboard.attach(handler);
        }

        @Override
        public ActionHandler pop() {
            // pollFirst is used instead of super.pop so that an empty stack returns null instead
            // of throwing NoSuchElementException.
            ActionHandler handler = pollFirst();
            if (handler != null) {
                keyboard.detach(handler);
            }
            return handler;
        }
    };

    /** The dialog of the operator logged in, or null. */
    private ContentView userDialog = null;

    /** The content's centre, which the tabs cover while they are open. */
    private Component coveredCenter = null;

    /**
     * Both values are fixed for the frame's lifetime. The keyboard is used by actionStack on every
     * push and pop.
     */
    protected BaseFrame(AppLogger logger, Keyboard keyboard) {
        this.logger = logger;
        this.keyboard = keyboard;
    }

    // --- what the main window supplies ---

    /** Whether the program is closing. */
    protected abstract boolean isCloseRequested();

    /** The height of a row of the views' tables. */
    protected abstract int getRowHeight();

    /** The font of titles. */
    protected abstract Font getHeaderFont();

    /** The font of buttons, fields and texts. */
    protected abstract Font getBodyFont();

    /** The font of small print. */
    protected abstract Font getFooterFont();

    /** The device that plays the program's sounds. */
    protected abstract DeviceConfig getPrinter();

    /** Whether the cashier's view fills the screen. */
    protected abstract boolean isFullscreenEnabled();

    /** Whether the frame's own menu is offered. */
    protected abstract boolean isMenuEnabled();

    /** The gap between the components of a view, in pixels. */
    protected abstract int getGridGap();

    /** Whether the window is laid out again whenever a tab opens or closes. */
    protected abstract boolean isAutoRefresh();

    /** The logo of the program's edition. */
    protected abstract ImageIcon getLogoIcon();

    // --- the frame and its program ---

    /** The AWT toolkit the frame's events come from. */
    public Toolkit getAppContext() {
        return getToolkit();
    }

    /** The PosAdmin module is the central one. */
    public ModuleInfo getModuleInfo() {
        // A new ModuleInfo is built on each call, flagged true only when the application runs in
        // PosAdmin mode.
        return new ModuleInfo(MainApplication.getAppMode() == AppMode.PosAdmin);
    }

    /** The frame that owns the windows of the views. */
    public JFrame getOwnerFrame() {
        return this;
    }

    @Override
    public AppLogger getLogger() {
        return logger;
    }

    @Override
    public Map<String, String> getSession() {
        return session;
    }

    /** The listeners told whenever a tab opens or closes. */
    public ReceiptListEvents getReceiptListEvents() {
        return receiptListEvents;
    }

    /** Enables or disables the menus. */
    public void setEnabledState(boolean enabled) {
        // Only the top-level menus are toggled. JMenuBar.getMenu returns null when the component
        // at an index is not a JMenu, hence the check.
        JMenuBar menuBar = getJMenuBar();
        if (menuBar != null) {
            for (int i = 0; i < menuBar.getMenuCount(); i++) {
                if (menuBar.getMenu(i) != null) {
                    menuBar.getMenu(i).setEnabled(enabled);
                }
            }
        }
    }

    /** Lays the window out and paints it again. */
    public void refreshView() {
        // revalidate comes first so the layout is recomputed before the repaint uses it.
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    // --- rights of the operator logged in ---

    /** Whether the operator logged in holds the right; nobody logged in holds none. */
    private boolean isGranted(Permission permission) {
        // The operator is looked up on every call, so a change of operator takes effect at once.
        // When nobody is logged in, the user's rights are never read.
        Operator operator = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        return operator != null && operator.getUser(false).getRights().has(permission);
    }

    public AvailabilityState getAvailability(Permission permission) {
        // With no operator logged in, isGranted is false, so the result is the not-available
        // value.
        return isGranted(permission) ? AvailabilityState.AVAILABLE : AvailabilityState.UNAAVAILABLEE;
    }

    /**
     * Whether the operator logged in holds the right; a refusal is only logged.
     *
     * @param function the function the right is checked for
     */
    public boolean hasPermission(Permission permission, String function) {
        if (isGranted(permission)) {
            return true;
        }
        // A refusal is logged at INFO with the right and the function. The operator sees nothing
        // here; checkPermission adds the warning.
        logger.log(Level.INFO, "Brak uprawnienia " + permission + ": " + function);
        return false;
    }

    /** As hasPermission, but a refusal is also shown to the operator. */
    public boolean checkPermission(Permission permission, String function) {
        // function must not be null, because it is trimmed for the warning text.
        if (hasPermission(permission, function)) {
            return true;
        }
        showWarning("Brak uprawnień", "Operator nie ma uprawnień do funkcji: " + function.trim());
        return false;
    }

    /**
     * The operator logged in authorises the function when they are the operator asked for (0:
     * any) and hold one of the rights marked; a refusal is shown and gives null.
     */
    @Override
    public CashierUser authenticateCashier(String title, int operatorId, boolean cashier, boolean manager,
            boolean service, boolean supervisor) {
        // The requested rights are ORed. For example, cashier and manager both true grants the
        // function when either right is held.
        Operator operator = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        boolean granted = (cashier && isGranted(Permission.CASHIER)) || (manager && isGranted(Permission.MANAGER))
                || (service && isGranted(Permission.SERVICE)) || (supervisor && isGranted(Permission.SUPERVISOR));
        // When granted is true, isGranted has already seen a non-null operator, so the id check
        // cannot meet a null operator. An operatorId of 0 skips the check. For example, operatorId
        // 5 with the MANAGER right and a logged-in operator whose id matches PosCacheFactory's
        // conversion of 5 is granted; the same rights with a different id give the warning and
        // null.
        if (!granted || (operatorId != 0 && !operator.getId().equals(PosCacheFactory.getInstance().fromInt(operatorId)))) {
            showWarning(title, "Operator nie ma uprawnień do funkcji: " + title);
            return null;
        }
        // The CashierUser that signals success is built around a fresh progress dialog with zero
        // and false arguments, not from the operator.
        return new CashierUser(new DownloadProgressDialog(this, this), 0, false, 0);
    }

    // --- messages and questions ---

    @Override
    public void showMessage(String title, String message) {
        // The plain, info and warning messages are parented to the frame even while a modal view
        // is open. Only ask uses modalParent.
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.PLAIN_MESSAGE);
    }

    @Override
    public void showInfo(String title, String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void showWarning(String title, String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /** Shows the error with the error sound. */
    @Override
    public void showError(String title, String message) {
        // The error is logged and its sound played before the blocking dialog appears. Without a
        // device, the error is shown silently.
        logger.log(Level.WARNING, title + ": " + message);
        DeviceConfig device = getPrinter();
        if (device != null) {
            device.play(DeviceState.st_Error);
        }
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Shows the error with the error sound, and logs it with its cause. */
    @Override
    public void showError(String title, String message, Throwable cause) {
        // Same order as the two-argument form, but logged at SEVERE together with the cause's
        // stack trace.
        logger.log(Level.SEVERE, title + ": " + message, cause);
        DeviceConfig device = getPrinter();
        if (device != null) {
            device.play(DeviceState.st_Error);
        }
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Shows the message of a field (the field's name is the title), e.g. that its text is no date. */
    @Override
    public void sendMessage(String sender, String message) {
        // A field's message always appears as a warning titled with the sender's name.
        showWarning(sender, message);
    }

    /** Asks the question with YES and NO; closing the question answers NO. */
    public DialogResult showConfirmDialog(String title, String question) {
        int answer = JOptionPane.showConfirmDialog(this, question, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Only YES_OPTION maps to YES. NO_OPTION and CLOSED_OPTION (the window closed) both map to
        // NO.
        return answer == JOptionPane.YES_OPTION ? DialogResult.YES : DialogResult.NO;
    }

    /** Asks the question with YES and NO; closing the question answers NO. */
    @Override
    public Answer ask(String title, String question) {
        // Unlike showConfirmDialog, the question is centred on modalParent, so it appears above a
        // modal view that is open instead of behind it.
        int answer = JOptionPane.showConfirmDialog(modalParent(), question, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        return answer == JOptionPane.YES_OPTION ? Answer.YES : Answer.NO;
    }

    // --- progress ---

    /**
     * A progress window for work of maximum steps (0 or less: of unknown length), not shown until
     * the caller waits for the work.
     *
     * @param option the progress's option
     * @param flag2 an option the progress window has no use for
     * @param flag3 an option the progress window has no use for
     * @param flag4 an option the progress window has no use for
     */
    public CashierUser openProgressDialog(String title, int maximum, boolean option, boolean flag2,
            boolean flag3, boolean flag4) {
        // Nothing is shown here. The dialog only gets its title, and maximum and option go to
        // CashierUser with a final 0. flag2 to flag4 are not used.
        DownloadProgressDialog dialog = new DownloadProgressDialog(this, this);
        dialog.setTitle(title);
        return new CashierUser(dialog, maximum, option, 0);
    }

    @Override
    public ProgressWindow showProgressWindow(String title, int maximum, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, ActionButton abortButton) {
        // Unlike openProgressDialog, the window is made visible at once. flag1 to flag4 are not
        // used, and abortButton is passed to the window.
        ProgressWindow window = new ProgressWindow(this, title, maximum, abortButton);
        window.setVisible(true);
        return window;
    }

    /** A progress window of the title over the frame, shown while the work is waited for. */
    public CashierUser showProgress(String title, int maximum, boolean option, boolean flag2, boolean flag3,
            boolean flag4) {
        // Built the same way as openProgressDialog; the window is not made visible here either.
        DownloadProgressDialog dialog = new DownloadProgressDialog(this, this);
        dialog.setTitle(title);
        return new CashierUser(dialog, maximum, option, 0);
    }

    /** The progress of a work, as openProgressDialog makes it. */
    public ProgressMonitor createProgress(String title, int maximum, boolean option, boolean flag2,
            boolean flag3, boolean flag4) {
        // The CashierUser from openProgressDialog is returned as a ProgressMonitor, so CashierUser
        // must be one.
        return openProgressDialog(title, maximum, option, flag2, flag3, flag4);
    }

    // --- buttons and fields ---

    @Override
    public ActionButton createButton(Icons icon, IconPosition position) {
        // The icons come at ICON_SIZE, 32 pixels.
        return createSizedButton(icon, position, ICON_SIZE);
    }

    @Override
    public ActionButton createSizedButton(Icons icon, IconPosition position, int size) {
        ActionButton button = new ActionButton();
        // The second argument of getIcon selects the disabled variant, so a disabled button shows
        // the other image of the same icon.
        button.setIcon(icon.getIcon(size, false));
        button.setDisabledIcon(icon.getIcon(size, true));
        button.setFont(getBodyFont());
        // Only ICON_ON_TOP puts the text centred under the icon. Every other position, null
        // included, puts the text to the right of the icon.
        if (position == IconPosition.ICON_ON_TOP) {
            button.setVerticalTextPosition(SwingConstants.BOTTOM);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
        } else {
            button.setVerticalTextPosition(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.RIGHT);
        }
        return button;
    }

    /** A button with the text and icon that runs the action; settings are the button's style. */
    @Override
    public ActionButton createButton(String text, Icons icon, boolean enabled, Object settings,
            IconPosition position, ActionListener action) {
        // settings is not used. The icon is sized at ICON_SIZE, and action is added as one more
        // listener to the new button.
        ActionButton button = createButton(icon, position);
        button.setText(text);
        button.setEnabled(enabled);
        button.addActionListener(action);
        return button;
    }

    @Override
    public JTextField createTextField() {
        JTextField field = new JTextField();
        field.setFont(getBodyFont());
        return field;
    }

    @Override
    public VirtualKeyboard createKeyboard(Component owner, JTextField target, boolean letters, boolean flag1,
            boolean flag2) {
        // owner, flag1 and flag2 are not used; only the target field and letters reach the
        // keyboard.
        return new VirtualKeyboard(target, letters);
    }

    @Override
    public JPasswordField createPasswordField() {
        JPasswordField field = new JPasswordField();
        field.setFont(getBodyFont());
        return field;
    }

    @Override
    public Deque<ActionHandler> getActionStack() {
        // Returns the same deque on every call, so callers' push and pop also attach and detach
        // keyboard handlers.
        return actionStack;
    }

    // --- views ---

    /**
     * Shows the view in a dialog window over the frame. The view is attached first, then the
     * window is sized and placed by the view's hints; closing the window asks the view to close.
     */
    @Override
    public void showDialog(ContentView view, boolean modal) {
        // The host exists before attach, so the view can fill host.getContentPanel and set the
        // title inside attach.
        ViewDialog host = new ViewDialog(view, modal);
        // before the view is attached: a view may lay its window out (pack) while it builds
        host.setUndecorated(view.isUndecorated());
        view.attach(host);
        // The header, tool bar and buttons are read after attach, so a view may build them while
        // it attaches.
        host.addParts(view.getHeader(), view.getToolbar(), view.getButtonPanel());
        host.setResizable(view.isResizable());
        // A preferred size takes precedence over pack. Placement is tried in this order: a
        // maximised view covers the frame's bounds, otherwise the view's own location is used,
        // otherwise the window is centred on the frame.
        Dimension size = view.getPreferredSize();
        if (size != null) {
            host.setSize(size);
        } else {
            host.pack();
        }
        Point location = view.getLocation();
        if (view.isMaximized()) {
            host.setBounds(getBounds());
        } else if (location != null) {
            host.setLocation(location);
        } else {
            host.setLocationRelativeTo(this);
        }
        // A modeless window returns at once from setVisible, and modalDialog keeps whatever it
        // held.
        if (!modal) {
            host.setVisible(true);
            return;
        }
        // For a modal window, setVisible blocks until it closes. Meanwhile modalDialog points to
        // it, so ask shows questions above it. The finally block restores the outer dialog, so
        // nested modal views unwind in order even if showing throws.
        Window previous = modalDialog;
        modalDialog = host;
        try {
            host.setVisible(true);
        } finally {
            modalDialog = previous;
        }
    }

    /**
     * Shows the dialog of the operator just logged in; a dialog of the operator before, still
     * open, is closed first.
     */
    public void showUserDialog(UserDialog dialog, boolean modal) {
        // The field is not cleared when a user dialog closes by other means, so the next call
        // still calls close(false) on it before replacing it.
        if (userDialog != null) {
            userDialog.close(false);
        }
        userDialog = dialog;
        showDialog(dialog, modal);
    }

    /** Shows the view in a dialog window, as showDialog. */
    @Override
    public void showView(ContentView view, boolean modal) {
        showDialog(view, modal);
    }

    /** Shows the view in a dialog window, as showDialog. */
    public void showPanel(ContentView view, boolean modal) {
        showDialog(view, modal);
    }

    /** Shows the view in a dialog window, as showDialog. */
    public void showWindow(ContentView view, boolean modal) {
        showDialog(view, modal);
    }

    /** Shows the view in a dialog window, as showDialog. */
    public void showPage(ContentView view, boolean modal) {
        showDialog(view, modal);
    }

    /** Shows the view in place of the window's content: in a tab of its own, brought to the front. */
    public void replaceView(ContentView view, boolean modal) {
        // modal is not used here: the view always goes into a new tab that is brought to the
        // front.
        addTab(view, true);
    }

    /** Shows the view in a new tab, brought to the front when select. */
    public void addView(ContentView view, boolean select) {
        addTab(view, select);
    }

    /**
     * Opens the panel as a dialog of the given style and size in pixels.
     *
     * @param style the look of the panel's window
     */
    public void openDialog(ContentPanel panel, String caption, Object style, int width, int height) {
        // The dialog is always modal, and setVisible blocks until it is disposed. A style that is
        // not an AppConfig.Style leaves the panel's font unchanged.
        JDialog dialog = new JDialog(this, caption, true);
        if (style instanceof AppConfig.Style) {
            panel.setFont(((AppConfig.Style) style).getFont());
        }
        dialog.setContentPane(panel);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(width, height);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Opens the stored invoice in the invoice window of a stored invoice, where it is printed again
     * (as a duplicate when marked) or changed and saved again.
     */
    public void openInvoiceDocument(DocumentId documentId, MainAppFrame frame, boolean editable, boolean copy) {
        // Forwards to the given frame rather than to this one, and passes that frame to its own
        // method as the owner.
        frame.reprintInvoiceForReceipt(documentId, frame, editable, copy);
    }

    /** Shows the about box with the program's edition, versions and database. */
    public void showAboutDialog(ProductInfo product, Colors background, String version, String databaseBackend,
            String javaVersion, String buildDate) {
        // The name is shown first, then one label for each fact in this order: version, database,
        // Java, build date. The about box is always modal.
        showDialog(new AboutView(product, background.getColor(), new String[] {
            "Wersja: " + version,
            "Baza danych: " + databaseBackend,
            "Java: " + javaVersion,
            "Data kompilacji: " + buildDate }), true);
    }

    // --- tabs ---

    public DocumentTabs getDocumentTabs() {
        return tabs;
    }

    public int getTabCount() {
        return tabs.getCount();
    }

    /** The index of the tab shown, or -1 when there is none. */
    public int getSelectedTabIndex() {
        return tabs.getSelectedIndex();
    }

    public void activateTab(int index) {
        tabs.select(index);
    }

    /** Removes the tab; its view is no longer shown. */
    public void closeTab(int index) {
        // Removing a tab triggers tabsChanged, through DocumentTabs, which may give the centre
        // back to the covered component.
        tabs.remove(index);
    }

    /**
     * Shows the view in a new tab.
     *
     * @param select also bring the tab to the front
     * @return the tab's index
     */
    public int addTab(ContentView view, boolean select) {
        // The returned index is whatever DocumentTabs assigns.
        return tabs.add(view, select);
    }

    /**
     * The tabs cover the centre of the window while at least one is open. Told by the tabs
     * whenever one opens or closes.
     */
    void tabsChanged() {
        // The method only acts on transitions. When the first tab opens while the pane is not yet
        // in the content, the current BorderLayout centre is saved in coveredCenter and replaced.
        // When the last tab closes, the centre is put back. Other changes, for example two tabs
        // becoming three, only fire the events and refresh.
        Container content = getContentPane();
        Component pane = tabs.getComponent();
        boolean shown = pane.getParent() == content;
        if (tabs.getCount() > 0 && !shown) {
            LayoutManager layout = content.getLayout();
            // If the content's layout is not a BorderLayout, nothing is saved, and the pane is
            // still added with the CENTER constraint.
            if (layout instanceof BorderLayout) {
                coveredCenter = ((BorderLayout) layout).getLayoutComponent(BorderLayout.CENTER);
                if (coveredCenter != null) {
                    content.remove(coveredCenter);
                }
            }
            content.add(pane, BorderLayout.CENTER);
        } else if (tabs.getCount() == 0 && shown) {
            content.remove(pane);
            // The saved centre is cleared after it is restored, so a later first tab saves
            // whatever is then in the centre.
            if (coveredCenter != null) {
                content.add(coveredCenter, BorderLayout.CENTER);
                coveredCenter = null;
            }
        }
        // Listeners are told after the swap and on every call, including calls where nothing
        // moved.
        receiptListEvents.fire(this);
        if (isAutoRefresh()) {
            refreshView();
        }
    }

    /** The listeners told whenever a tab of the frame opens or closes. */
    public static final class ReceiptListEvents {

        /**
         * Copy-on-write, so a listener may add another listener during fire without a
         * ConcurrentModificationException. The new listener is not called in that same fire,
         * because the loop uses a snapshot.
         */
        private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(ChangeListener listener) {
            listeners.add(listener);
        }

        void fire(Object source) {
            // A single event, with the frame as its source, is shared by all listeners.
            ChangeEvent event = new ChangeEvent(source);
            for (ChangeListener listener : listeners) {
                listener.stateChanged(event);
            }
        }
    }

    /** The dialog window of a view: the view's content with its header and buttons. */
    private final class ViewDialog extends JDialog implements ViewHost {

        /**
         * content is what views fill through getContentPanel. root also holds the header and tool
         * bar at NORTH and the buttons at SOUTH, which addParts adds.
         */
        private final JPanel content = new JPanel(new BorderLayout());
        private final JPanel root = new JPanel(new BorderLayout());

        ViewDialog(ContentView view, boolean modal) {
            super(BaseFrame.this, modal);
            // DO_NOTHING_ON_CLOSE means a click on the window's close button only runs
            // windowClosing below, which can refuse.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            root.add(content, BorderLayout.CENTER);
            setContentPane(root);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    // Focus is requested when the window first opens, and then the view is told it
                    // is visible.
                    Component focus = view.getFocusComponent();
                    if (focus != null) {
                        focus.requestFocusInWindow();
                    }
                    view.onVisibilityChanged(true);
                }

                @Override
                public void windowActivated(WindowEvent e) {
                    view.activate();
                }

                @Override
                public void windowDeactivated(WindowEvent e) {
                    view.deactivate();
                }

                @Override
                public void windowClosing(WindowEvent e) {
                    // Both conditions must hold, otherwise the close request is ignored and the
                    // window stays open. The view is closed before the window is disposed.
                    if (view.isCloseable() && view.canCancel()) {
                        view.close(false);
                        close();
                    }
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    // windowClosed follows dispose, so the view learns it is hidden however the
                    // window was closed, including by close below.
                    view.onVisibilityChanged(false);
                }
            });
        }

        /** Puts the view's own header, tool bar and buttons around its content. */
        void addParts(Component header, Component toolbar, Component buttons) {
            // The top panel is made only when there is a header or a tool bar. The header fills
            // its centre and the tool bar sits below it.
            if (header != null || toolbar != null) {
                JPanel top = new JPanel(new BorderLayout());
                if (header != null) {
                    top.add(header, BorderLayout.CENTER);
                }
                if (toolbar != null) {
                    top.add(toolbar, BorderLayout.SOUTH);
                }
                root.add(top, BorderLayout.NORTH);
            }
            if (buttons != null) {
                root.add(buttons, BorderLayout.SOUTH);
            }
        }

        @Override
        public JPanel getContentPanel() {
            return content;
        }

        @Override
        public void refresh() {
            content.revalidate();
            content.repaint();
        }

        @Override
        public void updateLayout(boolean fit) {
            // With fit, the dialog is packed to the new preferred size; without it, only the
            // content is laid out again.
            content.revalidate();
            if (fit) {
                pack();
            }
        }

        @Override
        public void close() {
            // After dispose, isDisplayable is false, so repeated calls do nothing.
            if (isDisplayable()) {
                dispose();
            }
        }
    }

    /** The about box: the edition's logo and name, and one line for each fact. */
    private final class AboutView implements ContentView {

        private final ProductInfo product;
        private final Color background;
        private final String[] facts;
        /**
         * ok and host are set by attach. Before attach the focus component is null. After close,
         * host is null, so a second close does nothing.
         */
        private ActionButton ok = null;
        private ViewHost host = null;

        AboutView(ProductInfo product, Color background, String[] facts) {
            this.product = product;
            this.background = background;
            this.facts = facts;
        }

        @Override
        public void attach(ViewHost host) {
            this.host = host;
            // The margins are twice the subclass's gap on every side, and the gap also separates
            // the logo, text and rows.
            int gap = getGridGap();
            host.setTitle("O programie");
            JPanel content = host.getContentPanel();
            content.setLayout(new BorderLayout(gap, gap));
            content.setBackground(background);
            content.setBorder(BorderFactory.createEmptyBorder(2 * gap, 2 * gap, 2 * gap, 2 * gap));
            content.add(new JLabel(getLogoIcon()), BorderLayout.WEST);

            // GridLayout with 0 rows and 1 column stacks the labels in a single column, one row
            // each: the name, then each fact.
            JPanel text = new JPanel(new GridLayout(0, 1, 0, gap));
            text.setOpaque(false);
            JLabel name = new JLabel(product.getText());
            name.setFont(getHeaderFont());
            text.add(name);
            for (String fact : facts) {
                JLabel line = new JLabel(fact);
                line.setFont(getFooterFont());
                text.add(line);
            }
            content.add(text, BorderLayout.CENTER);

            ok = createButton(Icons.CONFIRM, IconPosition.ICON_ON_LEFT);
            ok.setText("OK");
            // OK closes with true. The window's close button instead goes through the host's
            // windowClosing.
            ok.addActionListener(e -> close(true));
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.setOpaque(false);
            buttons.add(ok);
            content.add(buttons, BorderLayout.SOUTH);
        }

        @Override
        public Component getFocusComponent() {
            return ok;
        }

        @Override
        public void close(boolean confirmed) {
            if (host != null) {
                host.close();
                host = null;
            }
        }
    }

    /** The window a question of a view is shown over: the modal dialog in front, or the frame. */
    public Component modalParent() {
        // Used by ask. While showDialog is blocked on a modal view, this is that view's window;
        // otherwise it is the frame.
        return modalDialog != null ? modalDialog : this;
    }
}
