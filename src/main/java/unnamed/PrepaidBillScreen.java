/*
 * Swing screen through which a payment session asks the user questions. Activating the screen
 * starts the session on a thread of its own. That thread calls the ask and wait methods, which set
 * up the buttons, message and input field on the event thread through onEdt, then poll every 100
 * ms until a button listener stores a result. Each prompt resets the result after reading it, so
 * the next prompt waits afresh. The session's error, stack and items are stored here and refresh
 * the host unless setLocked suppresses it. buildLayout must run before any prompt, because it
 * creates the components and sets the host reference the prompts use.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

public class PrepaidBillScreen implements ContentView, PromptScreen, ScreenState {

    /**
     * Read once per screen; when set, buildLayout draws titled borders naming each panel.
     */
    private final boolean showLayoutBorders = AppConfig.getSettings().isLayoutDebugEnabled();
    final PaymentSession session;
    private final String title;
    final PrepaidRequest request;
    /**
     * Stored by setError and rethrown by throwIfError; it stays until another setError call
     * replaces it.
     */
    private PromptException error = null;
    private StackItem[] stack = new StackItem[0];
    private PromptItem[] items = new PromptItem[0];
    private ActionButton closeButton;
    private ActionButton okButton;
    private ActionButton cancelButton;
    private ActionButton yesButton;
    private ActionButton noButton;
    private VirtualKeyboard keyboard = null;
    private KeyBinding noKeys = null;
    private KeyBinding cancelKeys = null;
    private KeyBinding okKeys = null;
    private JTextArea messageArea;
    private JTextField inputField = null;
    private JPasswordField passwordField = null;
    /**
     * The field that prompts, submitText, the dash formatter and the length filter all read and
     * write. switchField points it, together with the keyboard's target, at either the plain field
     * or the password field.
     */
    JTextField activeField = null;
    private JPanel keyboardPanel;
    private JPanel editorPanel;
    private JPanel selButtonsPanel;
    private ViewHost host = null;
    private ActionHandler inputHandler;
    private boolean visible = false;
    /**
     * When set, activate registers this screen as the listener of the shared input handler.
     */
    private boolean keysActive = false;
    /**
     * Set by setLocked; while it is true, refresh does nothing.
     */
    private boolean refreshSuppressed = false;
    private ButtonFactory componentFactory = null;

    /**
     * Only stores its arguments; the Swing components are created later in buildLayout.
     */
    PrepaidBillScreen(ButtonFactory cf, PaymentSession session, PrepaidRequest request, String title, KeyBinding noKeys, KeyBinding cancelKeys, KeyBinding okKeys) {
        this.session = session;
        this.title = title;
        this.request = request;
        this.noKeys = noKeys;
        this.cancelKeys = cancelKeys;
        this.okKeys = okKeys;
        this.componentFactory = cf;

    }

    @Override
    public void onActiveChanged(boolean active) {
        // Each activation starts a new session thread. A prepaid session starts when a request was
        // given and the session supports it, otherwise a bill session starts; any other session
        // starts nothing.
        if (active) {
            if (this.request != null && (this.session instanceof PrepaidSessionSource)) {
                this.startPrepaidSession();
            } else if (this.session instanceof BillSessionSource) {
                this.startBillSession();
            }
        }
    }

    private synchronized void startPrepaidSession() {
        Thread t = new Thread(new PrepaidSessionTask(this), "TVEPrepaidBill.startPrepaidSession()");
        t.start();
    }

    private synchronized void startBillSession() {
        Thread t = new Thread(new BillSessionTask(this), "TVEPrepaidBill.startBillSession()");
        t.start();
    }

    /**
     * Lets the session side surface the error stored by setError; it does nothing when none is
     * set.
     */
    void throwIfError() throws PromptException {
        if (this.error != null) {
            throw this.error;
        }
    }

    /**
     * Treats the last array element as the top, and returns null for an empty stack.
     */
    StackItem peekStack() {
        if (this.stack.length > 0) {
            return this.stack[this.stack.length - 1];
        }
        return null;
    }

    PromptItem[] getItems() {
        return this.items;
    }

    @Override
    public Dimension getPreferredSize() {
        return null;
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public Point getLocation() {
        return null;
    }

    /**
     * Precondition: buildLayout must already have set host, otherwise this throws
     * NullPointerException.
     */
    @Override
    public Component getComponent() {
        return this.host.getContentPanel();
    }

    /**
     * setKeysActive checks the same visible flag, so registration happens whichever of the two
     * calls comes last.
     */
    @Override
    public void activate() {
        this.visible = true;
        if (this.inputHandler != null) {
            MainApplication.getActionManager().setActiveHandler(this.inputHandler);
        }
        if (this.keysActive) {
            AppConfig.getViewFactory().getInputHandler().clearListeners();
            AppConfig.getViewFactory().getInputHandler().addListener(this);
        }
    }

    @Override
    public void deactivate() {
        this.visible = false;
        MainApplication.getActionManager().clearActiveHandler();
        AppConfig.getViewFactory().getInputHandler().clearListeners();
    }

    @Override
    public void refresh(boolean force) {
        // Refreshes whenever buildLayout has set the host and setLocked has not suppressed
        // refreshes, whatever the value of force.
        if (this.host != null && !this.refreshSuppressed) {
            this.host.refresh();
        }
    }

    @Override
    public void buildLayout(ViewHost host) throws ViewException {
        this.host = host;
        this.host.setTitle(this.title);
        JPanel panMain = new JPanel(new BorderLayout());
        // FlowLayout alignments 1, 0 and 2 are centre, left and right.
        JPanel panBtns = new JPanel(new FlowLayout(1));
        JPanel panInfo = new JPanel(new FlowLayout(1));
        JPanel panIcon = new JPanel(new FlowLayout(0));
        JPanel panMsgArea = new JPanel(new FlowLayout(2));
        this.editorPanel = new JPanel(new CardLayout());
        this.keyboardPanel = new JPanel(new BorderLayout());
        this.selButtonsPanel = new JPanel(new FlowLayout(1));
        this.host.getContentPanel().add(panMain);
        panMain.add(panInfo, "North");
        panInfo.add(panIcon);
        panInfo.add(panMsgArea);
        panMain.add(this.keyboardPanel, "Center");
        panMain.add(panBtns, "South");
        this.inputField = this.componentFactory.createTextField();
        this.inputField.setBackground(Color.WHITE);
        try {
            // The text field is created first because the keyboard is built with that field as its
            // target; any failure here is rethrown as ViewException.
            this.keyboard = this.componentFactory.createKeyboard(null, this.inputField, false, false, false);
        } catch (Exception e) {
            throw new ViewException(e.getMessage(), e);
        }
        // The button shortcuts below bind to this handler, which activate makes the application's
        // active handler.
        this.inputHandler = new ActionHandler(this.keyboard, this.inputField);
        this.closeButton = this.componentFactory.createButton(Icons.CANCEL, IconPosition.ICON_ON_LEFT);
        this.closeButton.setText(Messages2.getBundle().getString("TVEPrepaidBill.Zamknij"));
        // Close and Cancel share the cancel key binding, as OK and Yes share the OK binding; the
        // prompts here hide all buttons first and never show both buttons of a pair.
        this.closeButton.bindShortcut(this.cancelKeys.getKeyCode(), this.inputHandler, this.cancelKeys.getModifiers());
        this.okButton = this.componentFactory.createButton(Icons.CONFIRM, IconPosition.ICON_ON_LEFT);
        this.okButton.setText(Messages2.getBundle().getString("TVEPrepaidBill.OK"));
        this.okButton.bindShortcut(this.okKeys.getKeyCode(), this.inputHandler, this.okKeys.getModifiers());
        this.cancelButton = this.componentFactory.createButton(Icons.CANCEL, IconPosition.ICON_ON_LEFT);
        this.cancelButton.setText(Messages2.getBundle().getString("TVEPrepaidBill.Anuluj"));
        this.cancelButton.bindShortcut(this.cancelKeys.getKeyCode(), this.inputHandler, this.cancelKeys.getModifiers());
        this.yesButton = this.componentFactory.createButton(Icons.CONFIRM, IconPosition.ICON_ON_LEFT);
        this.yesButton.setText(Messages2.getBundle().getString("TVEPrepaidBill.Tak"));
        this.yesButton.bindShortcut(this.okKeys.getKeyCode(), this.inputHandler, this.okKeys.getModifiers());
        this.noButton = this.componentFactory.createButton(Icons.CANCEL, IconPosition.ICON_ON_LEFT);
        this.noButton.setText(Messages2.getBundle().getString("TVEPrepaidBill.Nie"));
        this.noButton.bindShortcut(this.noKeys.getKeyCode(), this.inputHandler, this.noKeys.getModifiers());
        this.messageArea = new JTextArea(5, 50);
        this.messageArea.setEditable(false);
        this.messageArea.setFocusable(false);
        this.messageArea.setLineWrap(true);
        this.messageArea.setWrapStyleWord(true);
        this.messageArea.setForeground(new Color(65280));
        this.messageArea.setBackground(Color.BLACK);
        this.messageArea.setMargin(new Insets(5, 5, 5, 5));
        // Bold body font scaled to 130 percent with integer division, so size 12 becomes 15.
        this.messageArea.setFont(new Font(Session.getBodyFont().getFontName(), 1, Session.getBodyFont().getSize() * 130 / 100));
        JButton btnIcon = null;
        BillKind billKind = null;
        try {
            // When the session cannot tell its bill kind, the kind stays null, so the first branch
            // below picks its non-bill icon.
            billKind = this.session.getBillKind();
        } catch (PromptException ignored) {
            // bill kind stays unknown
        }

        // Two known type names map to built-in icons, and the first of them is split on whether
        // the bill kind is st_Bill. Other sessions use their own icon image when they have one, or
        // else the same built-in icon as the non-bill case.
        String sessionTypeName = this.session.getInfo().getType();
        if (sessionTypeName.equals("BillBird")) {
            if (billKind == BillKind.st_Bill) {
                btnIcon = new JButton(Icons.BILLBIRD_BILL.getIcon(100, false));
            } else {
                btnIcon = new JButton(Icons.BILLBIRD_PREPAID.getIcon(100, false));
            }
        } else if (sessionTypeName.equals("PeP")) {
            btnIcon = new JButton(Icons.PEP.getIcon(100, false));
        } else if (this.session.getInfo().getIcon() != null) {
            btnIcon = new JButton(new ImageIcon(this.session.getInfo().getIcon()));
        } else {
            btnIcon = new JButton(Icons.BILLBIRD_PREPAID.getIcon(100, false));
        }
        btnIcon.setBorderPainted(false);
        btnIcon.setContentAreaFilled(false);
        btnIcon.setFocusable(false);
        this.passwordField = this.componentFactory.createPasswordField();
        this.passwordField.setBackground(Color.WHITE);
        // The prompts and submitText read activeField, so it starts on the plain field.
        this.activeField = this.inputField;
        panBtns.add(this.okButton);
        panBtns.add(this.closeButton);
        panBtns.add(this.cancelButton);
        panBtns.add(this.yesButton);
        panBtns.add(this.noButton);
        panIcon.add(btnIcon);
        panMsgArea.add(this.messageArea);
        this.editorPanel.add(this.inputField, "edField");
        this.editorPanel.add(this.passwordField, "passField");
        this.editorPanel.add(this.selButtonsPanel, "panSelButtons");
        this.keyboardPanel.add(this.editorPanel, "North");
        this.keyboardPanel.add(this.keyboard.getPanel(), "South");
        // Starts with every button and the keyboard hidden and screen keys off, then shows only
        // Close, whose listener just refreshes.
        this.hideAllButtons();
        this.setKeysActive(false);
        this.setButtonListener(ButtonKind.BTN_CLOSE, new CloseListener(this));
        if (this.showLayoutBorders) {
            panMain.setBorder(BorderFactory.createTitledBorder("panMain"));
            panBtns.setBorder(BorderFactory.createTitledBorder("panBtns"));
            panInfo.setBorder(BorderFactory.createTitledBorder("panInfo"));
            panIcon.setBorder(BorderFactory.createTitledBorder("panIcon"));
            panMsgArea.setBorder(BorderFactory.createTitledBorder("panMsgArea"));
            this.keyboardPanel.setBorder(BorderFactory.createTitledBorder("panKeyboard"));
            this.editorPanel.setBorder(BorderFactory.createTitledBorder("panEditors"));
            this.selButtonsPanel.setBorder(BorderFactory.createTitledBorder("panSelButtons"));
        }
    }

    /**
     * Fills the active field and clicks OK through Swing, so whatever listener OK currently holds
     * stores the result that the waiting prompt picks up. A hidden OK has no listeners, so the
     * click then stores nothing. The method always returns true.
     */
    @Override
    public boolean submitText(String text) {
        this.activeField.setText(text);
        this.okButton.doClick();
        return true;
    }

    @Override
    public void requestRefresh() {
        // Refreshes at once on the event thread and otherwise queues the refresh there; setError,
        // setStack and setItems follow the same pattern after storing their value.
        if (EventQueue.isDispatchThread()) {
            this.refresh(true);
        } else {
            EventQueue.invokeLater(new RefreshRunnable(this));
        }

    }

    @Override
    public void setError(PromptException error) {
        this.error = error;
        if (EventQueue.isDispatchThread()) {
            this.refresh(true);
        } else {
            EventQueue.invokeLater(new ErrorRefreshRunnable(this));
        }

    }

    @Override
    public void setStack(StackItem[] stack) {
        this.stack = stack;
        if (EventQueue.isDispatchThread()) {
            this.refresh(true);
        } else {
            EventQueue.invokeLater(new RefreshRunnable(this));
        }

    }

    @Override
    public void setItems(PromptItem[] items) {
        this.items = items;
        if (EventQueue.isDispatchThread()) {
            this.refresh(true);
        } else {
            EventQueue.invokeLater(new RefreshRunnable(this));
        }

    }

    @Override
    public void setMessage(String message) {
        // Blocks the caller until the event thread has set the text.
        onEdt(() -> {
            this.messageArea.setText(message);
            return null;
        });
    }

    @Override
    public void setLocked(boolean locked) {
        this.refreshSuppressed = locked;
    }

    /**
     * Kinds not listed map to null, and the callers below skip them.
     */
    private ActionButton getButton(ButtonKind kind) {
        switch(kind) {
            case BTN_ACCEPT:
                return this.okButton;
            case BTN_CLOSE:
                return this.closeButton;
            case BTN_CANCEL:
                return this.cancelButton;
            case BTN_YES:
                return this.yesButton;
            case BTN_NO:
                return this.noButton;
            default:
                return null;
        }
    }

    @Override
    public void setButtonListener(ButtonKind kind, ActionListener listener) {
        // Removes every current listener first, so the button carries only the new one and a
        // listener left from an earlier prompt is dropped. The button is then enabled, shown and
        // laid out.
        ActionButton b = this.getButton(kind);
        if (b != null) {
            ActionListener[] listeners;
            int count = (listeners = b.getActionListeners()).length;

            int index;
            for (index = 0; index < count; ++index) {
                ActionListener al = listeners[index];
                b.removeActionListener(al);
            }

            b.addActionListener(listener);
            b.setEnabled(true);
            b.setVisible(true);
            this.host.updateLayout(false);
        }
    }

    @Override
    public void hideButton(ButtonKind kind) {
        // Stripping the listeners means a handler from a past prompt cannot store a result for a
        // later one.
        ActionButton b = this.getButton(kind);
        if (b != null) {
            b.setEnabled(false);
            b.setVisible(false);
            this.host.updateLayout(false);
            ActionListener[] listeners;
            int count = (listeners = b.getActionListeners()).length;

            for(int index = 0; index < count; ++index) {
                ActionListener al = listeners[index];
                b.removeActionListener(al);
            }
        }

    }

    @Override
    public void hideAllButtons() {
        // hideButton skips kinds that getButton does not map. The prompts call this from inside
        // onEdt, where the nested onEdt runs inline.
        onEdt(() -> {
            ButtonKind[] all = ButtonKind.values();
            ButtonKind[] kinds;
            int count = (kinds = all).length;

            for(int index = 0; index < count; ++index) {
                ButtonKind button = kinds[index];
                this.hideButton(button);
            }

            this.setKeyboardVisible(false);
            return null;
        });
    }

    @Override
    public void setKeyboardVisible(boolean visible) {
        this.keyboard.setVisible(visible);
    }

    @Override
    public void setKeysActive(boolean active) {
        // With true, the screen becomes the only listener of the shared input handler, but only
        // while visible; otherwise activate registers it later. With false, clearListeners runs
        // whether or not this screen was registered.
        this.keysActive = active;
        if (active) {
            if (this.visible) {
                AppConfig.getViewFactory().getInputHandler().clearListeners();
                AppConfig.getViewFactory().getInputHandler().addListener(this);
            }
        } else {
            AppConfig.getViewFactory().getInputHandler().clearListeners();
        }

    }

    synchronized void setResult(PromptResult result) {
        this.result = result;
    }

    /**
     * Written by button listeners on the event thread and read by the polling session thread;
     * volatile plus the synchronized accessors make the write visible to the poller.
     */
    private volatile PromptResult result = null;

    private synchronized PromptResult getResult() {
        return this.result;
    }

    @Override
    public PromptAnswer askYesNo(String msg) {
        // Must be called off the event thread, because polling there would block the button clicks
        // that end it. Yes stores OK and No stores CANCEL. After the answer, the buttons, message
        // and active field are cleared and the result is reset to null. The answer's text is
        // always empty.
        onEdt(() -> {
            this.hideAllButtons();
            this.setMessage(msg);
            this.setButtonListener(ButtonKind.BTN_YES, new PromptAcceptListener(this));
            this.setButtonListener(ButtonKind.BTN_NO, new PromptCancelListener(this));
            return null;
        });

        // poll until one of the buttons stores a result
        while(true) {
            PromptResult r = this.getResult();
            if (r != null) {
                onEdt(() -> {
                    this.hideAllButtons();
                    this.setMessage("");
                    this.activeField.setText("");
                    return null;
                });
                this.setResult((PromptResult)null);
                return new PromptAnswerImpl(this, r, "");
            }

            try {
                // Interrupts are swallowed, so the loop ends only through a stored result.
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public PromptAnswer askInput(String msg, boolean isPassword) {
        return this.askInputPrefilled(msg, isPassword, "");
    }

    public PromptAnswer askInputPrefilled(String msg, boolean isPassword, String lastPrompt) {
        // Picks the plain or the password field and fills it with lastPrompt, with null counting
        // as empty. The caret goes to the end, so "123" puts it at 3. Then Accept, Cancel and the
        // keyboard are shown.
        onEdt(() -> {
            if (isPassword) {
                this.switchField(this.passwordField);
            } else {
                this.switchField(this.inputField);
            }
            this.activeField.setText(lastPrompt != null ? lastPrompt : "");
            this.activeField.setCaretPosition(lastPrompt != null ? lastPrompt.length() : 0);

            this.hideAllButtons();
            this.setMessage(msg);
            this.setButtonListener(ButtonKind.BTN_ACCEPT, new PromptAcceptListener(this));
            this.setButtonListener(ButtonKind.BTN_CANCEL, new PromptCancelListener(this));
            this.setKeyboardVisible(true);
            return null;
        });

        while(true) {
            PromptResult r = this.getResult();
            if (r != null) {
                // Resetting the result, reading the text and emptying the field happen in one
                // event-thread job, so the text is captured before the reset; a cancelled prompt
                // still returns what was typed.
                String text = onEdt(() -> {
                    this.hideAllButtons();
                    this.setResult((PromptResult)null);
                    this.setMessage("");
                    String typed = this.activeField.getText();
                    this.activeField.setText("");
                    return typed;
                });
                return new PromptAnswerImpl(this, r, text);
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public PromptAnswer askInputRequired(String msg, boolean isPassword) {
        return this.askInputRequiredPrefilled(msg, isPassword, "");
    }

    @Override
    public PromptAnswer askInputRequiredPrefilled(String msg, boolean isPassword, String lastPrompt) {
        PromptAnswer pa;
        do {
            // Asks again while the answer is OK with null text; any other answer, CANCEL included,
            // is returned at once.
            pa = this.askInputPrefilled(msg, isPassword, lastPrompt);
        } while(pa.getResult() == PromptResult.OK && pa.getText() == null);

        return pa;
    }

    @Override
    public PromptAnswer askPhoneNumber(String msg) {
        // Both listeners are created outside the event-thread job so that the same instances can
        // be removed after the answer, which leaves later prompts on this field unformatted and
        // unlimited. Typing 1, 2 and then 3 turns the field into 12-3.
        final MaxLengthKeyFilter keyFilter = new MaxLengthKeyFilter(this);
        final DashFormatListener formatListener = new DashFormatListener(this);
        onEdt(() -> {
            this.switchField(this.inputField);
            this.hideAllButtons();
            this.setMessage(msg);
            // The field is emptied before the formatter is attached, so this clear queues no
            // format task.
            this.activeField.setText("");
            this.activeField.getDocument().addDocumentListener(formatListener);
            this.activeField.addKeyListener(keyFilter);
            this.setButtonListener(ButtonKind.BTN_ACCEPT, new PhoneAcceptListener(this));
            this.setButtonListener(ButtonKind.BTN_CANCEL, new PhoneCancelListener(this));
            this.setKeyboardVisible(true);
            return null;
        });

        while(true) {
            PromptResult r = this.getResult();
            if (r != null) {
                String text = onEdt(() -> {
                    this.hideAllButtons();
                    this.setResult((PromptResult)null);
                    this.setMessage("");
                    String typed = this.activeField.getText();
                    this.activeField.setText("");
                    this.activeField.getDocument().removeDocumentListener(formatListener);
                    this.activeField.removeKeyListener(keyFilter);
                    return typed;
                });
                return new PromptAnswerImpl(this, r, text);
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void waitForAccept() {
        // Shows only Accept and waits until any result is stored; that result is then reset and
        // not returned.
        onEdt(() -> {
            this.hideAllButtons();
            this.setButtonListener(ButtonKind.BTN_ACCEPT, new WaitAcceptListener(this));
            return null;
        });

        while(this.getResult() == null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }

        onEdt(() -> {
            this.hideAllButtons();
            this.setResult((PromptResult)null);
            this.setMessage("");
            return null;
        });
    }

    // Alt mnemonic hint; only digits and capital letters are shown
    private String formatAltHint(int code) {
        String prefix = " [Alt + ";
        String hint;
        // ASCII 48 to 57 are the digits 0 to 9, and 65 to 90 the capitals A to Z. So 65 gives "
        // [Alt + A]", while any other code, such as 91, gives " [Alt + ?]".
        if (code < 48 || code > 57 && code < 65 || code > 90) {
            hint = prefix + "?";
        } else {
            hint = prefix + (char)code;
        }

        return hint + "]";
    }

    @Override
    public PromptAnswer askChoice(String msg, String[] opts) {
        // Replaces the keyboard with a scrollable two-column grid holding one button per option,
        // and Cancel is the only bottom button shown. The code c runs 48 to 57, jumps from 58 to
        // 65, and reaches 91 at the 37th option, so that option and later ones get no mnemonic and
        // a "?" hint.
        JScrollPane choices = onEdt(() -> {
            this.hideAllButtons();
            this.setMessage(msg);
            this.selButtonsPanel.removeAll();
            this.keyboardPanel.remove(this.keyboard.getPanel());
            JPanel panButtons = new JPanel(new SpringLayout());
            int c = 48;
            String[] options;
            int count = (options = opts).length;

            for(int index = 0; index < count; ++index) {
                String o = options[index];
                JButton b = new JButton(o);
                if (c <= 90) {
                    b.setMnemonic(c);
                }

                b.addActionListener(new ChoiceListener(this, o));
                b.setText(b.getText() + this.formatAltHint(c));
                panButtons.add(b);
                ++c;
                if (c == 58) {
                    c = 65;
                }
            }

            // An odd count gets an invisible filler so that two columns divide evenly: 5 options
            // give 6 cells in 3 rows.
            if (opts.length % 2 != 0) {
                JButton filler = new JButton("");
                filler.setVisible(false);
                panButtons.add(filler);
            }

            LayoutUtil.makeGrid(panButtons, panButtons.getComponentCount() / 2, 2, 5, 5, 5, 5);
            JScrollPane scroller = new JScrollPane(panButtons);
            // 31 is HORIZONTAL_SCROLLBAR_NEVER and 22 is VERTICAL_SCROLLBAR_ALWAYS.
            scroller.setHorizontalScrollBarPolicy(31);
            scroller.setVerticalScrollBarPolicy(22);
            this.keyboardPanel.add(scroller, "Center");
            this.setButtonListener(ButtonKind.BTN_CANCEL, new ChoiceCancelListener(this));
            ((CardLayout)this.editorPanel.getLayout()).show(this.editorPanel, "panSelButtons");
            return scroller;
        });

        while(true) {
            PromptResult r = this.getResult();
            if (r != null) {
                String text = onEdt(() -> {
                    // The scroller returned by the setup job is removed and the keyboard panel is
                    // put back, and the plain field becomes active again. The returned text is
                    // whatever the active field held.
                    this.keyboardPanel.remove(choices);
                    this.keyboardPanel.add(this.keyboard.getPanel(), "South");
                    this.hideAllButtons();
                    this.setResult((PromptResult)null);
                    this.setMessage("");
                    String typed = this.activeField.getText();
                    this.activeField.setText("");
                    this.switchField(this.inputField);
                    return typed;
                });
                return new PromptAnswerImpl(this, r, text);
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Runs the job on the event thread, waiting for its result: the session's thread asks the
     * prompts, and only the event thread may change the screen's components.
     */
    private static <T> T onEdt(Callable<T> job) {
        FutureTask<T> task = new FutureTask<>(job);
        // The job runs inline on the event thread, because queueing it there and then waiting in
        // get would deadlock; nested onEdt calls rely on this. An exception from the job, or an
        // interrupt while waiting, is rethrown as IllegalStateException.
        if (EventQueue.isDispatchThread()) {
            task.run();
        } else {
            EventQueue.invokeLater(task);
        }
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private void switchField(JTextField field) {
        // Only the two known fields are handled; any other argument leaves the active field and
        // the keyboard target unchanged.
        if (field == this.inputField) {
            this.activeField = this.inputField;
            this.keyboard.setTarget(this.inputField);
            ((CardLayout)this.editorPanel.getLayout()).show(this.editorPanel, "edField");
            this.host.updateLayout(false);
        } else if (field == this.passwordField) {
            this.activeField = this.passwordField;
            this.keyboard.setTarget(this.passwordField);
            ((CardLayout)this.editorPanel.getLayout()).show(this.editorPanel, "passField");
            this.host.updateLayout(false);
        }

    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public Component getToolbar() {
        return null;
    }
}
