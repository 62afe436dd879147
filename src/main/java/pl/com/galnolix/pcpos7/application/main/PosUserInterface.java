/*
 * Declares what a non-screen station interface must offer: dialog methods that return a
 * ProgressWindow, a boolean or a DialogResult, display methods that return nothing, and callbacks
 * that receive sale session, payment, item and error events.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

import pl.com.galnolix.keyboard.Keyboard;
import unnamed.ActionButton;
import unnamed.DialogIcon;
import unnamed.DialogResult;
import unnamed.ErrorEvent;
import unnamed.ItemEvent;
import unnamed.PaymentEvent;
import unnamed.ProgressWindow;
import unnamed.SessionEvent;

/**
 * A user interface of the station other than its screen (e.g. a remote sale peer): the windows,
 * questions and events the sale would show. Registered in MainApplication.getUiRegistry().
 */
public interface PosUserInterface {

    ProgressWindow showWindow(String icon, int windowType, boolean b3, boolean b2, boolean b7, boolean b4);

    /**
     * This overload takes the same arguments as the one above, plus an ActionButton.
     */
    ProgressWindow showWindow(String icon, int windowType, boolean b3, boolean b2, boolean b7, boolean b4,
            ActionButton extraButton);

    void showMessage(String message, String title);

    /**
     * The answer comes back as a plain boolean, unlike the askYesNo methods, which return a
     * DialogResult.
     */
    boolean showQuestion(String title, String message, String icon, boolean b);

    void showOkMessage(String title, String message);

    void showException(String icon, String message, Exception e);

    void showChoiceList(String title, String label, List<String> list);

    void showErrorMessage(String title, String message);

    void showForm(DialogIcon icon, Keyboard keyboard, String s1, String s2, String s3, String s4);

    DialogResult askYesNo(String s1, String message);

    /**
     * This longer overload adds two DialogIcon values and two more strings to the shorter form.
     */
    DialogResult askYesNo(String s1, String message, DialogIcon icon, String s7, String s4, DialogIcon icon2);

    DialogResult askYesNoWithKeyboard(String s1, String message, Keyboard keyboard);

    void showPanel(String title, JPanel panel);

    Dimension getDisplaySize();

    void onSessionEvent(SessionEvent sessionEvent);

    void onPaymentEvent(PaymentEvent paymentEvent);

    void onItemEvent(ItemEvent itemEvent);

    /**
     * Item removals use the same ItemEvent type as onItemEvent but arrive through their own
     * callback.
     */
    void onItemRemoved(ItemEvent itemEvent);

    /**
     * Unlike onException, this callback receives an ErrorEvent along with the exception.
     */
    void onError(ErrorEvent errorEvent, Exception e);

    void onException(Exception e);

    void onMessage(String msg);
}
