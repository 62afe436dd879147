/*
 * Relays a card terminal's callbacks to the remote peer's VimClient. Status events go to the
 * client's logger at FINE, INFO or WARNING. Questions become key-press confirmations on the peer.
 * Any refused extended dialog sets a cancelled flag, and it stays set, which isCancelled reports
 * afterwards.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * The customer's side of a card payment of the remote peer's receipt: the terminal's messages go
 * to the log, its questions to the peer (VimClient.confirmKeyPress: Enter is yes). A question not
 * confirmed cancels the payment.
 */
class PaymentCallback implements ICardPaymentVisualEditorListener {

    private static final String TITLE = "Płatność kartą";

    private final VimClient client;
    /**
     * volatile makes a value set during the terminal's callbacks visible to another thread that
     * reads isCancelled.
     */
    private volatile boolean cancelled = false;

    PaymentCallback(VimClient client) {
        this.client = client;
    }

    boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void lockEditor() {
        client.logger.log(Level.FINE, TITLE + ": w toku");
    }

    @Override
    public void unlockEditor() {
        client.logger.log(Level.FINE, TITLE + ": zakończona");
    }

    @Override
    public void setMessage(String message) {
        client.logger.log(Level.INFO, TITLE + ": " + message);
    }

    @Override
    public boolean getYesNo(String question) {
        // The yes/no answer is the peer's confirmation and nothing more. A refusal here does not
        // set cancelled; only getExtInfo does.
        return client.confirmKeyPress(TITLE, question);
    }

    @Override
    public IVEExtInfo getExtInfo(EVEDialogType type, String title, String text, EVEInputMode mode, int maxLength,
            int timeoutSec, EVEAuthorityLevel level, String message) {
        // The dialog type, input mode, length, timeout and authority level are not used: every
        // extended dialog is a plain confirm or refuse on the peer.
        boolean confirmed = client.confirmKeyPress(title, text);
        // Sticky: after one refused dialog, cancelled stays true even if later dialogs are
        // confirmed.
        cancelled = cancelled || !confirmed;
        return new IVEExtInfo() {
            @Override
            public EVEDialogResult getDialogResult() {
                return confirmed ? EVEDialogResult.Ok : EVEDialogResult.Cancel;
            }

            @Override
            public String getResultText() {
                // No text is collected from the peer, so the result text is always empty.
                return "";
            }
        };
    }

    /** The peer has no card reader of the program's: the terminal reads the card. */
    @Override
    public String getMSRTrack2(String prompt) {
        return "";
    }

    @Override
    public void closeEditor() {
        client.logger.log(Level.FINE, TITLE + ": koniec");
    }

    @Override
    public void showErrorMessage(String message, Exception cause) {
        client.logger.log(Level.WARNING, TITLE + ": " + message, cause);
    }
}
