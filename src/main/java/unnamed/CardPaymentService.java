/*
 * Runs card sales and refunds on a payment terminal reached over a serial port. The service owns
 * one TerminalConnection, and every Transaction it creates drives that connection. A transaction
 * connects and waits for the link, may ask for cashback, and queues a SaleRequest. It then polls
 * the received packets, answering message, menu and input requests through the listener, until an
 * A1 packet arrives or the transaction deadline passes. An accepted payment prints its slip and
 * closes the editor; a refusal leaves the editor open. In SEPARATE mode the link is dropped after
 * every payment, whatever its outcome.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * The card service of a terminal on a serial port (settings section named as the mode: Port,
 * ConnectionMode SEPARATE or CONTINOUS, CashBack, PrintMode, ConnectTimeoutSec,
 * TransactionTimeoutSec). A sale or refund goes to the terminal as a SaleRequest through the
 * connection's queue; the terminal's messages, menus and input requests are answered through the
 * operator's window until its PacketA1 ends the transaction. The slips print on the editor's
 * printer.
 */
class CardPaymentService implements ICardPaymentService {

    /**
     * Port and ConnectionMode are read from it once, in the constructor; CashBack, PrintMode and
     * both timeouts are read on each payment.
     */
    private final SettingsSection config;
    private final AppLogger logger;
    /**
     * Its name names the wrapped logger, the service (getName) and the description.
     */
    private final ServiceMode mode;
    private final String portName;
    /**
     * The one connection shared by every Transaction this service creates.
     */
    final TerminalConnection terminal;

    CardPaymentService(ISerialPort serialPort, SettingsSection config, AppLogger logger, ServiceMode mode,
            boolean verifyCertificates) {
        this.config = config;
        this.mode = mode;
        // All later logging of this service goes through what ConfigFactory returns for the mode's
        // name, not through the logger passed in.
        this.logger = ConfigFactory.create(mode.name(), logger);
        this.portName = config.getString("Port", "COM1");
        this.logger.log(Level.INFO, "Terminal " + mode + " na porcie " + portName + ", weryfikacja certyfikatów: "
                + verifyCertificates);
        // ConnectionMode.valueOf matches the setting exactly, case included, so any other value
        // throws IllegalArgumentException and the service is not created.
        this.terminal = new TerminalConnection(this.logger, serialPort, portName,
                ConnectionMode.valueOf(config.getString("ConnectionMode", "SEPARATE")), CodePage.ISO_8859_2);
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener) {
        return new Transaction(listener);
    }

    @Override
    public void dispose() {
        terminal.disconnect();
    }

    @Override
    public boolean isActive() {
        // True only while the connection reports a link; in SEPARATE mode that is between a
        // payment's connect and the end of that payment.
        return terminal.isConnected();
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public String getDescription() {
        return "Terminal " + mode + " (" + portName + ")";
    }

    @Override
    public String getName() {
        return mode.name();
    }

    @Override
    public boolean isDailyReportAvailable() {
        return false;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }

    /** One sale or refund on the terminal. */
    private final class Transaction implements ICardPaymentTransaction {

        private final ICardPaymentVisualEditorListener listener;

        Transaction(ICardPaymentVisualEditorListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLastTransactionAvailable() {
            return CardPaymentService.this.isLastTransactionAvailable();
        }

        @Override
        public void executePayment(ICardPaymentEditor editor) {
            // The editor is locked before the terminal is touched; it is later closed on
            // acceptance or unlocked on refusal.
            listener.lockEditor();
            try {
                // run either returns the terminal's A1 packet or throws ProtocolException, so
                // reaching the next line means acceptance.
                PacketA1 result = run(editor);
                // The outcome is stored in the editor before printing, because a failed print is
                // reported by print itself and does not turn the payment back into a refusal.
                editor.setAcceptance(true);
                editor.setDeclinedMessage("");
                editor.setAccountNumber("");
                editor.setSessionFinished(true);
                print(editor, result, ICardPaymentPrinter.PRINT_TYPE.PIN);
                listener.setMessage("Transakcja zaakceptowana.");
                // Keeps the acceptance message on screen for 1.5 s before the editor closes.
                ByteUtils.sleep(1500);
                listener.closeEditor();
            } catch (ProtocolException e) {
                logger.log(Level.WARNING, "<- " + e.getMessage());
                editor.setAcceptance(false);
                editor.setDeclinedMessage(e.getMessage());
                // The refusal ends the session too; unlocking lets the operator retry or leave.
                editor.setSessionFinished(true);
                listener.setMessage(e.getMessage());
                listener.unlockEditor();
            } finally {
                // In SEPARATE mode the link is dropped after acceptance, refusal and an
                // unsupported direction alike; in CONTINOUS mode it stays open for the next
                // payment.
                if (terminal.mode == ConnectionMode.SEPARATE) {
                    terminal.disconnect();
                }
            }
        }

        private PacketA1 run(ICardPaymentEditor editor) throws ProtocolException {
            // Any direction other than sale or refund is refused before connecting.
            if (editor.getDirection() != ICardPaymentEditor.CP_Direction.CPD_Sale
                    && editor.getDirection() != ICardPaymentEditor.CP_Direction.CPD_Refund) {
                throw new ProtocolException("Terminal " + mode + " nie wykonuje tej operacji");
            }
            listener.setMessage("Łączenie z terminalem...");
            terminal.connect();
            // The multiplication by 1000L is done in long; the default of 15 s gives a deadline
            // 15000 ms ahead, polled every 100 ms.
            long end = System.currentTimeMillis() + config.getInt("ConnectTimeoutSec", 15) * 1000L;
            while (!terminal.isConnected()) {
                if (System.currentTimeMillis() > end) {
                    throw new ProtocolException("Terminal nie odpowiada.");
                }
                ByteUtils.sleep(100);
            }
            // The CashBack setting is passed in; a null answer means no cashback, and the editor's
            // own cashback value is left as it is.
            CashbackAmount cashback = PacketUtils.askCashBack(listener, editor, config.getBoolean("CashBack", false));
            if (cashback != null) {
                editor.setAmountCashback(cashback);
            }
            // The refund flag is true only for CPD_Refund; the cashback may be null here.
            SaleRequest request = new SaleRequest(editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund,
                    editor.getAmount(), cashback);
            terminal.enqueue(request);
            listener.setMessage("Oczekiwanie na terminal...");
            // The same variable now holds the transaction deadline (default 120 s), counted from
            // after the request is queued.
            end = System.currentTimeMillis() + config.getInt("TransactionTimeoutSec", 120) * 1000L;
            // The loop also ends when the link drops, and both endings give the same "not
            // responding" refusal below.
            while (System.currentTimeMillis() < end && terminal.isConnected()) {
                Packet packet = terminal.takeReceived();
                switch (packet.getType()) {
                    case EMPTY:
                        // An EMPTY packet means nothing has arrived yet, so the loop waits 50 ms
                        // before polling again.
                        ByteUtils.sleep(50);
                        break;
                    case M1:
                        // Each terminal request is answered through the listener and the reply
                        // goes back through the queue; time spent on these exchanges counts
                        // against the same deadline.
                        terminal.enqueue(PacketUtils.handleMessage(listener, (MessageRequest) packet));
                        break;
                    case M2:
                        terminal.enqueue(PacketUtils.handleMenu(listener, (MenuRequest) packet));
                        break;
                    case M3:
                        terminal.enqueue(PacketUtils.handleInput(listener, (InputRequest) packet));
                        break;
                    case A1:
                        // The A1 is checked against the request's token before it is taken as the
                        // result.
                        PacketUtils.verifyResponse((PacketA1) packet, request.getToken());
                        return (PacketA1) packet;
                    default:
                        // Other packet types are only logged; the loop keeps waiting.
                        logger.log(Level.INFO, "Pominięty pakiet terminala: " + packet);
                }
            }
            throw new ProtocolException("Terminal nie odpowiada.");
        }

        /** The slip: the operation as the editor asked it, the terminal's message and code. */
        private void print(ICardPaymentEditor editor, PacketA1 result, ICardPaymentPrinter.PRINT_TYPE type) {
            TEFTPrintableData data = new TEFTPrintableData();
            // The amount is turned into a whole number of minor units: with a CENT_FACTOR of 100,
            // 12.34 becomes "1234" and then 1234.
            data.setAmountTransaction(Integer.parseInt(editor.getAmount().multiply(Amount.CENT_FACTOR).format(0)));
            data.setPOSNumber(editor.getPOSNumber());
            // The cashier's number, as text, fills the cashier name field of the slip.
            data.setPOSCashierName(Integer.toString(editor.getCashierNumber()));
            data.setPOSShopInfo(editor.getShopInfo());
            data.setPOSTransactionNumber(editor.getPOSTransactionNumber());
            // Only sale and refund reach this point, so anything that is not a sale prints as R.
            data.setTransactionType(editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "S" : "R");
            data.setCardName(getDescription());
            // The approval code comes from the A1's extra data and the response code from its
            // message.
            data.setApprovalCode(result.getExtra());
            data.setResponseCode(result.getMessage());
            // The cashback line is printed only for a non-zero cashback.
            if (editor.getAmountCashback().isNonZero()) {
                data.setCashbackAmountAuthorized(editor.getAmountCashback());
            }
            try {
                // PrintMode must name a PRINT_MODE constant exactly (default ORIGINAL_AND_COPY); a
                // printer failure is caught below and only reported.
                TCardPaymentTools.print(ICardPaymentPrinter.PRINT_MODE.valueOf(config.getString("PrintMode",
                        "ORIGINAL_AND_COPY")), type, editor.getPrinter(), MainApplication.getCardReceipts(), data, listener);
            } catch (ECardPaymentPrinterException e) {
                listener.showErrorMessage("Transakcja zakończona pomyślnie! Nie udał się tylko wydruk potwierdzenia.", e);
            }
        }
    }
}
