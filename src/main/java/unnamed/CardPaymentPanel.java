/*
 * Runs one card operation in a window. attach builds the window and starts a daemon worker that
 * calls the service's executePayment with this panel as the listener, so the listener calls below
 * arrive on that worker thread. Display changes are queued onto the event thread, while questions
 * block the worker in onEdt until the operator answers, or go to the customer's pinpad. lockEditor
 * and unlockEditor set the locked flag, which keeps the window from closing while the terminal
 * works; closeEditor clears it and closes the window.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pinpad.acr83.Acr83Reader;
import pl.com.galnolix.pinpad.acr83.PinpadKey;
import pl.com.galnolix.pinpad.acr83.PinpadResponse;

/**
 * The window of one card operation: runs the editor's operation on its service in a thread of its
 * own as soon as it is shown, shows the terminal's messages and asks the operator the terminal's
 * questions. The result stays in the editor when the window closes.
 */
public class CardPaymentPanel implements ContentView, ICardPaymentVisualEditorListener {

    private final MainAppFrame frame;
    private final ICardPaymentEditor editor;
    private final ICardPaymentService service;
    private final JLabel message = new JLabel(" ", SwingConstants.CENTER);
    private ActionButton closeButton = null;
    private ViewHost host = null;
    /**
     * Volatile because the worker writes it while close and isCloseable read it on the event
     * thread.
     */
    private volatile boolean locked = false;

    public CardPaymentPanel(MainAppFrame frame, ICardPaymentEditor editor, ICardPaymentService service) {
        this.frame = frame;
        this.editor = editor;
        this.service = service;
    }

    private String title() {
        // Any direction other than the three named ones gets the last-transaction title.
        switch (editor.getDirection()) {
            case CPD_Sale:
                return "Płatność kartą";
            case CPD_Refund:
                return "Zwrot na kartę";
            case CPD_DayReport:
                return "Raport dobowy terminala";
            default:
                return "Ostatnia transakcja terminala";
        }
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(title() + " - " + service.getDescription());
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        // The amount, formatted with the pattern 0.00, heads the window.
        content.add(new JLabel(title() + ": " + editor.getAmount().format("0.00"), SwingConstants.CENTER),
                BorderLayout.NORTH);
        content.add(message, BorderLayout.CENTER);
        // close refuses the press of Zamknij while the terminal holds the lock.
        closeButton = frame.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(closeButton);
        content.add(buttons, BorderLayout.SOUTH);

        // Started from attach, so the operation begins as soon as the window is built; nothing
        // here stops the thread when the window closes.
        Thread worker = new Thread(() -> {
            try {
                service.createTransaction(this).executePayment(editor);
            } catch (RuntimeException e) {
                MainApplication.getLogger().log(Level.SEVERE, e.getMessage(), e);
                editor.setAcceptance(false);
                editor.setDeclinedMessage(String.valueOf(e.getMessage()));
                editor.setSessionFinished(true);
                setMessage(editor.getDeclinedMessage());
                unlockEditor();
            }
        }, "CardPayment " + service.getName());
        // Daemon, so an unfinished operation does not keep the JVM from exiting.
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(520, 220);
    }

    @Override
    public boolean isCloseable() {
        // False while the terminal holds the lock.
        return !locked;
    }

    @Override
    public void close(boolean ok) {
        // Ignored while locked; host is set to null, so a later call does nothing.
        if (host != null && !locked) {
            host.close();
            host = null;
        }
    }

    @Override
    public void lockEditor() {
        locked = true;
        // Called on the worker, so the button change is queued to the event thread.
        SwingUtilities.invokeLater(() -> closeButton.setEnabled(false));
    }

    @Override
    public void unlockEditor() {
        locked = false;
        SwingUtilities.invokeLater(() -> closeButton.setEnabled(true));
    }

    @Override
    public void setMessage(String text) {
        // Empty text is shown as a single space, the label's starting text.
        SwingUtilities.invokeLater(() -> message.setText(text.isEmpty() ? " " : text));
    }

    @Override
    public boolean getYesNo(String question) {
        // Blocks the worker until the operator answers; only YES counts, so closing the box means
        // no.
        return onEdt(() -> JOptionPane.showConfirmDialog(dialogParent(), question, title(), JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION);
    }

    @Override
    public IVEExtInfo getExtInfo(EVEDialogType type, String caption, String text, EVEInputMode mode, int maxLength,
            int timeoutSec, EVEAuthorityLevel level, String note) {
        // Customer OkCancel prompts go to the pinpad when it is enabled; any failure there is
        // logged, and the same prompt then falls back to a window.
        if (level == EVEAuthorityLevel.CUSTOMER && type == EVEDialogType.OkCancel && MainApplication.isPinpadEnabled()) {
            try {
                return onPinpad(text, mode, maxLength, timeoutSec);
            } catch (Exception e) {
                MainApplication.getLogger().log(Level.WARNING, "Pinpad: " + e.getMessage(), e);
            }
        }
        return onEdt(() -> {
            JOptionPane pane;
            JTextField field = null;
            if (type == EVEDialogType.Menu) {
                // Menu entries arrive as one ;-separated text, and the first entry is the default
                // choice.
                String[] options = text.split(";");
                pane = new JOptionPane(caption, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                        options, options[0]);
            } else {
                // The field's width is the maximum length capped at 20 columns; the field does not
                // limit the length, so the answer is cut afterwards.
                field = mode == EVEInputMode.Password ? new JPasswordField(Math.min(maxLength, 20))
                        : new JTextField(Math.min(maxLength, 20));
                JPanel form = new JPanel(new BorderLayout(4, 4));
                form.add(new JLabel(text), BorderLayout.NORTH);
                form.add(field, BorderLayout.CENTER);
                if (note != null) {
                    form.add(new JLabel(note), BorderLayout.SOUTH);
                }
                pane = new JOptionPane(form, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            }
            JDialog dialog = pane.createDialog(dialogParent(), caption.isEmpty() ? title() : caption);
            // When the timer disposes the dialog, setVisible returns with no choice made, and the
            // checks below treat that as Cancel.
            Timer timeout = new Timer(timeoutSec * 1000, e -> dialog.dispose());
            timeout.setRepeats(false);
            // A timeout of zero or less means no time limit.
            if (timeoutSec > 0) {
                timeout.start();
            }
            dialog.setVisible(true);
            // Stopped as soon as the dialog returns, whether by an answer or by the timeout.
            timeout.stop();
            Object value = pane.getValue();
            // Text entries are cut to maxLength by ByteUtils.truncate, and menus answer with the
            // chosen option's text.
            String answer = field != null ? ByteUtils.truncate(field.getText(), maxLength) : String.valueOf(value);
            // A menu counts as answered only when a String option was picked; UNINITIALIZED_VALUE
            // is itself a String and stays when the timer disposes the dialog, and closing the box
            // leaves null. Other dialogs need OK.
            boolean ok = type == EVEDialogType.Menu ? value instanceof String && value != JOptionPane.UNINITIALIZED_VALUE
                    : Integer.valueOf(JOptionPane.OK_OPTION).equals(value);
            // A cancelled answer always carries empty text.
            return new ExtInfo(ok ? EVEDialogResult.Ok : EVEDialogResult.Cancel, ok ? answer : "");
        });
    }

    /** The customer's answer on the pinpad: the question shown, the entry ended by ENTER or not. */
    private IVEExtInfo onPinpad(String text, EVEInputMode mode, int maxLength, int timeoutSec) throws Exception {
        Acr83Reader pinpad = MainApplication.getPinpad();
        // The window also tells the operator that the prompt is on the pinpad.
        setMessage(text + " (pinpad)");
        try {
            pinpad.displayMessage(text);
            // The last argument is false only in Password mode.
            PinpadResponse response = pinpad.requestKeyInput(0, 1, maxLength, true, timeoutSec, mode != EVEInputMode.Password);
            // Only ENTER confirms; any other key that ends the entry cancels it with empty text.
            return response.getKey() == PinpadKey.ENTER ? new ExtInfo(EVEDialogResult.Ok, response.getText())
                    : new ExtInfo(EVEDialogResult.Cancel, "");
        } finally {
            // The pinpad is disconnected after every prompt, whether it was answered or failed.
            pinpad.disconnect();
        }
    }

    @Override
    public String getMSRTrack2(String prompt) {
        // Empty when the service does not wait for swipes; otherwise the worker blocks on the
        // reader.
        if (!service.isFeatureWaitForCardSwipe()) {
            return "";
        }
        setMessage(prompt);
        return MainApplication.getMsrReader().readTrack2();
    }

    @Override
    public void closeEditor() {
        // Cleared before the close is queued, so the lock cannot refuse the final close.
        locked = false;
        SwingUtilities.invokeLater(() -> close(true));
    }

    @Override
    public void showErrorMessage(String text, Exception cause) {
        SwingUtilities.invokeLater(() -> frame.showError(title(), text, cause));
    }

    private Component dialogParent() {
        // Dialogs are placed over the window holding the message label, or over no window before
        // the label is in one.
        return SwingUtilities.getWindowAncestor(message);
    }

    /**
     * Runs the question on the event thread and waits for it. SwingUtilities.invokeAndWait refuses
     * calls from the event thread itself, so only the worker may use this. Any exception comes
     * back wrapped in IllegalStateException.
     */
    private static <T> T onEdt(java.util.concurrent.Callable<T> question) {
        AtomicReference<T> answer = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    answer.set(question.call());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer.get();
    }

    /** An answer given in the window. */
    private static final class ExtInfo implements IVEExtInfo {
        private final EVEDialogResult result;
        private final String text;

        ExtInfo(EVEDialogResult result, String text) {
            this.result = result;
            this.text = text;
        }

        @Override
        public EVEDialogResult getDialogResult() {
            return result;
        }

        @Override
        public String getResultText() {
            return text;
        }
    }
}
