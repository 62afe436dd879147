/*
 * Connects to a remote host over two TCP sockets, reading on port 5051 and writing on port 5050.
 * It exchanges frames that each hold a 4-byte length prefix and an XML message, and turns each
 * incoming message into a call on the TransactionEngine, answering with result messages and
 * Totals. Incoming frames are read by receiveMessage and routed by dispatchMessage to one handle
 * method per message type. receiveMessage is polled either through processIncoming or inside the
 * blocking wait loops of the public screen and prompt methods, which keep DataNeededReply messages
 * for themselves and dispatch everything else. Any send or receive I/O failure calls reconnect,
 * which tears down both sockets and the background receiver and heartbeat threads and loops until
 * connected again. The cancelled flag ties the cancelable message screen to processIncoming.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

import org.xml.sax.SAXException;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * Instances are created only through the package-private constructor, which does not return until
 * both sockets are open. ReceiverTask and HeartbeatTask are each handed this instance. The public
 * screen and prompt methods run their wait loops on the caller's own thread, so message handlers
 * can run on that thread while a prompt is pending.
 */
public class PosNcrClient
{
    /**
     * Every sent message and every parsed incoming message is logged through it at INFO.
     * Connection, framing and parse failures are logged at SEVERE.
     */
    final AppLogger log;

    /**
     * Opened first, to port 5051. The handshake goes out on it and every incoming frame is read
     * from it. It is null between a reconnect teardown and the next successful open.
     */
    private Socket receiveSocket = null;

    /**
     * Opened second, to port 5050, and written only by sendMessage. reconnect loops until it is
     * non-null, so a non-null value means the last connect got all the way through.
     */
    private Socket sendSocket    = null;

    /**
     * Every incoming request becomes a call on it. The totals, versions and transaction ids placed
     * in replies are read back from it when each reply is built.
     */
    private final TransactionEngine handler;

    /**
     * Host name or address used for both sockets. It is fixed for the life of the client and
     * reused by every reconnect.
     */
    private String                host                = null;

    /**
     * Zero or less means connect never creates a heartbeat task and reconnect skips stopping one.
     */
    int                           heartbeatInterval    = 0;

    /**
     * Sent only in the InitializationComplete reply. Sign-on and sign-off replies echo the lane
     * number from the incoming request instead.
     */
    String                        laneNumber           = null;

    /**
     * Set true only by a DataNeededReply whose Data.1 is Cancel, and cleared only by
     * showCancelableMessage. processIncoming returns it, so a caller can poll for the cancel
     * button being pressed.
     */
    boolean                       cancelled            = false;

    /**
     * Multiplier applied to an item weight to build the Weight field of ItemSold. For example,
     * 1000 turns a weight of 0.25 into 250.
     */
    int                           scaleWeightDivider;

    /**
     * Replaced on every successful connect. reconnect asks the old task to shut down and waits at
     * most 1 second for this thread before a new one is started.
     */
    Thread                        receiverThread       = null;

    /**
     * The wait loops call suspendReading on it before polling for a DataNeededReply and
     * resumeReading once they stop.
     */
    ReceiverTask                  receiver             = null;

    /**
     * Created only when heartbeatInterval is above zero, and replaced on each connect.
     */
    Thread                        heartbeatThread      = null;

    /**
     * Stopped through shutdown by reconnect before each new connect, and only while
     * heartbeatInterval is above zero.
     */
    HeartbeatTask                 heartbeat            = null;

    /**
     * Set once in the constructor and not changed by any method here.
     */
    Date                          createdAt            = null;

    /**
     * Starts at construction time and is refreshed only when a Heartbeat arrives with a Response
     * other than 0.
     */
    Date                          lastHeartbeatTime    = null;

    /**
     * Changed only by Language messages. It starts as POLISH whatever cashier language the
     * constructor picked.
     */
    Language                      customerLanguage     = Language.POLISH;

    /**
     * Cashier language, fixed by the constructor from its language code.
     */
    Language                      language             = Language.POLISH;

    /**
     * When true, every DataNeeded screen except the idle screen carries HideHelp 1.
     */
    boolean                       helpHidden;

    /**
     * Stores the settings, picks the cashier language and then blocks in reconnect until both
     * sockets are open, retrying every 5 seconds without limit. languageCode must not be null,
     * because equals is called on it.
     */
    PosNcrClient(final AppLogger log, final TransactionEngine handler, final String host, final int heartbeatInterval,
            final String laneNumber, final int scaleWeightDivider, final String languageCode, final boolean helpHidden)
    {
        this.log = log;
        this.handler = handler;
        this.host = host;
        this.heartbeatInterval = heartbeatInterval;
        this.laneNumber = laneNumber;
        this.scaleWeightDivider = scaleWeightDivider;
        this.createdAt = new Date();
        this.lastHeartbeatTime = new Date();
        // Code 0415 and any code not listed here both give POLISH. Only 0409 gives ENGLISH.
        if (languageCode.equals("0415"))
        {
            this.language = Language.POLISH;
        }
        else if (languageCode.equals("0409"))
        {
            this.language = Language.ENGLISH;
        }
        else
        {
            this.language = Language.POLISH;
        }
        this.helpHidden = helpHidden;
        // connect reads host, heartbeatInterval and the logger, so this call has to stay after
        // every assignment above.
        this.reconnect();
    }

    /**
     * Opens the receive side first and sends the handshake on it, then opens the send side and
     * starts the background threads. Only the socket opens and the handshake write can throw, and
     * the send socket is the last of them. So sendSocket is non-null exactly when everything
     * succeeded, which is the condition reconnect loops on.
     */
    private void connect()
    {
        try
        {
            this.log.log(Level.INFO, "POSNCR initialize");
            this.receiveSocket = new Socket(this.host, 5051);
            // The handshake goes out on the receive socket before the send socket exists. A
            // failure here leaves sendSocket null, and reconnect closes the half-open receive
            // socket on its next pass.
            this.sendHandshake();
            this.sendSocket = new Socket(this.host, 5050);
            this.receiver = new ReceiverTask(this);
            (this.receiverThread = new Thread(this.receiver, "TPosNcrEngineSocketTread")).start();
            // With heartbeatInterval zero or less, only the receiver thread runs.
            if (this.heartbeatInterval > 0)
            {
                this.heartbeat = new HeartbeatTask(this);
                (this.heartbeatThread = new Thread(this.heartbeat,
                        "TPosNcrEngineHeartBeatTread")).start();
            }
        }
        catch (IOException ex)
        {
            // Any failure waits 5 seconds and returns, and reconnect then tries again, so it
            // retries until both sockets open.
            this.log.log(Level.SEVERE, "Nie mo\u017cna nawi\u0105za\u0107 po\u0142acznia z serwerem " + ex.toString());
            ByteUtils.sleep(5000);
        }
    }

    /**
     * Closes and drops both sockets, stops the receiver and heartbeat tasks, and waits up to 1
     * second for each thread before connecting again, over again until both sockets open.
     * Interrupts during those waits are ignored.
     */
    private void reconnect()
    {
        // The first pass runs from the constructor, when every socket, task and thread field is
        // still null, so each teardown step is guarded by a null check.
        do
        {
            try
            {
                if (this.receiveSocket != null)
                {
                    // A failure while closing either socket is swallowed. Both fields are cleared
                    // below anyway, so the next connect always opens new sockets.
                    this.receiveSocket.close();
                }
                if (this.sendSocket != null)
                {
                    this.sendSocket.close();
                }
            }
            catch (IOException ex3)
            {
            }
            this.receiveSocket = null;
            this.sendSocket = null;
            if (this.receiver != null)
            {
                // The old receiver is told to stop before connect starts a new one. The join below
                // is bounded, so a task that takes longer than 1 second is not waited for.
                this.receiver.shutdown();
            }
            try
            {
                if (this.receiverThread != null)
                {
                    this.receiverThread.join(1000L);
                }
            }
            catch (InterruptedException ex2)
            {
            }
            // Heartbeat teardown is skipped entirely when heartbeatInterval is zero or less,
            // matching connect, which never starts a heartbeat then.
            if (this.heartbeatInterval > 0)
            {
                if (this.heartbeat != null)
                {
                    this.heartbeat.shutdown();
                }
                try
                {
                    if (this.heartbeatThread != null)
                    {
                        this.heartbeatThread.join(1000L);
                    }
                }
                catch (InterruptedException ex)
                {
                }
            }
            // connect pauses 5 seconds before returning after a failure, so each failed pass of
            // this loop takes at least that long.
            this.connect();
        }
        while (this.sendSocket == null);
    }

    /**
     * Runs the handler for one incoming message on the calling thread. That thread is
     * processIncoming's caller or a prompt method's wait loop, so sales, tenders and heartbeats
     * keep being answered while a screen waits. Most handlers send one or more replies through
     * sendMessage before returning.
     */
    private void dispatchMessage(final Message message)
    {
        switch (message.getType())
        {
        case ChangeItemPrice:
        {
            this.handleItemPriceChange(message);
            break;
        }
        case ChangeItemQuantity:
        {
            this.handleItemQuantityChange(message);
            break;
        }
        case Command:
        {
            this.handleCommand(message);
            break;
        }
        case Balance:
        {
            this.handleBalance(message);
            break;
        }
        case DataNeededReply:
        {
            this.handleDataNeededReply(message);
            break;
        }
        case EnterTenderMode:
        {
            this.handleEnterTenderMode(message);
            break;
        }
        case ExitTenderMode:
        {
            this.handleExitTenderMode(message);
            break;
        }
        case Heartbeat:
        {
            this.handleHeartbeat(message);
            break;
        }
        case Initialize:
        {
            this.handleInitialize(message);
            break;
        }
        case RequestTransaction:
        {
            this.handleRequestTransaction(message);
            break;
        }
        case Item:
        {
            this.handleItem(message);
            break;
        }
        case Language:
        {
            this.handleLanguage(message);
            break;
        }
        case Loan:
        {
            this.handleLoan(message);
            break;
        }
        case Pickup:
        {
            this.handlePickup(message);
            break;
        }
        case RequestPosState:
        {
            this.handleRequestPosState(message);
            break;
        }
        case PrintReport:
        {
            this.handlePrintReport(message);
            break;
        }
        case SignOn:
        {
            this.handleSignOn(message);
            break;
        }
        case SignOff:
        {
            this.handleSignOff(message);
            break;
        }
        case ShuttingDown:
        {
            this.handleShuttingDown(message);
            break;
        }
        case SuspendTransaction:
        {
            this.handleSuspendTransaction(message);
            break;
        }
        case Tender:
        {
            this.handleTender(message);
            break;
        }
        case ValidateUserId:
        {
            this.handleValidateUserId(message);
            break;
        }
        case VoidItem:
        {
            this.handleVoidItem(message);
            break;
        }
        case VoidTransaction:
        {
            this.handleVoidTransaction(message);
            break;
        }
        // DiscountApplied is accepted with no reply and no engine call, so it does not reach the
        // unrecognized-message log below.
        case DiscountApplied:
        {
            break;
        }
        default:
        {
            // Any other type is logged with its full text and otherwise ignored. No error reply is
            // sent.
            this.log.log(Level.SEVERE, "Nierozpoznana wiadomo\u015b\u0107:\n" + message.toLogString());
            break;
        }
        }
    }

    /**
     * Replies with ItemPriceChanged, echoing UPC, item number and new price, plus the engine's
     * message. Totals always follows. A null engine message marks success, and only then is the
     * engine recalculated before the totals are read. On failure the totals are read without a
     * recalculation.
     */
    private void handleItemPriceChange(final Message message)
    {
        final ItemResult result = this.handler.changeItemPrice(message.getValue("ItemNumber"), message.getValue("NewPrice"));
        Message reply = new Message();
        reply.setType(OutgoingType.ItemPriceChanged);
        reply.addField("UPC", "string", message.getValue("UPC"));
        reply.addField("ItemNumber", "int", message.getValue("ItemNumber"));
        reply.addField("NewPrice", "int", message.getValue("NewPrice"));
        reply.addField("Message.1", "string", result.getMessage());
        this.sendMessage(reply);
        if (result.getMessage() == null)
        {
            this.handler.recalculate();
        }
        reply = new Message();
        reply.setType(OutgoingType.Totals);
        reply.setTotals(this.handler.getTotals());
        this.sendMessage(reply);
    }

    /**
     * Same reply pattern as handleItemPriceChange, with Quantity in place of NewPrice. recalculate
     * runs only when the engine returned no message.
     */
    private void handleItemQuantityChange(final Message message)
    {
        final ItemResult result = this.handler.changeItemQuantity(message.getValue("ItemNumber"), message.getValue("Quantity"));
        Message reply = new Message();
        reply.setType(OutgoingType.ItemQuantityChanged);
        reply.addField("UPC", "string", message.getValue("UPC"));
        reply.addField("ItemNumber", "int", message.getValue("ItemNumber"));
        reply.addField("Quantity", "int", message.getValue("Quantity"));
        reply.addField("Message.1", "string", result.getMessage());
        this.sendMessage(reply);
        if (result.getMessage() == null)
        {
            this.handler.recalculate();
        }
        reply = new Message();
        reply.setType(OutgoingType.Totals);
        reply.setTotals(this.handler.getTotals());
        this.sendMessage(reply);
    }

    /**
     * Passes Command.1 to the engine first. Only the PreTenderState command gets a reply: an Event
     * of type 4000 sent after the engine call returns. Command.1 must be present, since equals is
     * called on the returned value.
     */
    private void handleCommand(final Message message)
    {
        this.handler.executeCommand(message.getValue("Command.1"));
        if (message.getValue("Command.1").equals("PreTenderState"))
        {
            final Message reply = new Message();
            reply.setType(OutgoingType.Event);
            reply.addField("Type", "int", "4000");
            reply.addField("Data.1", "string", "PreTenderStateComplete");
            this.sendMessage(reply);
        }
    }

    /**
     * Echoes the requested Amount back in a Balance message without consulting the engine.
     */
    private void handleBalance(final Message message)
    {
        final Message reply = new Message();
        reply.setType(OutgoingType.Balance);
        reply.addField("Amount", "int", message.getValue("Amount"));
        this.sendMessage(reply);
    }

    /**
     * Reached only through processIncoming, because the wait loops keep DataNeededReply messages
     * for themselves and never dispatch them. It records a Cancel press for processIncoming to
     * return. Any other Data.1 value leaves the flag as it is.
     */
    private void handleDataNeededReply(final Message message)
    {
        if (message.getValue("Data.1") != null && message.getValue("Data.1").equals("Cancel"))
        {
            this.cancelled = true;
        }
    }

    /**
     * The engine's result string is sent unchanged as Message.1, next to the echoed Amount.
     */
    private void handleLoan(final Message message)
    {
        final String result = this.handler.loan(message.getValue("Amount"));
        final Message reply = new Message();
        reply.setType(OutgoingType.Loan);
        reply.addField("Amount", "int", message.getValue("Amount"));
        reply.addField("Message.1", "string", result);
        this.sendMessage(reply);
    }

    /**
     * Same shape as handleLoan, with the engine's pickup call and a Pickup reply.
     */
    private void handlePickup(final Message message)
    {
        final String result = this.handler.pickup(message.getValue("Amount"));
        final Message reply = new Message();
        reply.setType(OutgoingType.Pickup);
        reply.addField("Amount", "int", message.getValue("Amount"));
        reply.addField("Message.1", "string", result);
        this.sendMessage(reply);
    }

    /**
     * Answers with this client's lane number, the engine version and a fixed HeartbeatTimeout of
     * 30000. That value does not depend on heartbeatInterval.
     */
    private void handleInitialize(final Message message)
    {
        final Message reply = new Message();
        reply.setType(OutgoingType.InitializationComplete);
        reply.addField("LaneNumber", "string", this.laneNumber);
        reply.addField("Version", "string", this.handler.getVersion());
        reply.addField("HeartbeatTimeout", "int", "30000");
        this.sendMessage(reply);
    }

    /**
     * Always reports the state inactive; the engine is not asked.
     */
    private void handleRequestPosState(final Message message)
    {
        final Message reply = new Message();
        reply.setType(OutgoingType.PosState);
        reply.addField("State", "string", "inactive");
        this.sendMessage(reply);
    }

    private void handlePrintReport(final Message message)
    {
        if (message.getValue("Type").equals("fiscal"))
        {
        }
    }

    /**
     * Credentials go to the engine. The reply echoes the LaneNumber from the request, not
     * this.laneNumber, and carries the engine result as Message.1.
     */
    private void handleSignOn(final Message message)
    {
        final String result = this.handler.signOn(message.getValue("UserId"), message.getValue("Password"));
        final Message reply = new Message();
        reply.setType(OutgoingType.SignOn);
        reply.addField("LaneNumber", "string", message.getValue("LaneNumber"));
        reply.addField("Message.1", "string", result);
        this.sendMessage(reply);
    }

    /**
     * The engine signs off with no arguments. The reply is built like the sign-on reply.
     */
    private void handleSignOff(final Message message)
    {
        final String result = this.handler.signOff();
        final Message reply = new Message();
        reply.setType(OutgoingType.SignOff);
        reply.addField("LaneNumber", "string", message.getValue("LaneNumber"));
        reply.addField("Message.1", "string", result);
        this.sendMessage(reply);
    }

    /**
     * Only tells the engine to shut down. No reply is sent, and the sockets and threads stay as
     * they are.
     */
    private void handleShuttingDown(final Message message)
    {
        this.handler.shutdown();
    }

    /**
     * Maps CustomerLanguage codes 0415, 0407, 0410 and 040C to POLISH, GERMAN, ITALIAN and FRENCH.
     * Any other code, 0409 included, gives ENGLISH, whereas the constructor falls back to POLISH.
     * The field must be present, because equals is called on it.
     */
    private void handleLanguage(final Message message)
    {
        if (message.getValue("CustomerLanguage").equals("0415"))
        {
            this.customerLanguage = Language.POLISH;
        }
        else if (message.getValue("CustomerLanguage").equals("0407"))
        {
            this.customerLanguage = Language.GERMAN;
        }
        else if (message.getValue("CustomerLanguage").equals("0410"))
        {
            this.customerLanguage = Language.ITALIAN;
        }
        else if (message.getValue("CustomerLanguage").equals("040C"))
        {
            this.customerLanguage = Language.FRENCH;
        }
        else
        {
            this.customerLanguage = Language.ENGLISH;
        }
    }

    /**
     * The engine returns the authentication level as a string. It is sent as AuthenticationLevel
     * next to the echoed UserId.
     */
    private void handleValidateUserId(final Message message)
    {
        final String level = this.handler.validateUserId(message.getValue("UserId"), message.getValue("Password"));
        final Message reply = new Message();
        reply.setType(OutgoingType.ValidateUserId);
        reply.addField("UserId", "string", message.getValue("UserId"));
        reply.addField("AuthenticationLevel", "int", level);
        this.sendMessage(reply);
    }

    /**
     * Response 0 is a request from the host and is answered with a UTC Time stamp and Response 1.
     * Any other value is treated as an answer and only refreshes lastHeartbeatTime. Response must
     * be present, since equals is called on it.
     */
    private void handleHeartbeat(final Message message)
    {
        if (message.getValue("Response").equals("0"))
        {
            final Message reply = new Message();
            reply.setType(OutgoingType.Heartbeat);
            reply.addField("Time", "string", this.timestamp());
            reply.addField("Response", "int", "1");
            this.sendMessage(reply);
        }
        else
        {
            this.lastHeartbeatTime = new Date();
        }
    }

    /**
     * Sends TransactionVoided with the engine's message and then EndTransaction, both carrying the
     * request's Id, whatever the engine returned. It passes false to voidTransaction, while the
     * voided-tender path passes true.
     */
    private void handleVoidTransaction(final Message message)
    {
        final String result = this.handler.voidTransaction(false);
        Message reply = new Message();
        reply.setType(OutgoingType.TransactionVoided);
        reply.addField("Id", "string", message.getValue("Id"));
        reply.addField("Message.1", "string", result);
        this.sendMessage(reply);
        reply = new Message();
        reply.setType(OutgoingType.EndTransaction);
        reply.addField("Id", "string", message.getValue("Id"));
        this.sendMessage(reply);
    }

    /**
     * Walks the engine's results in order. A started transaction produces StartTransaction. A
     * voided one produces TransactionVoided and EndTransaction and ends the walk. Every other
     * result is skipped. Ids are read from the engine as each message is built, not taken from the
     * result.
     */
    private void handleRequestTransaction(final Message message)
    {
        for (final ItemResult next : this.handler.requestTransaction(message))
        {
            if (!next.isTransactionVoided())
            {
                if (!next.isTransactionStarted())
                {
                    continue;
                }
                final Message start = new Message();
                start.setType(OutgoingType.StartTransaction);
                start.addField("Type", "string", "normal");
                start.addField("Id", "string", Integer.toString(this.handler.getTransactionId()));
                this.sendMessage(start);
            }
            else
            {
                final Message voided = new Message();
                voided.setType(OutgoingType.TransactionVoided);
                voided.addField("Id", "string", Integer.toString(this.handler.getTransactionId()));
                this.sendMessage(voided);
                final Message end = new Message();
                end.setType(OutgoingType.EndTransaction);
                end.addField("Id", "string", Integer.toString(this.handler.getTransactionId()));
                this.sendMessage(end);
                break;
            }
        }
    }

    /**
     * Turns each result from the engine into replies. Results that start or void a transaction,
     * are not found, are inactive, or are a product still needing price, quantity or weight do not
     * get the trailing Totals message. Every other result gets Totals, including an item type this
     * switch does not list. A null or empty list sends nothing at all.
     */
    private void handleItem(final Message message)
    {
        final List<ItemResult> items = this.handler.addItem(message);
        if (items == null)
        {
            return;
        }
        if (items.size() == 0)
        {
            return;
        }
        for (final ItemResult next : items)
        {
            if (!next.isTransactionVoided())
            {
                if (next.isTransactionStarted())
                {
                    final Message start = new Message();
                    start.setType(OutgoingType.StartTransaction);
                    start.addField("Type", "string", "normal");
                    start.addField("Id", "string", Integer.toString(this.handler.getTransactionId()));
                    this.sendMessage(start);
                    continue;
                }
                // NotFound is checked before Inactive, so a result flagged as both reports only
                // NotFound.
                if (next.isNotFound())
                {
                    final Message notFound = new Message();
                    notFound.setType(OutgoingType.ItemException);
                    notFound.addField("UPC", "string", next.upc);
                    notFound.addField("NotFound", "int", "1");
                    this.sendMessage(notFound);
                    continue;
                }
                // An inactive item's message goes to the customer display, with reason code 1.
                if (next.isInactive())
                {
                    final Message inactive = new Message();
                    inactive.setType(OutgoingType.ItemException);
                    inactive.addField("UPC", "string", next.upc);
                    inactive.addField("Inactive", "int", "1");
                    inactive.addField("InactiveReasonCode", "string", "1");
                    inactive.addField("Message.1", "string", next.getMessage());
                    inactive.addField("Destination.1", "string", "customer");
                    this.sendMessage(inactive);
                    continue;
                }
                switch (next.getItemType())
                {
                case Product:
                {
                    // All required flags go into one ItemException and no ItemSold follows. For
                    // example, price and weight both required gives PriceRequired 1 and
                    // WeightRequired 1 in the same message.
                    if (next.isPriceRequired() || next.isQuantityRequired() || next.isWeightRequired())
                    {
                        final Message required = new Message();
                        required.setType(OutgoingType.ItemException);
                        required.addField("UPC", "string", next.upc);
                        if (next.isPriceRequired())
                        {
                            required.addField("PriceRequired", "int", "1");
                        }
                        if (next.isQuantityRequired())
                        {
                            required.addField("QuantityRequired", "int", "1");
                        }
                        if (next.isWeightRequired())
                        {
                            required.addField("WeightRequired", "int", "1");
                        }
                        this.sendMessage(required);
                        continue;
                    }
                    final Message sold = new Message();
                    sold.setType(OutgoingType.ItemSold);
                    sold.addField("UPC", "string", next.upc);
                    sold.addField("Description", "string", next.description);
                    sold.addField("ItemNumber", "int", next.getItemNumber());
                    sold.addField("Price", "int", next.price.format("0"));
                    // Quantity is left out when it is zero, so a weighed item with quantity 0
                    // carries only the weight fields.
                    if (!next.quantity.isZero())
                    {
                        sold.addField("Quantity", "int", next.quantity.format("0"));
                    }
                    if (!next.weight.isZero())
                    {
                        // ExtendedPrice is weight times price, rounded to the nearest integer
                        // through a double. For example, weight 0.455 and price 1299 give 591.045,
                        // sent as 591.
                        sold.addField("ExtendedPrice", "int",
                                Integer.toString((int) Math.round(next.weight.multiply(next.price).doubleValue())));
                        // The Weight field is the item weight multiplied by scaleWeightDivider.
                        sold.addField("Weight", "int", next.weight.multiply(Amount.valueOf(this.scaleWeightDivider)).format("0"));
                        // TareCode is copied from the incoming Item message, not from the result.
                        sold.addField("TareCode", "int", message.getValue("TareCode"));
                    }
                    if (next.getAge() > 0)
                    {
                        sold.addField("Age", "int", Integer.toString(next.getAge()));
                    }
                    if (next.isVisualVerifyRequired())
                    {
                        sold.addField("VisualVerifyRequired", "int", "1");
                    }
                    this.sendMessage(sold);
                    // A linked item is sold as a second ItemSold whose LinkedItem points back at
                    // the parent's UPC. It uses the parent's quantity, and it has no weight
                    // fields.
                    if (next.getLinkedItem() != null)
                    {
                        final Message linked = new Message();
                        linked.setType(OutgoingType.ItemSold);
                        linked.addField("UPC", "string", next.getLinkedItem().getUpc());
                        linked.addField("LinkedItem", "string", next.upc);
                        linked.addField("Description", "string", next.getLinkedItem().description);
                        linked.addField("ItemNumber", "int", next.getLinkedItem().getItemNumber());
                        linked.addField("Price", "int", next.getLinkedItem().price.format("0"));
                        if (!next.quantity.isZero())
                        {
                            linked.addField("Quantity", "int", next.quantity.format("0"));
                        }
                        this.sendMessage(linked);
                    }
                    break;
                }
                // Coupons always carry item number 999. A message from the engine is routed to the
                // customer display. The engine is recalculated before the Totals below are read.
                case Coupon:
                {
                    final Message coupon = new Message();
                    coupon.setType(OutgoingType.Coupon);
                    coupon.addField("UPC", "string", next.upc);
                    coupon.addField("Description", "string", next.getCouponDescription());
                    coupon.addField("ItemNumber", "int", "999");
                    coupon.addField("Amount", "int", next.getCouponAmount());
                    if (next.getMessage() != null)
                    {
                        coupon.addField("Message.1", "string", next.getMessage());
                        coupon.addField("Destination.1", "string", "customer");
                    }
                    this.sendMessage(coupon);
                    this.handler.recalculate();
                    break;
                }
                // Status is 1 when the engine returned no message, and 0 together with that
                // message otherwise.
                case CustomerCard:
                {
                    final Message card = new Message();
                    card.setType(OutgoingType.LoyaltyCard);
                    card.addField("AccountNumber", "string", next.getAccountNumber());
                    card.addField("CardType", "string", "loyalty");
                    if (next.getMessage() == null)
                    {
                        card.addField("Status", "int", "1");
                    }
                    else
                    {
                        card.addField("Status", "int", "0");
                        card.addField("Message.1", "string", next.getMessage());
                    }
                    this.sendMessage(card);
                    // A pending void UPC held by the engine is reported as ItemVoided with number
                    // 999 and then cleared, so each pending void is sent once.
                    if (this.handler.getPendingVoidUpc() != null)
                    {
                        final Message voidedItem = new Message();
                        voidedItem.setType(OutgoingType.ItemVoided);
                        voidedItem.addField("UPC", "string", this.handler.getPendingVoidUpc());
                        voidedItem.addField("ItemNumber", "int", "999");
                        this.sendMessage(voidedItem);
                        this.handler.clearPendingVoid();
                    }
                    this.handler.recalculate();
                    break;
                }
                }
                // Reached after every handled item type and after types the switch does not list.
                // Totals are read after any recalculate above.
                final Message totals = new Message();
                totals.setType(OutgoingType.Totals);
                totals.setTotals(this.handler.getTotals());
                this.sendMessage(totals);
            }
            else
            {
                // A voided transaction sends TransactionVoided and EndTransaction, with no Totals,
                // and stops processing the remaining results.
                final Message voided = new Message();
                voided.setType(OutgoingType.TransactionVoided);
                voided.addField("Id", "string", Integer.toString(this.handler.getTransactionId()));
                this.sendMessage(voided);
                final Message end = new Message();
                end.setType(OutgoingType.EndTransaction);
                end.addField("Id", "string", Integer.toString(this.handler.getTransactionId()));
                this.sendMessage(end);
                break;
            }
        }
    }

    /**
     * ItemVoided echoes the request's UPC and number with the engine message, and Totals follows.
     * Unlike the price and quantity handlers, it does not call recalculate first.
     */
    private void handleVoidItem(final Message message)
    {
        final String result = this.handler.voidItem(message.getValue("ItemNumber"));
        final Message reply = new Message();
        reply.setType(OutgoingType.ItemVoided);
        reply.addField("UPC", "string", message.getValue("UPC"));
        reply.addField("ItemNumber", "int", message.getValue("ItemNumber"));
        reply.addField("Message.1", "string", result);
        this.sendMessage(reply);
        final Message totals = new Message();
        totals.setType(OutgoingType.Totals);
        totals.setTotals(this.handler.getTotals());
        this.sendMessage(totals);
    }

    /**
     * Totals are read after the engine has entered tender mode.
     */
    private void handleEnterTenderMode(final Message message)
    {
        this.handler.enterTenderMode();
        final Message totals = new Message();
        totals.setType(OutgoingType.Totals);
        totals.setTotals(this.handler.getTotals());
        this.sendMessage(totals);
    }

    /**
     * Only resends the current totals. The engine gets no call telling it that tender mode has
     * ended.
     */
    private void handleExitTenderMode(final Message message)
    {
        final Message totals = new Message();
        totals.setType(OutgoingType.Totals);
        totals.setTotals(this.handler.getTotals());
        this.sendMessage(totals);
    }

    /**
     * TenderType is looked up with Enum.valueOf, so a name that matches no TenderType constant
     * throws IllegalArgumentException before any reply is sent. Later Totals come from the tender
     * result rather than from the engine.
     */
    private void handleTender(final Message message)
    {
        final TenderResult result = this.handler.tender(TenderType.valueOf(message.getValue("TenderType")),
                message.getValue("Amount"));
        // A voided result voids the engine's transaction with true and answers with only
        // TransactionVoided and EndTransaction, using the id from the result. No Totals are sent.
        if (result.isTransactionVoided())
        {
            this.handler.voidTransaction(true);
            final Message voided = new Message();
            voided.setType(OutgoingType.TransactionVoided);
            voided.addField("Id", "string", Integer.toString(result.getTransactionId()));
            this.sendMessage(voided);
            final Message end = new Message();
            end.setType(OutgoingType.EndTransaction);
            end.addField("Id", "string", Integer.toString(result.getTransactionId()));
            this.sendMessage(end);
            return;
        }
        if (result.isAccepted())
        {
            final Message accepted = new Message();
            accepted.setType(OutgoingType.TenderAccepted);
            accepted.addField("TenderType", "int", message.getValue("TenderType"));
            accepted.addField("Amount", "int", result.getAmount());
            accepted.addField("Description", "string", null);
            this.sendMessage(accepted);
        }
        else
        {
            // A refused tender is reported with ExceptionType and ExceptionId both 0 and the
            // engine's message.
            final Message rejected = new Message();
            rejected.setType(OutgoingType.TenderException);
            rejected.addField("TenderType", "int", message.getValue("TenderType"));
            rejected.addField("ExceptionType", "int", "0");
            rejected.addField("ExceptionId", "int", "0");
            rejected.addField("Message.1", "string", result.getMessage());
            this.sendMessage(rejected);
        }
        // Only Tender22, Tender23 and Tender20 trigger a recalculate. The Totals message below
        // still uses the totals held in the tender result.
        if (TenderType.valueOf(message.getValue("TenderType")) == TenderType.Tender22
                || TenderType.valueOf(message.getValue("TenderType")) == TenderType.Tender23
                || TenderType.valueOf(message.getValue("TenderType")) == TenderType.Tender20)
        {
            this.handler.recalculate();
        }
        final Message totals = new Message();
        totals.setType(OutgoingType.Totals);
        totals.setTotals(result.getTotals());
        this.sendMessage(totals);
        // EndTransaction follows the Totals only when the result reports the transaction complete.
        if (result.isTransactionComplete())
        {
            final Message end = new Message();
            end.setType(OutgoingType.EndTransaction);
            end.addField("Id", "string", Integer.toString(result.getTransactionId()));
            this.sendMessage(end);
        }
    }

    /**
     * Suspension is done as a void with false. A null result means success and gives
     * TransactionSuspended plus EndTransaction with the request's Id. A non-null result gives
     * TransactionException with ExceptionType 4 and ExceptionId 1, and the engine message is not
     * sent.
     */
    private void handleSuspendTransaction(final Message message)
    {
        final String result = this.handler.voidTransaction(false);
        if (result == null)
        {
            Message reply = new Message();
            reply.setType(OutgoingType.TransactionSuspended);
            reply.addField("Id", "string", message.getValue("Id"));
            this.sendMessage(reply);
            reply = new Message();
            reply.setType(OutgoingType.EndTransaction);
            reply.addField("Id", "string", message.getValue("Id"));
            this.sendMessage(reply);
        }
        else
        {
            final Message failure = new Message();
            failure.setType(OutgoingType.TransactionException);
            failure.addField("Id", "string", message.getValue("Id"));
            failure.addField("ExceptionType", "int", "4");
            failure.addField("ExceptionId", "int", "1");
            this.sendMessage(failure);
        }
    }

    /**
     * Resends existing lines. Each Product becomes an ItemSold, plus a second one for a linked
     * item, and each Coupon becomes a Coupon message. Other item types are skipped and no Totals
     * is sent. Unlike handleItem, there is no exception path, no TareCode and no coupon message
     * routing.
     */
    public void sendItems(final ArrayList<ItemResult> list)
    {
        for (final ItemResult next : list)
        {
            if (next.getItemType() == ItemType.Product)
            {
                final Message sold = new Message();
                sold.setType(OutgoingType.ItemSold);
                sold.addField("UPC", "string", next.upc);
                sold.addField("Description", "string", next.description);
                sold.addField("ItemNumber", "int", next.getItemNumber());
                sold.addField("Price", "int", next.price.format("0"));
                if (!next.quantity.isZero())
                {
                    sold.addField("Quantity", "int", next.quantity.format("0"));
                }
                if (!next.weight.isZero())
                {
                    // Here ExtendedPrice is the Amount product formatted with the pattern 0, not
                    // rounded through a double as in handleItem.
                    sold.addField("ExtendedPrice", "int", next.weight.multiply(next.price).format("0"));
                    sold.addField("Weight", "int", next.weight.multiply(Amount.valueOf(this.scaleWeightDivider)).format("0"));
                }
                if (next.getAge() > 0)
                {
                    sold.addField("Age", "int", Integer.toString(next.getAge()));
                }
                if (next.isVisualVerifyRequired())
                {
                    sold.addField("VisualVerifyRequired", "int", "1");
                }
                this.sendMessage(sold);
                if (next.getLinkedItem() != null)
                {
                    final Message linked = new Message();
                    linked.setType(OutgoingType.ItemSold);
                    linked.addField("UPC", "string", next.getLinkedItem().getUpc());
                    linked.addField("LinkedItem", "string", next.upc);
                    linked.addField("Description", "string", next.getLinkedItem().description);
                    linked.addField("ItemNumber", "int", next.getLinkedItem().getItemNumber());
                    linked.addField("Price", "int", next.getLinkedItem().price.format("0"));
                    if (!next.quantity.isZero())
                    {
                        linked.addField("Quantity", "int", next.quantity.format("0"));
                    }
                    this.sendMessage(linked);
                }
            }
            else
            {
                if (next.getItemType() != ItemType.Coupon)
                {
                    continue;
                }
                final Message coupon = new Message();
                coupon.setType(OutgoingType.Coupon);
                coupon.addField("UPC", "string", next.getUpc());
                coupon.addField("Description", "string", next.getCouponDescription());
                coupon.addField("ItemNumber", "int", "999");
                coupon.addField("Amount", "int", next.getCouponAmount());
                this.sendMessage(coupon);
            }
        }
    }

    /**
     * Shows the Type 0, Id 0 screen and blocks until its DataNeededReply arrives, dispatching
     * other messages meanwhile. There is no timeout, so every method that ends with this call can
     * block indefinitely.
     */
    public void sendIdleScreen()
    {
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "0");
        dataNeeded.addField("Id", "int", "0");
        this.sendMessage(dataNeeded);
        this.waitForDataNeededReply();
    }

    /**
     * Id 2 marks a screen whose reply is awaited and Id 1 one that is not. With both flags true,
     * the call blocks twice: once for this screen's reply and once more inside sendIdleScreen.
     */
    public void showMessage(final String caption, final String instruction, final boolean waitForReply,
                            final boolean showIdleAfter, final String soundFile)
    {
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "1");
        if (waitForReply)
        {
            dataNeeded.addField("Id", "int", "2");
        }
        else
        {
            dataNeeded.addField("Id", "int", "1");
        }
        dataNeeded.addField("Mode", "int", "0");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        // A null or empty soundFile leaves the SoundFile field out.
        if (soundFile != null && soundFile.length() > 0)
        {
            dataNeeded.addField("SoundFile", "string", soundFile);
        }
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        dataNeeded.addField("EnableSecurity", "int", "1");
        this.sendMessage(dataNeeded);
        if (waitForReply)
        {
            this.waitForDataNeededReply();
        }
        if (showIdleAfter)
        {
            this.sendIdleScreen();
        }
    }

    /**
     * Clears cancelled before sending, then returns without waiting. The caller polls
     * processIncoming, which turns true once a DataNeededReply with Data.1 Cancel is dispatched.
     */
    public void showCancelableMessage(final String caption, final String instruction)
    {
        this.cancelled = false;
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "3");
        dataNeeded.addField("Id", "int", "1");
        dataNeeded.addField("ButtonData.1", "string", "Cancel");
        dataNeeded.addField("ButtonText.1", "string", "Anuluj");
        dataNeeded.addField("Mode", "int", "0");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        dataNeeded.addField("EnableSecurity", "int", "1");
        this.sendMessage(dataNeeded);
    }

    /**
     * Options are numbered from 0. For example, {"Yes","No"} gives ButtonData.0 = 0 and
     * ButtonData.1 = 1, and the reply's Data.1 is parsed back to that index. It returns -1 when
     * the reply has Cancel 1 or no Data.1, and it always shows the idle screen before returning.
     */
    public int showMenu(final String caption, final String instruction, final boolean defaultMode, final String[] options,
                        final String soundFile)
    {
        int selected = -1;
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "4");
        dataNeeded.addField("Id", "int", "1");
        dataNeeded.addField("Mode", "int", defaultMode ? "0" : "1");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        for (int i = 0; i < options.length; ++i)
        {
            dataNeeded.addField("ButtonData." + i, "string", Integer.toString(i));
            dataNeeded.addField("ButtonText." + i, "string", options[i]);
        }
        if (soundFile != null && soundFile.length() > 0)
        {
            dataNeeded.addField("SoundFile", "string", soundFile);
        }
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        dataNeeded.addField("EnableSecurity", "int", "1");
        this.sendMessage(dataNeeded);
        final Message dataNeededReply = this.waitForDataNeededReply();
        if ("1".equals(dataNeededReply.getValue("Cancel")))
        {
            selected = -1;
        }
        else if (dataNeededReply.getValue("Data.1") != null)
        {
            // A non-numeric Data.1 makes Integer.parseInt throw NumberFormatException, and then
            // the idle screen is not sent.
            selected = Integer.parseInt(dataNeededReply.getValue("Data.1"));
        }
        this.sendIdleScreen();
        return selected;
    }

    /**
     * Waits with no timeout, stopping on a reply or when breakListener asks to. It returns true
     * only for Confirmation 1. The idle screen follows whenever a reply came; when the listener
     * ended the wait, the idle screen follows only if showIdleAfter is true.
     */
    public boolean showConfirmation(final String caption, final String instruction, final boolean defaultMode,
                                    final boolean showIdleAfter,
                                    final ICardPaymentVisualEditorListener.IVEShouldBreakListener breakListener)
    {
        boolean confirmed = false;
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "2");
        dataNeeded.addField("Id", "int", "1");
        dataNeeded.addField("Mode", "int", defaultMode ? "0" : "1");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        dataNeeded.addField("EnableSecurity", "int", "1");
        this.sendMessage(dataNeeded);
        final Message reply = this.waitForReply(breakListener, 0);
        if (reply != null && "1".equals(reply.getValue("Confirmation")))
        {
            confirmed = true;
        }
        if (showIdleAfter || reply != null)
        {
            this.sendIdleScreen();
        }
        return confirmed;
    }

    /**
     * Setting keypad, hideInput or enableMSR to -1 leaves that field out. The reply is turned into
     * InputResult flags: Data.1 of Cancel sets cancelled, any other Data.1 sets dataReceived and
     * keeps the text, and Confirmation 1 or 0 sets confirmationReceived and confirmed. Anything
     * else, a timeout or a break sets cancelled. No idle screen is sent.
     */
    public InputResult showInputScreen(final int type, final int id, final int mode, final String caption,
                                       final String instruction, final int keypad, final int hideInput, final int enableMSR,
                                       final boolean cancelable, final int timeoutSeconds,
                                       final ICardPaymentVisualEditorListener.IVEShouldBreakListener breakListener)
    {
        final InputResult inputResult = new InputResult();
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", Integer.toString(type));
        dataNeeded.addField("Id", "int", Integer.toString(id));
        dataNeeded.addField("Mode", "int", Integer.toString(mode));
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        if (keypad != -1)
        {
            dataNeeded.addField("Keypad", "int", Integer.toString(keypad));
        }
        if (hideInput != -1)
        {
            dataNeeded.addField("HideInput", "int", Integer.toString(hideInput));
        }
        if (enableMSR != -1)
        {
            dataNeeded.addField("EnableMSR", "int", Integer.toString(enableMSR));
        }
        // The button's data is the string Cancel, which the reply check below treats as a
        // cancellation.
        if (cancelable)
        {
            dataNeeded.addField("ButtonData.1", "string", "Cancel");
            dataNeeded.addField("ButtonText.1", "string", "Anuluj");
        }
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        dataNeeded.addField("EnableSecurity", "int", "1");
        this.sendMessage(dataNeeded);
        // type 1 / id 1 is a plain message screen that expects no reply
        if (type == 1 && id == 1)
        {
            inputResult.noReplyExpected = true;
        }
        else
        {
            final Message reply = this.waitForReply(breakListener, timeoutSeconds);
            if (reply != null)
            {
                if (reply.getValue("Data.1") != null)
                {
                    inputResult.data = reply.getValue("Data.1");
                    if (inputResult.data.equals("Cancel"))
                    {
                        inputResult.cancelled = true;
                    }
                    else
                    {
                        inputResult.dataReceived = true;
                    }
                }
                else if ("1".equals(reply.getValue("Confirmation")))
                {
                    inputResult.confirmationReceived = true;
                    inputResult.confirmed = true;
                }
                else if ("0".equals(reply.getValue("Confirmation")))
                {
                    inputResult.confirmationReceived = true;
                    inputResult.confirmed = false;
                }
                else
                {
                    inputResult.cancelled = true;
                }
            }
            else
            {
                inputResult.cancelled = true;
            }
        }
        return inputResult;
    }

    /**
     * This is the only prompt that lets the caller leave out EnableSecurity. Data.1 is parsed as
     * an int, so text that is not a valid int throws NumberFormatException. Without Data.1 it
     * returns -1. The idle screen always follows a parsed or missing answer.
     */
    public int promptNumber(final String caption, final String instruction, final boolean defaultMode,
                            final String inputMask, final boolean enableSecurity)
    {
        int number = -1;
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "3");
        dataNeeded.addField("Id", "int", "2");
        dataNeeded.addField("Mode", "int", defaultMode ? "0" : "1");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        dataNeeded.addField("Keypad", "int", "1");
        dataNeeded.addField("InputMask", "string", inputMask);
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        if (enableSecurity)
        {
            dataNeeded.addField("EnableSecurity", "int", "1");
        }
        this.sendMessage(dataNeeded);
        final Message dataNeededReply = this.waitForDataNeededReply();
        if (dataNeededReply.getValue("Data.1") != null)
        {
            number = Integer.parseInt(dataNeededReply.getValue("Data.1"));
        }
        this.sendIdleScreen();
        return number;
    }

    /**
     * Unlike showMenu, buttons are numbered from 1 while their data stays 0-based. For example,
     * {"A","B"} gives ButtonData.1 = 0 with text A and ButtonData.2 = 1 with text B, so the
     * returned index still matches options. No EnableSecurity field is sent here.
     */
    public int showOptions(final String caption, final String instruction, final String[] options,
                            final boolean defaultMode, final DisplayContext displayContext, final boolean showIdleAfter)
    {
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "4");
        dataNeeded.addField("Id", "int", "1");
        dataNeeded.addField("Mode", "int", defaultMode ? "0" : "1");
        dataNeeded.addField("HideGoBack", "int", "0");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        for (int i = 0; i < options.length; ++i)
        {
            dataNeeded.addField("ButtonData." + (i + 1), "string", Integer.toString(i));
            dataNeeded.addField("ButtonText." + (i + 1), "string", options[i]);
        }
        // ContextToDisplay is sent only for a context other than Default. displayContext must not
        // be null.
        if (!displayContext.equals(DisplayContext.Default))
        {
            dataNeeded.addField("ContextToDisplay", "string", displayContext.toString());
        }
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        this.sendMessage(dataNeeded);
        final Message dataNeededReply = this.waitForDataNeededReply();
        int selected;
        if (dataNeededReply.getValue("Data.1") != null)
        {
            selected = Integer.parseInt(dataNeededReply.getValue("Data.1"));
        }
        else
        {
            selected = -1;
        }
        if (showIdleAfter)
        {
            this.sendIdleScreen();
        }
        return selected;
    }

    /**
     * Enables the scanner as well as the numeric keypad. It returns Data.1 as text, without
     * parsing, or null when Data.1 is absent. The idle screen follows only if showIdleAfter is
     * true.
     */
    public String promptBarcode(final String caption, final String instruction, final boolean defaultMode,
                                final boolean showIdleAfter, final String soundFile)
    {
        String input = null;
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "3");
        dataNeeded.addField("Id", "int", "2");
        dataNeeded.addField("Mode", "int", defaultMode ? "0" : "1");
        dataNeeded.addField("HideGoBack", "int", "0");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        dataNeeded.addField("Keypad", "int", "1");
        dataNeeded.addField("InputMask", "string", "9999999999999999999999");
        dataNeeded.addField("EnableScanner", "int", "1");
        if (soundFile != null && soundFile.length() > 0)
        {
            dataNeeded.addField("SoundFile", "string", soundFile);
        }
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        this.sendMessage(dataNeeded);
        final Message dataNeededReply = this.waitForDataNeededReply();
        if (dataNeededReply.getValue("Data.1") != null)
        {
            input = dataNeededReply.getValue("Data.1");
        }
        if (showIdleAfter)
        {
            this.sendIdleScreen();
        }
        return input;
    }

    /**
     * Built like promptBarcode but with the scanner off, the 9999v99 mask and no sound file. The
     * raw Data.1 text or null is returned, and the idle screen always follows.
     */
    public String promptAmount(final String caption, final String instruction, final boolean defaultMode)
    {
        String input = null;
        final Message dataNeeded = new Message();
        dataNeeded.setType(OutgoingType.DataNeeded);
        dataNeeded.addField("Type", "int", "3");
        dataNeeded.addField("Id", "int", "2");
        dataNeeded.addField("Mode", "int", defaultMode ? "0" : "1");
        dataNeeded.addField("HideGoBack", "int", "0");
        dataNeeded.addField("TopCaption.1", "string", caption);
        dataNeeded.addField("SummaryInstruction.1", "string", instruction);
        dataNeeded.addField("Keypad", "int", "1");
        dataNeeded.addField("InputMask", "string", "9999v99");
        dataNeeded.addField("EnableScanner", "int", "0");
        if (this.helpHidden)
        {
            dataNeeded.addField("HideHelp", "int", "1");
        }
        this.sendMessage(dataNeeded);
        final Message dataNeededReply = this.waitForDataNeededReply();
        if (dataNeededReply.getValue("Data.1") != null)
        {
            input = dataNeededReply.getValue("Data.1");
        }
        this.sendIdleScreen();
        return input;
    }

    /**
     * Handles at most one message per call and returns at once when less than a frame header is
     * buffered. It then reports cancelled, which stays true until showCancelableMessage clears it.
     */
    public boolean processIncoming()
    {
        final Message receiveMessage = this.receiveMessage();
        if (receiveMessage != null)
        {
            this.dispatchMessage(receiveMessage);
        }
        return this.cancelled;
    }

    public Language getCustomerLanguage()
    {
        return this.customerLanguage;
    }

    public Language getCashierLanguage()
    {
        return this.language;
    }

    /**
     * Reads one framed message, blocking only while the rest of a frame whose length has arrived
     * comes in. It returns null when fewer than 4 bytes are available, when the frame is too short,
     * too long or cut off, when reading fails, or when the XML does not parse, so callers poll it
     * in a loop.
     */
    final Message receiveMessage()
    {
        byte[] payload = new byte[0];
        final byte[] header = new byte[4];
        try
        {
            // available counts only bytes already buffered, so a quiet socket returns null
            // immediately instead of blocking.
            if (this.receiveSocket.getInputStream().available() < 4)
            {
                return null;
            }
            this.receiveSocket.getInputStream().read(header);
            final int decodeLength = this.decodeLength(header);
            // A minimum of 9 covers the 4 length bytes plus the 5 body bytes that are skipped
            // before parsing. Anything shorter is logged and dropped.
            if (decodeLength < 9)
            {
                this.log.log(Level.SEVERE, "Przysz\u0142o zbyt ma\u0142o danych w pakiecie");
                return null;
            }
            // A length above 999999 gets an empty buffer. That read returns 0, which never equals
            // decodeLength - 4, so the frame is dropped and its body skipped; for example, 1000003
            // expects 999999 bytes and gets 0.
            payload = new byte[(decodeLength > 999999) ? 0 : (decodeLength - 4)];
            // The body is read until it is whole, however many reads it arrives in; only a stream
            // that ends first leaves it short, and then the frame is logged and dropped.
            if (this.receiveSocket.getInputStream().readNBytes(payload, 0, payload.length) != decodeLength - 4)
            {
                this.receiveSocket.getInputStream().skipNBytes(decodeLength - 4 - payload.length);
                this.log.log(Level.SEVERE, "Przysz\u0142o zbyt ma\u0142o danych w pakiecie");
                return null;
            }
        }
        catch (IOException ex2)
        {
            this.log.log(Level.SEVERE, "B\u0142\u0105d podczas odbioru danych: " + ex2.toString());
            // An I/O failure reconnects before returning null, so the caller's next poll reads
            // from the new socket. The frame being read is lost.
            this.reconnect();
            return null;
        }
        final Message message = new Message();
        try
        {
            // Parsing starts at body offset 5, the same size as the fixed block sendMessage writes
            // ahead of its XML. Parse failures are logged and give null, and the frame is consumed
            // either way.
            message.parse(ByteUtils.subArray(payload, 5, payload.length - 5));
            this.log.log(Level.INFO, message.toLogString());
            return message;
        }
        catch (SAXException ex)
        {
            this.log.log(Level.SEVERE, "Exception: " + ex.getMessage());
            return null;
        }
        catch (IOException ex3)
        {
            this.log.log(Level.SEVERE, "Exception: " + ex3.getMessage());
            return null;
        }
    }

    /**
     * Suspends the receiver, then polls every 100 ms until a DataNeededReply arrives. Every other
     * message is dispatched, so handlers keep answering the host. There is no timeout. The 100 ms
     * sleep also runs after the reply, so each call takes at least 100 ms.
     */
    private Message waitForDataNeededReply()
    {
        Message receiveMessage = null;
        boolean replied = false;
        this.receiver.suspendReading();
        while (!replied)
        {
            receiveMessage = this.receiveMessage();
            if (receiveMessage != null)
            {
                if (receiveMessage.getType() == IncomingType.DataNeededReply)
                {
                    replied = true;
                }
                else
                {
                    this.dispatchMessage(receiveMessage);
                }
            }
            ByteUtils.sleep(100);
        }
        // Reading is resumed only after the loop ends, so the receiver stays suspended for as long
        // as the reply takes.
        this.receiver.resumeReading();
        return receiveMessage;
    }

    /**
     * Same loop as waitForDataNeededReply, but it also stops when breakListener asks to, or after
     * timeoutSeconds. For example, 30 gives 30000 ms. It returns null when it stops without a
     * DataNeededReply.
     */
    private Message waitForReply(final ICardPaymentVisualEditorListener.IVEShouldBreakListener breakListener,
                                 final int timeoutSeconds)
    {
        Message receiveMessage = null;
        boolean replied = false;
        final long currentTimeMillis = System.currentTimeMillis();
        final int timeoutMillis = timeoutSeconds * 1000;
        this.receiver.suspendReading();
        // a timeout of zero waits until a reply arrives or the listener asks to stop
        while (!replied && (breakListener == null || !breakListener.shouldBreak())
                && (timeoutMillis == 0 || System.currentTimeMillis() - currentTimeMillis < timeoutMillis))
        {
            receiveMessage = this.receiveMessage();
            if (receiveMessage != null)
            {
                if (receiveMessage.getType() == IncomingType.DataNeededReply)
                {
                    replied = true;
                }
                else
                {
                    this.dispatchMessage(receiveMessage);
                }
            }
            ByteUtils.sleep(100);
        }
        this.receiver.resumeReading();
        // When the loop ends by a break or a timeout, a message read on an earlier pass has
        // already been dispatched and is not returned.
        return replied ? receiveMessage : null;
    }

    /**
     * Writes one frame with the same length prefix as sendMessage. The length counts its own 4
     * bytes, so 7 body bytes give 11, encoded as 11, 0, 0, 0. An IOException goes to connect,
     * which retries.
     */
    private void sendHandshake() throws IOException
    {
        final byte[] array2 = {2, 0, 0, 0, -1, 0, -79};
        final byte[] array3 = this.encodeLength(4 + array2.length);
        final byte[] packet = ByteUtils.concat(new byte[][]
        {
            array3, array2
        });
        this.receiveSocket.getOutputStream().write(packet);
    }

    /**
     * A frame is the 4-byte total length, a fixed 5-byte block, then the serialized XML, so a
     * 100-byte XML body gives a length of 109. On a write failure it reconnects and does not write
     * this message again. The message is still logged at INFO afterwards.
     */
    final void sendMessage(final Message message)
    {
        final byte[] array = {4, 0, 0, 0, -78};
        final byte[] byteArray = message.serialize().toByteArray();
        final byte[] array2 = this.encodeLength(4 + (array.length + byteArray.length));
        final byte[] packet = ByteUtils.concat(new byte[][]
        {
            array2, array, byteArray
        });
        try
        {
            this.sendSocket.getOutputStream().write(packet);
        }
        catch (IOException ex)
        {
            this.log.log(Level.SEVERE, "B\u0142\u0105d podczas wysy\u0142ania danych: " + ex.toString());
            this.reconnect();
        }
        this.log.log(Level.INFO, message.toLogString());
    }

    // packet length prefix, little-endian
    private int decodeLength(final byte[] bytes)
    {
        // Lowest byte first: the bytes 0x2C, 0x01, 0, 0 give 44 + 256 = 300, so receiveMessage
        // expects 296 more bytes.
        return 0 + ((bytes[0] & 0xFF) << 0) + ((bytes[1] & 0xFF) << 8) + ((bytes[2] & 0xFF) << 16)
                + ((bytes[3] & 0xFF) << 24);
    }

    private byte[] encodeLength(final int length)
    {
        // Inverse of decodeLength. For example, 300 gives 0x2C, 0x01, 0, 0. The casts keep only
        // the low 8 bits of each shifted value.
        final byte[] bytes = new byte[4];
        bytes[0] = (byte) ((length & 0xFF) >> 0);
        bytes[1] = (byte) ((length & 0xFF00) >> 8);
        bytes[2] = (byte) ((length & 0xFF0000) >> 16);
        bytes[3] = (byte) ((length & 0xFF000000) >> 24);
        return bytes;
    }

    final String timestamp()
    {
        // A new formatter is built on every call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between calls. The pattern writes UTC time with a literal Z
        // suffix.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date());
    }
}
