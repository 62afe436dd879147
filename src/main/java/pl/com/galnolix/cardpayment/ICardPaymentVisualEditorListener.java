/*
 * Defines the window a running transaction talks to. It blocks and unblocks closing, shows
 * progress text, and puts questions whose answers return synchronously to the transaction's
 * thread. getExtInfo is the general prompt: it returns how the dialog ended together with the text
 * given, and it is limited by input mode, length, timeout and who must answer. getYesNo and
 * getMSRTrack2 are narrower prompts. closeEditor marks the end of the transaction, and
 * showErrorMessage reports a failure together with its exception. IVEShouldBreakListener lets a
 * waiting screen be ended from outside.
 */
package pl.com.galnolix.cardpayment;

/**
 * The operator's and customer's side of a card operation: the window that shows the terminal's
 * messages and asks the questions the terminal or the service puts while a transaction runs. The
 * transaction calls it from its own thread.
 */
public interface ICardPaymentVisualEditorListener {

    /** How a question was ended. */
    enum EVEDialogResult {
        Ok, Cancel, Yes, Reverse
    }

    /** The kind of question: a value with OK and Cancel, or a choice from a menu. */
    enum EVEDialogType {
        OkCancel, Menu
    }

    /** What may be typed in answer. */
    enum EVEInputMode {
        Amount, Password, Num, AlphaNum
    }

    /** Who answers: the customer or the operator. */
    enum EVEAuthorityLevel {
        CUSTOMER, OPERATOR
    }

    /** The answer to a question: how it was ended and the text given. */
    interface IVEExtInfo {
        EVEDialogResult getDialogResult();

        String getResultText();
    }

    /** Asked while a screen waits for its answer: true ends the wait (e.g. the customer cancelled). */
    interface IVEShouldBreakListener {
        boolean shouldBreak();
    }

    /** The operator may not close the window while the transaction runs. */
    void lockEditor();

    /** The operator may close the window again. */
    void unlockEditor();

    /** Shows the state of the transaction. */
    void setMessage(String message);

    /** Asks a yes/no question; true for yes. */
    boolean getYesNo(String question);

    /**
     * Asks for a value (or, for a menu, a choice among the ';'-separated options in text), with at
     * most maxLength characters, within timeoutSec seconds (0: no limit).
     */
    IVEExtInfo getExtInfo(EVEDialogType type, String title, String text, EVEInputMode mode, int maxLength,
            int timeoutSec, EVEAuthorityLevel level, String message);

    /** Track 2 of a card swiped through the reader, when the service waits for one; else empty. */
    String getMSRTrack2(String prompt);

    /** Ends the window: the transaction is over. */
    void closeEditor();

    void showErrorMessage(String message, Exception cause);
}
