/*
 * Connects a card terminal service to the lane's screen: every message, question, menu and swipe
 * prompt goes to the client, and most calls poll the lane for a Cancel press. Cancellation is
 * sticky. Once processIncoming reports a Cancel, or the customer leaves an input or menu without
 * answering, shouldBreak returns true for the rest of the operation and further messages are no
 * longer shown.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * The customer's side of a card operation run for the lane: the terminal's messages are shown on
 * the lane's screen with a Cancel button, its questions are asked there; the operation is cancelled
 * once the customer presses Cancel (read from the lane while the terminal works).
 */
class CardPaymentListener implements ICardPaymentVisualEditorListener,
        ICardPaymentVisualEditorListener.IVEShouldBreakListener {

    private final PosNcrClient client;
    private final boolean waitForCardSwipe;
    private final String title;
    /**
     * Volatile, so a value set in one thread is seen by a poll in another.
     */
    private volatile boolean cancelled = false;

    CardPaymentListener(PosNcrClient client, boolean waitForCardSwipe, TerminalContext terminal, CP_Direction direction) {
        this.client = client;
        this.waitForCardSwipe = waitForCardSwipe;
        // The terminal's own text for the direction, such as the key CardPaymentTitleCPD_Sale for
        // a sale, with Płatność kartą for a sale and Serwis płatności otherwise when it has none.
        this.title = terminal.getString("CardPaymentTitle" + direction.name(), direction == CP_Direction.CPD_Sale
                ? "Płatność kartą" : "Serwis płatności");
    }

    /** The customer pressed Cancel on the lane. */
    boolean isCancelled() {
        return shouldBreak();
    }

    @Override
    public boolean shouldBreak() {
        // Polls the lane on every call; a true result is kept, and a later false never clears an
        // earlier Cancel.
        if (client.processIncoming()) {
            cancelled = true;
        }
        return cancelled;
    }

    @Override
    public void lockEditor() {
        // Puts up the cancelable screen with no text yet, so Cancel is offered from the start.
        client.showCancelableMessage(title, "");
    }

    @Override
    public void unlockEditor() {
        shouldBreak();
    }

    @Override
    public void setMessage(String message) {
        if (!shouldBreak()) {
            client.showCancelableMessage(title, message);
        }
    }

    @Override
    public boolean getYesNo(String question) {
        // Passing this lets the lane's dialog poll for a break while it waits.
        return client.showConfirmation(title, question, false, false, this);
    }

    @Override
    public IVEExtInfo getExtInfo(EVEDialogType type, String dialogTitle, String text, EVEInputMode mode, int maxLength,
            int timeoutSec, EVEAuthorityLevel level, String message) {
        String answer;
        boolean ok;
        if (type == EVEDialogType.Menu) {
            // Menu items arrive as one ;-separated text, and the answer is the chosen index as
            // text, such as 1 for B in A;B;C; a negative index means nothing was chosen.
            int choice = client.showOptions(dialogTitle, message, text.split(";"), false, DisplayContext.Default, false);
            ok = choice >= 0;
            answer = Integer.toString(choice);
        } else {
            // Passes 1 in that position for Password mode where other modes pass -1, along with
            // the terminal's timeout in seconds.
            InputResult input = client.showInputScreen(3, 2, 0, dialogTitle, text, 1,
                    mode == EVEInputMode.Password ? 1 : -1, -1, true, timeoutSec, this);
            ok = input.dataReceived || input.confirmed;
            answer = input.data == null ? "" : input.data;
        }
        // Leaving the dialog without an answer cancels the whole operation, not only this dialog.
        cancelled = cancelled || !ok;
        return new IVEExtInfo() {
            @Override
            public EVEDialogResult getDialogResult() {
                return ok ? EVEDialogResult.Ok : EVEDialogResult.Cancel;
            }

            @Override
            public String getResultText() {
                return answer;
            }
        };
    }

    /** Track 2 of the card swiped on the lane's reader, when the service waits for one; else empty. */
    @Override
    public String getMSRTrack2(String prompt) {
        if (!waitForCardSwipe) {
            return "";
        }
        // Passes 60 in the position where getExtInfo passes the terminal's timeout; if no data is
        // read, the track is empty.
        InputResult input = client.showInputScreen(3, 2, 0, title, prompt, -1, -1, 1, true, 60, this);
        return input.dataReceived ? input.data : "";
    }

    @Override
    public void closeEditor() {
        // Only polls, so a Cancel pressed before the editor closes is still recorded.
        shouldBreak();
    }

    @Override
    public void showErrorMessage(String message, Exception cause) {
        // Only the message is shown, not the cause.
        client.showMessage(title, message, false, false, null);
    }
}
