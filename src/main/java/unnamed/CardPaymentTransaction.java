/*
 * Runs a card sale, refund or day-end settlement against a network payment terminal, driving
 * operator dialogs through a visual-editor listener and printing receipts and reports.
 * executePayment is the entry point: it builds the receipt data holder, calls runPayment, and
 * turns success or an ECardPaymentException into editor results and UI state. runPayment opens the
 * terminal connection and either runs a settlement or sends a sale or authorization request. It
 * then loops: processTerminalMessage answers requests the terminal raises on port 5190, while the
 * final answer is awaited on port 5188 and handed to processPaymentResponse. Between reads,
 * pollTerminalStatus shows progress and detects a lost link. The fields connection, transactionId,
 * paymentData, signatureRequired, cashbackAmount, connectionLost and lastStatusTime are shared
 * state written and read across these methods during one run.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.REPORT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentTools;

/**
 * One instance carries the state of a payment run; signatureRequired, cashbackAmount and
 * connectionLost get their start values only in the constructor, and later code only sets them, so
 * they keep their values if executePayment is called again on the same instance.
 */
class CardPaymentTransaction implements ICardPaymentTransaction {
    /**
     * All operator interaction goes through this listener: status messages, yes/no questions, text
     * and password input, and locking, unlocking or closing the editor.
     */
    private final ICardPaymentVisualEditorListener listener;
    /**
     * Supplies connection settings (host, address, timeout, server socket, SSL flag), debug and
     * print modes, the printer, two loggers and the merchant key used when saving reports.
     */
    private final ElavonCardPaymentService config;
    /**
     * Random id in the range 0 to 98, chosen by runPayment or runSettlement; final responses carry
     * an id in tag 131072 that must equal it or the operation is rejected.
     */
    private int transactionId;
    /**
     * Replaced with a new connection at the start of every runPayment and closed in its finally
     * block; processPaymentResponse, runSettlement and pollTerminalStatus all work through this
     * field.
     */
    private ElavonTerminalConnection connection;
    /**
     * Controls the receive loop in runPayment; it is cleared when a final packet (or an unexpected
     * one) arrives on port 5188.
     */
    private boolean awaitingResponse;
    /**
     * Set only by pollTerminalStatus after two status reads in a row fail; both receive loops
     * check it after a failed receive and abort the operation when it is true.
     */
    private boolean connectionLost;
    final int statusIntervalMs = 5000;
    /**
     * Time of the last status read attempt; starting it at construction means the first status
     * read can happen no sooner than five seconds after the object is created.
     */
    long lastStatusTime;
    /**
     * Collects receipt fields from terminal packets and provides the print data; executePayment
     * must create it before runPayment, because the 3584 request and processPaymentResponse both
     * fill it.
     */
    private ElavonReceiptMapper paymentData;
    /**
     * Becomes true when the terminal asks for a signature check (code 768) and makes the final
     * receipt a SIGNATURE print instead of a PIN print.
     */
    private boolean signatureRequired;
    /**
     * Stays null unless the operator enters a cashback amount in the debug sale flow; it is then
     * sent with the sale, added to the receipt and copied back to the editor.
     */
    private CashbackAmount cashbackAmount;

    /**
     * awaitingResponse starts true here, and runPayment sets it true again before its loop, so the
     * loop runs at least once either way.
     */
    CardPaymentTransaction(ICardPaymentVisualEditorListener listener, ElavonCardPaymentService config) {
        this.connection = null;
        this.awaitingResponse = true;
        this.connectionLost = false;
        this.lastStatusTime = System.currentTimeMillis();
        this.paymentData = null;
        this.signatureRequired = false;
        this.cashbackAmount = null;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public void executePayment(ICardPaymentEditor editor) {
        // The editor stays locked for the whole run; every exit below either unlocks it or closes
        // it.
        listener.lockEditor();
        listener.setMessage("");

        try {
            // A day report has no amount to log, so only sales and refunds format the editor
            // amount with two decimals.
            if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                config.el2Config.log(Level.FINE, "");
            } else {
                config.el2Config.log(Level.FINE, String.format("", new Object[]{editor.getAmount().format("0.00")}));
            }

            listener.getMSRTrack2("");
            // Built from the editor before the terminal is contacted so that terminal requests and
            // the final response have somewhere to store receipt data.
            this.paymentData = new ElavonReceiptMapper(editor);
            // Blocks until the terminal gives a final answer; every failure inside, of any
            // exception type, comes back as an ECardPaymentException carrying the original
            // message.
            this.runPayment(editor.getAmount(), editor.getPOSNumber(), editor.getDirection(), editor.getPOSTransactionNumber(), editor.getCashierNumber(), editor.getManualSale());
            if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                config.el2Config.log(Level.FINE, String.format(""));
            } else {
                config.el2Config.log(Level.FINE, String.format(""));
            }

            // Reached only when runPayment returns normally, which it does only after a matching
            // transaction id and a null error name from the terminal, or after a settlement. For a
            // direction that is neither day report, sale nor refund, runPayment only opens and
            // checks the connection, so this acceptance path is taken too.
            editor.setAcceptance(true);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage("");
            editor.setAccountNumber("");
            // Only the debug cashback dialog can make this non-null, so ordinary sales leave the
            // editor's cashback untouched.
            if (this.cashbackAmount != null) {
                editor.setAmountCashback(this.cashbackAmount);
            }

            // After a day report the editor is unlocked and stays open; after a sale or refund the
            // acceptance message is shown for 1.5 seconds and the editor is closed.
            if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                listener.setMessage("");
                listener.unlockEditor();
            } else {
                listener.setMessage("Transakcja zaakceptowana.");
                ByteUtils.sleep(1500);
                listener.closeEditor();
            }
        } catch (ECardPaymentException e) {
            // Any failure ends the session as declined: the exception message is logged, stored as
            // the decline text and shown, and the editor is unlocked so the operator can act
            // again.
            config.el2Config.log(Level.WARNING, "<- " + e.getMessage());
            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage(e.getMessage());
            editor.setAccountNumber("");
            listener.setMessage(e.getMessage());
            listener.unlockEditor();
        }

    }

    private void runPayment(CashbackAmount amount, int posNumber, ICardPaymentEditor.CP_Direction direction, int posTransactionNumber, int cashierNumber, boolean manualSale) throws ECardPaymentException {
        // A fresh connection per run means no socket state is carried over from an earlier
        // payment.
        this.connection = new ElavonTerminalConnection(this.config.el2Config, this.config.hostName, this.config.ipAddress, this.config.timeoutMillis, this.config.serverSocket, this.config.sslConnection);

        ResponseMessage requestPacket;
        try {
            listener.setMessage("Inicjalizacja połączenia...");
            // All ports are opened up front; the loops below read port 5190 for terminal requests
            // and port 5188 for the final payment answer.
            this.connection.open(TerminalPort.PORT_ALL);
            listener.setMessage("Sprawdzanie możliowści wykonania płatności...");
            // The readiness check runs before both the settlement and the payment branches, so a
            // terminal that is not ready fails the run before anything is sent.
            this.connection.checkReady(false);
            if (direction == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                this.runSettlement(this.connection, SettlementType.DO_SETTLEMENT);
            } else if (direction == ICardPaymentEditor.CP_Direction.CPD_Sale || direction == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                // nextInt(99) yields 0 to 98; the same id is used for a cashback cancel, the sale
                // or authorization request, and the check of the final response.
                this.transactionId = (new Random()).nextInt(99);
                listener.setMessage("");
                // sendInit receives true only when printing is switched off (PRINT_MODE.NONE) and
                // false for every other print mode.
                if (this.config.printMode != ICardPaymentPrinter.PRINT_MODE.NONE) {
                    this.connection.sendInit(false);
                } else {
                    this.connection.sendInit(true);
                }

                // The cashback dialog is offered only in debug mode, only for sales and only when
                // the sale is not manual; the 60-second timeout gives the operator time to answer
                // while the terminal waits.
                if (this.config.debugMode && direction == ICardPaymentEditor.CP_Direction.CPD_Sale && !manualSale) {
                    this.connection.setTimeout(TerminalPort.PORT_ALL, 60000);
                    boolean cbFlag = listener.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?");
                    listener.setMessage("Wprowadź kartę...");
                    if (cbFlag) {
                        boolean dataReceived = false;
                        // Card readiness is checked once: a ready card leads to the amount prompt,
                        // otherwise the operator chooses between a plain sale and cancelling the
                        // whole operation.
                        if (this.connection.isCardReady()) {
                            IVEExtInfo inf = null;

                            // The prompt repeats while the dialog returns a result other than Ok,
                            // Cancel or Yes; a null result also ends the loop. Ok or Yes stores
                            // the parsed amount, while Cancel or null leaves cashbackAmount null
                            // and the sale continues without cashback.
                            do {
                                inf = listener.getExtInfo(EVEDialogType.OkCancel, "", "Podaj kwotę wypłaty CashBack", EVEInputMode.Amount, 7, 30, EVEAuthorityLevel.CUSTOMER, null);
                            } while(inf != null && inf.getDialogResult() != EVEDialogResult.Ok && inf.getDialogResult() != EVEDialogResult.Cancel && inf.getDialogResult() != EVEDialogResult.Yes);

                            if (inf != null && (inf.getDialogResult() == EVEDialogResult.Ok || inf.getDialogResult() == EVEDialogResult.Yes)) {
                                dataReceived = true;
                            }

                            if (dataReceived) {
                                this.cashbackAmount = Amount.parse(inf.getResultText());
                            }
                        } else if (!listener.getYesNo("Karta bez obsługi wypłaty gotówki (CashBack)\nCzy kontynuować samą sprzedaż?")) {
                            // The terminal is told to cancel this transaction id before the
                            // exception ends the run, so no sale has been sent at this point.
                            this.connection.sendCancel(this.transactionId);
                            throw new ECardPaymentException("Operacja anulowana z powodu braku obsługi CashBack przez kartę.");
                        }
                    }
                }

                // A sale sends the amount with the cashback, which may be null; a refund is sent
                // as an authorization request carrying only the amount and id.
                if (direction == ICardPaymentEditor.CP_Direction.CPD_Sale) {
                    this.connection.sendSale(amount, this.transactionId, this.cashbackAmount);
                } else {
                    this.connection.sendAuthorization(amount, this.transactionId);
                }

                // A one-second timeout keeps each receive short, so the loop below can alternate
                // between terminal requests on 5190, the final answer on 5188 and status polling.
                this.connection.setTimeout(TerminalPort.PORT_ALL, 1000);
                // The readiness check is retried for up to ten seconds before the response loop
                // starts.
                this.connectWithRetry();
                this.awaitingResponse = true;

                // Each pass first serves any pending terminal request, such as a signature or
                // password prompt, and then tries to read the final answer. A failed read, for
                // example a timeout, triggers a status poll; continue jumps to the loop condition,
                // which is still true, so waiting goes on unless the poll marked the link lost.
                do {
                    this.processTerminalMessage(this.connection);

                    try {
                        requestPacket = this.connection.receive(TerminalPort.PORT_5188);
                    } catch (Exception e) {
                        this.pollTerminalStatus();
                        if (this.connectionLost) {
                            throw new ECardPaymentException("Nastąpiło zerwanie połaczenia z terminalem.");
                        }
                        continue;
                    }

                    // Only code 513 is accepted as the final answer and is checked with
                    // finalResponse true; any other code stops the loop with an invalid-packet
                    // error.
                    switch(requestPacket.getCode()) {
                        case 513:
                            this.awaitingResponse = false;
                            this.processPaymentResponse(requestPacket, true);
                            break;
                        default:
                            this.awaitingResponse = false;
                            throw new ECardPaymentException("Niepoprawny pakiet: " + requestPacket.getCode());
                    }
                } while(this.awaitingResponse);
            }
        } catch (Exception e) {
            // Wraps every failure, including ECardPaymentExceptions thrown above, into a new
            // ECardPaymentException with the same message, so the text shown to the operator is
            // kept.
            throw new ECardPaymentException(e.getMessage());
        } finally {
            // Runs on success and on failure, so every exit from this method closes all terminal
            // ports.
            this.connection.close(TerminalPort.PORT_ALL);
        }

    }

    // Answers a request that the terminal sends on the 5190 port, if one is waiting.
    private void processTerminalMessage(ElavonTerminalConnection connection) throws IOException, ECardPaymentException {
        // Holds the operator's yes/no answer for the cases that ask one.
        boolean response = false;
        TlvElement request = null;
        // How long this read waits depends on the timeout set on this port earlier by the caller;
        // a null packet means no request is pending, and the method then does nothing, not even
        // reset the status message.
        ResponseMessage packet = connection.receive(TerminalPort.PORT_5190);
        if (packet != null) {
            TlvElement tlvResponse;
            switch(packet.getCode()) {
                // Each listed case replies on port 5190 and then closes the server session; this
                // one answers with a single numeric element of value 1 under code "0201".
                case 512:
                    request = new TlvElement();
                    request.encodeNumeric(new byte[0], 1, 1);
                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("0201", new TlvElement[]{request}));
                    connection.closeServerSession();
                    break;
                // Fills paymentData and prints the signature slip before asking the operator to
                // confirm the signature and card details. Yes is sent as 1 and no as 0 under
                // "0301". If the slip fails to print, processPaymentResponse sends its own 0 reply
                // and throws, so this reply and the session close are skipped.
                case 768:
                    this.signatureRequired = true;
                    this.processPaymentResponse(packet, false);
                    response = listener.getYesNo("Czy zgadza się podpis, płeć właściciela i numer karty?");
                    tlvResponse = new TlvElement();
                    if (!response) {
                        tlvResponse.encodeNumeric(new byte[0], 1, 0);
                    } else {
                        tlvResponse.encodeNumeric(new byte[0], 1, 1);
                    }

                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("0301", new TlvElement[]{tlvResponse}));
                    connection.closeServerSession();
                    break;
                // The request is acknowledged and the session closed first, then the payment is
                // stopped with a message telling the operator to fetch the terminal report before
                // paying.
                case 1792:
                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("0701", new TlvElement[0]));
                    connection.closeServerSession();
                    throw new ECardPaymentException("Należy wykonać pobranie raportu z terminala przed wykonaniem płatności");
                // Answered with a numeric 0; the partial-authorisation note is only logged and the
                // payment continues.
                case 2560:
                    request = new TlvElement();
                    request.encodeNumeric(new byte[0], 1, 0);
                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("", new TlvElement[]{request}));
                    connection.closeServerSession();
                    config.el2Config.log(Level.FINE, String.format("Transakcja z częściową autoryzacją kwoty płatności"));
                    break;
                // After the message is shown for three seconds and the request is acknowledged, a
                // GET_SETTLEMENT runs in place; when it returns, the caller's loop goes on waiting
                // for its own answer. runSettlement also assigns a new value to transactionId.
                case 3328:
                    listener.setMessage("Brak raportu za poprzedni dzień. Raport zostanie pobrany teraz.");
                    ByteUtils.sleep(3000);
                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("", new TlvElement[0]));
                    connection.closeServerSession();
                    this.runSettlement(connection, SettlementType.GET_SETTLEMENT);
                    break;
                // Only stores the packet's receipt fields in paymentData and acknowledges; nothing
                // is printed here.
                case 3584:
                    this.paymentData.fillFromResponse(packet);
                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("", new TlvElement[0]));
                    connection.closeServerSession();
                    break;
                // Asks for a password at OPERATOR authority. Ok or Yes sends the entered text as a
                // string element followed by a flag of 1; any other result, or a null dialog,
                // sends only a flag of 0.
                case 8192:
                    IVEExtInfo inf = listener.getExtInfo(EVEDialogType.OkCancel, "Podaj hasło", "Podaj hasło", EVEInputMode.Password, 8, 60, EVEAuthorityLevel.OPERATOR, null);
                    TlvElement tag2 = null;
                    tlvResponse = new TlvElement();
                    if (inf != null && (inf.getDialogResult() == EVEDialogResult.Ok || inf.getDialogResult() == EVEDialogResult.Yes)) {
                        tlvResponse.encodeNumeric(new byte[0], 1, 1);
                    } else {
                        tlvResponse.encodeNumeric(new byte[0], 1, 0);
                    }

                    if (inf != null && (inf.getDialogResult() == EVEDialogResult.Ok || inf.getDialogResult() == EVEDialogResult.Yes)) {
                        tag2 = new TlvElement();
                        tag2.encodeString(new byte[0], 8, inf.getResultText());
                    }

                    if (tag2 != null) {
                        connection.send(TerminalPort.PORT_5190, ResponseMessage.create("2001", new TlvElement[]{tag2, tlvResponse}));
                    } else {
                        connection.send(TerminalPort.PORT_5190, ResponseMessage.create("2001", new TlvElement[]{tlvResponse}));
                    }

                    connection.closeServerSession();
                    break;
                // Shows the text carried in tag 131124 for three seconds before acknowledging with
                // "2201".
                case 8704:
                    TlvElement elem = packet.getElement(131124);
                    String message = elem.getStringValue();
                    listener.setMessage(message);
                    ByteUtils.sleep(3000);
                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("2201", new TlvElement[0]));
                    connection.closeServerSession();
                    break;
                // Here the mapping is the reverse of the 768 case: yes is sent as 0 and no as 1.
                case 8960:
                    response = listener.getYesNo("");
                    request = new TlvElement();
                    if (response) {
                        request.encodeNumeric(new byte[0], 1, 0);
                    } else {
                        request.encodeNumeric(new byte[0], 1, 1);
                    }

                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("2301", new TlvElement[]{request}));
                    connection.closeServerSession();
                    break;
                // Pauses three seconds after updating the message before acknowledging with
                // "2701".
                case 9984:
                    listener.setMessage("");
                    ByteUtils.sleep(3000);
                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("2701", new TlvElement[0]));
                    connection.closeServerSession();
                    break;
                // Both reply elements carry the same value: 0 when the operator confirms the
                // printout, 1 when not.
                case 10240:
                    response = listener.getYesNo("Wydruk prawidłowy?");
                    tlvResponse = new TlvElement();
                    TlvElement tlvElement2 = new TlvElement();
                    if (response) {
                        tlvResponse.encodeNumeric(new byte[0], 1, 0);
                        tlvElement2.encodeNumeric(new byte[0], 1, 0);
                    } else {
                        tlvResponse.encodeNumeric(new byte[0], 1, 1);
                        tlvElement2.encodeNumeric(new byte[0], 1, 1);
                    }

                    connection.send(TerminalPort.PORT_5190, ResponseMessage.create("2801", new TlvElement[]{tlvResponse, tlvElement2}));
                    connection.closeServerSession();
                    break;
                // Unknown codes are only logged; no reply is sent and the server session is left
                // open.
                default:
                    config.el2Config.log(Level.WARNING, "" + packet.getCode());
            }

            // Restores the generic processing message after any request that arrived, including
            // unknown ones.
            listener.setMessage("Przetwarzanie...");
        }
    }

    private void runSettlement(ElavonTerminalConnection terminal, SettlementType settlementType) throws IOException, ECardPaymentException {
        // A local flag that shadows the field, so a settlement started from inside the payment
        // loop (case 3328) cannot clear the payment loop's own flag.
        boolean awaitingResponse = true;
        // Works on the shared connection field and additionally opens port 5191, where the
        // settlement answer arrives.
        this.connection.open(TerminalPort.PORT_5191);
        // The new id, 0 to 98, overwrites the field and is checked against tag 131072 of the
        // settlement answer.
        int trans = (new Random()).nextInt(99);
        this.transactionId = trans;
        // DO_SETTLEMENT starts a day-end close with sendNetworkManagement; GET_SETTLEMENT instead
        // sends sendConfirm with the id and 0.
        if (settlementType == SettlementType.DO_SETTLEMENT) {
            this.connection.sendNetworkManagement(trans);
        } else {
            this.connection.sendConfirm(trans, 0);
        }

        listener.setMessage("przetwarzanie...");
        // Filled by parseSettlementReport, then dated, saved and printed once the answer arrives.
        TCardPaymentDailyReportData reportData = new TCardPaymentDailyReportData();

        do {
            // Ten-second reads on 5191; as in the payment loop, terminal requests are served
            // first, and that handling can itself start another settlement.
            this.connection.setTimeout(TerminalPort.PORT_5191, 10000);
            this.processTerminalMessage(this.connection);

            ResponseMessage packet2;
            try {
                packet2 = this.connection.receive(TerminalPort.PORT_5191);
            } catch (Exception e) {
                this.pollTerminalStatus();
                if (this.connectionLost) {
                    throw new ECardPaymentException("Nastąpiło zerwanie połaczenia z terminalem.");
                }
                continue;
            }

            // Codes 2049 and 2305 are handled identically; any other code ends the settlement with
            // an invalid-packet error.
            switch(packet2.getCode()) {
                case 2049:
                    awaitingResponse = false;
                    TlvElement elem = packet2.getElement(131072);
                    int t1 = elem.getIntValue();
                    // Example: with trans 42 and a packet carrying 17 in tag 131072, the
                    // settlement fails with the wrong-operation error before anything is parsed,
                    // saved or printed.
                    if (t1 != trans) {
                        throw new ECardPaymentException("Terminal przysłał potwierdzenie złej operacji");
                    }

                    this.parseSettlementReport(packet2, settlementType, reportData);
                    reportData.setDate(ChangeSetFactory.now());

                    try {
                        // A failed XML save is only logged at SEVERE, so the report is still
                        // printed and the settlement still counts as successful.
                        reportData.saveXML(this.config.merchantKey);
                    } catch (Exception e) {
                        this.config.el2Config.log(Level.SEVERE, "Wystapił błąd podczas zapisu raportu zakmnięcia dnia: " + e.toString());
                    }

                    this.printDailyReport(reportData.getAsPrintableData());
                    break;
                case 2305:
                    awaitingResponse = false;
                    TlvElement t2 = packet2.getElement(131072);
                    int tt = t2.getIntValue();
                    if (tt != trans) {
                        throw new ECardPaymentException("Terminal przysłał potwierdzenie złej operacji");
                    }

                    this.parseSettlementReport(packet2, settlementType, reportData);
                    reportData.setDate(ChangeSetFactory.now());

                    try {
                        reportData.saveXML(this.config.merchantKey);
                    } catch (Exception e) {
                        this.config.el2Config.log(Level.SEVERE, "Wystapił błąd podczas zapisu raportu zakmnięcia dnia: " + e.toString());
                    }

                    this.printDailyReport(reportData.getAsPrintableData());
                    break;
                default:
                    awaitingResponse = false;
                    throw new ECardPaymentException("Niepoprawny pakiet: " + packet2.getCode());
            }
        } while(awaitingResponse);

    }

    /**
     * Called with finalResponse false while the terminal waits for a signature check (case 768)
     * and with true for the final answer (code 513). The false path prints the signature slip; the
     * true path checks the id and error code and prints the closing receipt.
     */
    private void processPaymentResponse(ResponseMessage resp, boolean finalResponse) throws ECardPaymentException {
        try {
            // The printer is freed before the signature slip; an error from freeing it is ignored
            // so the slip attempt still happens.
            if (this.config.printMode != ICardPaymentPrinter.PRINT_MODE.NONE && !finalResponse) {
                this.config.printer.freePrinter(false, false, "");
            }
        } catch (ECardPaymentPrinterException e) {
        }

        listener.setMessage("");
        // Receipt fields are taken from the packet before any print, so every print below uses
        // this packet's data.
        this.paymentData.fillFromResponse(resp);
        TlvElement tlvResponse;
        // A failed signature slip is reported to the terminal with the same "0301" reply and 0
        // value the 768 case sends for a rejected signature, and the payment is cancelled by the
        // exception.
        if (!finalResponse) {
            try {
                if (this.config.printMode != ICardPaymentPrinter.PRINT_MODE.NONE) {
                    TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, this.config.printer, this.paymentData.getPrintData(), false);
                }
            } catch (ECardPaymentPrinterException e) {
                tlvResponse = new TlvElement();
                tlvResponse.encodeNumeric(new byte[0], 1, 0);
                this.connection.send(TerminalPort.PORT_5190, ResponseMessage.create("0301", new TlvElement[]{tlvResponse}));
                throw new ECardPaymentException("Błąd wydruku potwierdzenia do podpisu - płatność anulowana");
            }
        } else {
            // A final answer for a different transaction id prints a DECLINE receipt and fails;
            // printer errors are ignored so the mismatch exception is always the one thrown.
            TlvElement transID = resp.getElement(131072);
            int t = transID.getIntValue();
            if (t != this.transactionId) {
                try {
                    this.config.printer.freePrinter(false, false, "");
                    TCardPaymentTools.print(this.config.printMode, ICardPaymentPrinter.PRINT_TYPE.DECLINE, this.config.printer, this.config.printContainer, this.paymentData.getPrintData(), this.listener);
                } catch (ECardPaymentPrinterException e) {
                }

                throw new ECardPaymentException("Terminal przysłał potwierdzenie złej płatności");
            }

            // The code in tag 131086 is turned into a name by the connection; a non-null name
            // means the payment was refused, which prints a DECLINE receipt and fails with that
            // name as the message.
            tlvResponse = resp.getElement(131086);
            String errorName = this.connection.errorMessage(tlvResponse.getIntValue());
            if (errorName != null) {
                try {
                    this.config.printer.freePrinter(false, false, "");
                    TCardPaymentTools.print(this.config.printMode, ICardPaymentPrinter.PRINT_TYPE.DECLINE, this.config.printer, this.config.printContainer, this.paymentData.getPrintData(), this.listener);
                } catch (ECardPaymentPrinterException e) {
                }

                throw new ECardPaymentException("" + errorName);
            }

            // Receipt printing after approval happens only when a print mode is set; cashback is
            // added to the receipt data before printing.
            if (this.config.printMode != ICardPaymentPrinter.PRINT_MODE.NONE) {
                try {
                    if (this.cashbackAmount != null) {
                        this.paymentData.applyCashback(this.cashbackAmount);
                    }

                    this.config.printer.freePrinter(false, true, "");
                    // A value of 4 in tag 131087 selects the NON_APPROVAL receipt; otherwise, or
                    // when the tag is absent, the receipt is a SIGNATURE print if the terminal
                    // asked for a signature and a PIN print if not.
                    TlvElement printerStatus = resp.getElement(131087);
                    if (printerStatus != null) {
                        if (printerStatus.getIntValue() == 4) {
                            TCardPaymentTools.print(this.config.printMode, ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, this.config.printer, this.config.printContainer, this.paymentData.getPrintData(), this.listener);
                        } else if (this.signatureRequired) {
                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, this.config.printer, this.paymentData.getPrintData(), true);
                        } else {
                            TCardPaymentTools.print(this.config.printMode, ICardPaymentPrinter.PRINT_TYPE.PIN, this.config.printer, this.config.printContainer, this.paymentData.getPrintData(), this.listener);
                        }
                    } else if (this.signatureRequired) {
                        TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, this.config.printer, this.paymentData.getPrintData(), true);
                    } else {
                        TCardPaymentTools.print(this.config.printMode, ICardPaymentPrinter.PRINT_TYPE.PIN, this.config.printer, this.config.printContainer, this.paymentData.getPrintData(), this.listener);
                    }
                } catch (ECardPaymentPrinterException e) {
                    // A print failure here is only shown to the operator; no exception is thrown,
                    // so the payment still ends as accepted.
                    this.listener.showErrorMessage("Transakcja zakończona pomyślnie! Nie udał się tylko wydruk potwierdzenia z powodu problemu z drukarką.", e);
                }
            }

        }
    }

    /**
     * Walks the top-level elements of a settlement answer by tag: most values are only logged to
     * fallbackConfig, the merchant and terminal ids go into reportData, and tag 131152 holds the
     * per-transaction list. Each tag has its own try/catch, so an element that cannot be read as
     * the expected type is skipped without stopping the rest.
     */
    private void parseSettlementReport(ResponseMessage packet, SettlementType settlementType, TCardPaymentDailyReportData reportData) {
        TCardPaymentDailyReportData.TDailyReportTransaction dailytransaction = new TCardPaymentDailyReportData.TDailyReportTransaction();
        this.config.fallbackConfig.log(Level.INFO, "---------------------------------------------------");
        if (settlementType == SettlementType.DO_SETTLEMENT) {
            this.config.fallbackConfig.log(Level.INFO, String.format("REPORT DO SETTLEMENT: %s", new Object[]{ChangeSetFactory.now().format("dd.MM.yyyy HH:mm:ss")}));
        } else {
            this.config.fallbackConfig.log(Level.INFO, String.format("REPORT GET SETTLEMENT: %s", new Object[]{ChangeSetFactory.now().format("dd.MM.yyyy HH:mm:ss")}));
        }

        this.config.fallbackConfig.log(Level.INFO, "---------------------------------------------------");
        TlvElement[] elements = packet.getElements();
        int elementCount = elements.length;

        for(int elementIndex = 0; elementIndex < elementCount; ++elementIndex) {
            TlvElement el = elements[elementIndex];
            switch(el.getTag()) {
                // The merchant id is stored as the decimal text of the element's integer value.
                case 65538:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Identifier of acquirer merchant: " + el.getIntValue());
                        reportData.setMID(Integer.toString(el.getIntValue()));
                    } catch (Exception e) {
                    }
                    break;
                case 65539:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Merchant Name: " + el.getStringValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65541:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Address 2 of merchant.: " + el.getStringValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65542:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Address 3 of merchant.: " + el.getStringValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65543:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Address 4 of merchant.: " + el.getStringValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65544:
                    try {
                        // The terminal id is stored the same way, as the decimal text of its
                        // integer value.
                        this.config.fallbackConfig.log(Level.INFO, "Terminal identifier (TID): " + el.getIntValue());
                        reportData.setTID(Integer.toString(el.getIntValue()));
                    } catch (Exception e) {
                    }
                    break;
                case 65545:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Acquirer Name: " + el.getRawValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65547:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Terminal country code: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65548:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Terminal currency code: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65549:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Terminal currency exponent: " + el.getByteValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65591:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Help Desk Phone Number: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65592:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Is Gratuity Enabled: " + el.getByteValue());
                    } catch (Exception e) {
                    }
                    break;
                case 65593:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Is Shift processing Enabled: " + el.getByteValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131109:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Batch Number: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131131:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Settlement Status: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131132:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Settlement date & time: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131133:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Contains the Host Settle Response: " + el.getStringValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131134:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Cash-backs total count: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131135:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Cash-backs total amount: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131136:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Debit transactions total count: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131137:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Debit transactions total amount: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131138:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Credit transactions total count: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131139:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Credit transactions total amount: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131140:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Sales Void transactions total count: " + el.getIntValue());
                    } catch (Exception e) {
                    }
                    break;
                case 131141:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Sales Void transactions total amount: " + el.getIntValue());
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case 131142:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Refunds Void transactions total count: " + el.getIntValue());
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case 131143:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Refunds Void transactions total amount: " + el.getIntValue());
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case 131144:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Gratuity total amount: " + el.getIntValue());
                        break;
                    } catch (Exception e) {
                        break;
                    }
                // Each list item is an array of elements that becomes one TDailyReportTransaction
                // added to reportData. Tags inside an item have their own try/catch; an exception
                // outside them, such as while reading an item, ends the whole list silently
                // through the outer catch.
                case 131152:
                    try {
                        if (el.isList()) {
                            int i = 0;

                            while(i < el.getItemCount()) {
                                // Each transaction starts with zero amounts, a masked card number
                                // and the current date; these stay in place when the matching tags
                                // are missing.
                                dailytransaction = new TCardPaymentDailyReportData.TDailyReportTransaction();
                                CashbackAmount transactionAmount = Amount.ZERO;
                                CashbackAmount transactionCashback = Amount.ZERO;
                                dailytransaction.setCardNumber("****************");
                                dailytransaction.setDate(ChangeSetFactory.now());
                                this.config.fallbackConfig.log(Level.INFO, "----------------------------");
                                this.config.fallbackConfig.log(Level.INFO, "    Transaction: " + (i + 1));
                                this.config.fallbackConfig.log(Level.INFO, "----------------------------");
                                TlvElement[] items = el.getItem(i);
                                int itemCount = items.length;

                                for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                                    TlvElement elo = items[itemIndex];
                                    switch(elo.getTag()) {
                                        case 131081:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Transaction Type: " + elo.getIntValue());
                                                // Type values map as 0 to SALE, 1 to REFUND and 2 to
                                                // SALE_CANCEL; any other value is stored as UNKNOWN.
                                                if (elo.getIntValue() == 0) {
                                                    dailytransaction.setType(TCardPaymentDailyReportData.TransactionType.SALE);
                                                } else if (elo.getIntValue() == 2) {
                                                    dailytransaction.setType(TCardPaymentDailyReportData.TransactionType.SALE_CANCEL);
                                                } else if (elo.getIntValue() == 1) {
                                                    dailytransaction.setType(TCardPaymentDailyReportData.TransactionType.REFUND);
                                                } else {
                                                    dailytransaction.setType(TCardPaymentDailyReportData.TransactionType.UNKNOWN);
                                                }
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131082:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Invoice number allocated by terminal application and printed on receipt: " + elo.getIntValue());
                                                dailytransaction.setTransactionNumber(Integer.toString(elo.getIntValue()));
                                                // Begin and end are both overwritten with each
                                                // invoice number, so after the loop both hold the
                                                // last transaction's number; for invoices 101, 102
                                                // and 103 both end up as 103.
                                                reportData.setReceiptBegin(Integer.toString(elo.getIntValue()));
                                                reportData.setReceiptEnd(Integer.toString(elo.getIntValue()));
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131087:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "POS Entry Mode: " + elo.getIntValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131088:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Transaction date & Transaction time: Date & time of the transaction: " + elo.getIntValue());

                                                try {
                                                    // If the date cannot be parsed, the failure is
                                                    // logged at SEVERE and the transaction keeps the
                                                    // current time set when the item was started.
                                                    dailytransaction.setDate(ChangeSetFactory.parse("", Integer.toString(elo.getIntValue())));
                                                } catch (Exception e) {
                                                    this.config.fallbackConfig.log(Level.SEVERE, "" + Integer.toString(elo.getIntValue()));
                                                }
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131089:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Name of card scheme: " + elo.getStringValue());
                                                dailytransaction.setCardName(elo.getStringValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131090:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Application/Card PAN: " + elo.getIntValue());
                                                // Replaces the masked default with the decimal text
                                                // of the element's integer value.
                                                dailytransaction.setCardNumber(Integer.toString(elo.getIntValue()));
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131093:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Transaction approval code as returned by Elavon in the response message: " + elo.getStringValue());
                                                dailytransaction.setAuthorizationCode(elo.getStringValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131095:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Transaction currency code.: " + elo.getIntValue());
                                                dailytransaction.setCurrencyName(ByteUtils.currencyName(elo.getIntValue()));
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131099:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Total Amount: " + elo.getIntValue());
                                                // The integer value is divided by Amount.CENT_FACTOR
                                                // with two decimal places to give the transaction
                                                // total.
                                                transactionAmount = Amount.valueOf(elo.getIntValue()).divide(Amount.CENT_FACTOR, 2);
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131100:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Additional Amount: same as request: " + elo.getIntValue());
                                                // The additional amount is converted the same way
                                                // and treated as the cashback part of the total.
                                                transactionCashback = Amount.valueOf(elo.getIntValue()).divide(Amount.CENT_FACTOR, 2);
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131114:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Is a DCC transaction?: " + elo.getByteValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131115:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Cardholder currency amount: " + elo.getIntValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131116:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Conversion rate: " + elo.getIntValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131117:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Exponent of applied rate: " + elo.getByteValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131149:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Card type: " + elo.getRawValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131153:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Voided Transaction Type: " + elo.getIntValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131154:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Host AVS response as a result of an AVS request: " + elo.getStringValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131155:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Transaction Shift Number: " + elo.getIntValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131156:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Bank type: " + elo.getByteValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131157:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "DCC transaction accepted?: " + elo.getByteValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131158:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "" + elo.getIntValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131159:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Is a DCC eligible transaction?: " + elo.getByteValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 131170:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Card name: " + elo.getStringValue());
                                                dailytransaction.setCardName(elo.getStringValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 196613:
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "DCC Transaction currency code: " + elo.getIntValue());
                                            } catch (Exception e) {
                                            }
                                            break;
                                        default:
                                            // Tags not listed above are logged with their tag
                                            // number and string value and otherwise ignored.
                                            try {
                                                this.config.fallbackConfig.log(Level.INFO, "Unknown(" + elo.getTag() + "): " + elo.getStringValue());
                                            } catch (Exception e) {
                                            }
                                    }
                                }

                                this.config.fallbackConfig.log(Level.INFO, "----------------------------");
                                // The stored amount excludes cashback: a total of 150.00 with
                                // 50.00 additional gives an amount of 100.00 and a cashback of
                                // 50.00.
                                dailytransaction.setAmount(transactionAmount.subtract(transactionCashback));
                                dailytransaction.setCashback(transactionCashback);
                                reportData.addTransaction(dailytransaction);
                                ++i;
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 131160:
                    try {
                        this.config.fallbackConfig.log(Level.INFO, "Summary or Detailed settlement report: " + el.getByteValue());
                    } catch (Exception e) {
                    }
            }
        }

    }

    // Retries the readiness check until it succeeds or the retry time runs out.
    private void connectWithRetry() throws IOException, ECardPaymentException {
        // At least one attempt is always made, and attempts follow one another without a pause;
        // once ten seconds have passed since the first, the exception from the latest attempt is
        // rethrown to runPayment.
        long retryTimeoutMs = 10000L;
        long start = System.currentTimeMillis();

        while(true) {
            try {
                this.connection.checkReady(true);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() - start >= retryTimeoutMs) {
                    throw e;
                }
            }
        }
    }

    // Reads the terminal status at most every 5 seconds and shows it to the operator.
    private void pollTerminalStatus() {
        // Stays null when the read is skipped or both reads fail, and in those cases no message is
        // shown.
        TlvElement response = null;

        try {
            // lastStatusTime is updated before the read, so a failing read also counts as an
            // attempt; a call three seconds after the last attempt returns at once without
            // reading.
            if (System.currentTimeMillis() - this.lastStatusTime >= 5000L) {
                this.lastStatusTime = System.currentTimeMillis();
                response = this.connection.readStatus();
            }
        } catch (Exception e) {
            // After a failed read the method sleeps five seconds and tries once more, whatever the
            // interval; a second failure sets connectionLost, which makes the calling receive loop
            // abort the operation.
            this.config.el2Config.log(Level.WARNING, "<- Błąd odczytu statusu:" + e.toString());
            ByteUtils.sleep(5000);

            try {
                response = this.connection.readStatus();
            } catch (Exception e1) {
                this.config.el2Config.log(Level.WARNING, "<- Błąd ponownego odczytu statusu:" + e1.toString());
                this.connectionLost = true;
            }
        }

        if (response != null) {
            String stmessage = "";
            String message = "";
            // Status byte values 0 to 33 map to Polish progress texts, several of them empty; any
            // other value falls back to the generic processing text.
            switch(response.getByteValue()) {
                case 0:
                    message = "";
                    break;
                case 1:
                    message = "";
                    break;
                case 2:
                    message = "zajęty";
                    break;
                case 3:
                    message = "";
                    break;
                case 4:
                    message = "wprowadzanie pinu...";
                    break;
                case 5:
                    message = "wprowadzanie pinu 2 próba...";
                    break;
                case 6:
                    message = "wprowadzanie pinu 3 próba...";
                    break;
                case 7:
                    message = "wprowadzanie pinu zakończone niepowodzeniem";
                    break;
                case 8:
                    message = "wprowadzanie napiwku...";
                    break;
                case 9:
                    message = "autoryzacja...";
                    break;
                case 10:
                    message = "";
                    break;
                case 11:
                    message = "anulowano";
                    break;
                case 12:
                    message = "potwierdzanie kwoty...";
                    break;
                case 13:
                    message = "wysyłanie...";
                    break;
                case 14:
                    message = "odbieranie...";
                    break;
                case 15:
                    message = "nieokreślone dane...";
                    break;
                case 16:
                    message = "przetwarzanie...";
                    break;
                case 17:
                    message = "usuwanie karty...";
                    break;
                case 18:
                    message = "drukowanie kopi...";
                    break;
                case 19:
                    message = "";
                    break;
                case 20:
                    message = "brak papieru...";
                    break;
                case 21:
                    message = "";
                    break;
                case 22:
                    message = "podawanie numeru telefonu...";
                    break;
                case 23:
                    message = "podawanie kodu promocyjnego...";
                    break;
                case 24:
                    message = "";
                    break;
                case 25:
                    message = "nagroda";
                    break;
                case 26:
                    message = "istniejące konto";
                    break;
                case 27:
                    message = "niepoprawne konto";
                    break;
                case 28:
                    message = "";
                    break;
                case 29:
                    message = "dodawanie płatności kartą";
                    break;
                case 30:
                    message = "podawanie kwoty cashback...";
                    break;
                case 31:
                    message = "podawanie kodu...";
                    break;
                case 32:
                    message = "";
                    break;
                case 33:
                    message = "";
                    break;
                default:
                    message = "przetwarzanie...";
            }

            // The text is always shown with the "Status: " prefix, even when the mapped message is
            // empty.
            this.listener.setMessage("Status: " + message);
        }

    }

    /**
     * Frees the printer and prints the daily report; this method does not check config.printMode,
     * and printer errors are only logged, so a failed print does not fail the settlement.
     */
    private void printDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData printData) {
        try {
            this.config.printer.freePrinter(false, false, "");
            this.config.printer.printCardPaymentDailyReport(printData, REPORT_MODE.UNKNOWN);
        } catch (ECardPaymentPrinterException e) {
            this.config.el2Config.log(Level.SEVERE, "" + e.toString());
        }

    }

    @Override
    public boolean isLastTransactionAvailable() {
        // Delegates the answer entirely to the service configuration; no state of this transaction
        // is involved.
        return this.config.isLastTransactionAvailable();
    }
}
