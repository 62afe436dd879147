/*
 * Wraps one socket in a pair of object streams that carry frames: a UTF command name, then one
 * serialized record. Before sending, toWire rebuilds each outgoing record into plain Java values,
 * records and ArrayValues. Incoming objects pass a class filter. call pairs one send with one
 * receive and turns an "error" answer into ExportException; reply and refuse serve the answering
 * side. Sending is synchronized on this object; receiving takes no lock.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

/**
 * A connection of the data exchange over TCP. Each message is a frame: the name of a command
 * (a PosCommand, or "reply" / "error" for the answer to one) and a record; records travel as
 * serialized MutableDataRecords (dates as java.util.Date, amounts as BigDecimal).
 */
public class ExchangeConnection implements Closeable {

    /** The answer to a command. */
    public static final String REPLY = "reply";
    /** The refusal of a command; its record holds Message. */
    public static final String ERROR = "error";

    /**
     * The pattern admits java.** and the five listed classes. The trailing !* rejects every other
     * class before it is deserialized.
     */
    private static final ObjectInputFilter RECORDS = ObjectInputFilter.Config.createFilter(
            "java.**;unnamed.MutableDataRecord;unnamed.ArrayValue;unnamed.DocumentId;unnamed.ColumnType;!*");

    private final Socket socket;
    private final ObjectOutputStream out;
    private final ObjectInputStream in;

    /** One message: its command and record. */
    public static final class Frame {
        public final String command;
        public final DataRecord record;

        Frame(String command, DataRecord record) {
            this.command = command;
            this.record = record;
        }
    }

    public ExchangeConnection(Socket socket) throws IOException {
        this.socket = socket;
        out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        // The output stream's header is flushed before the input stream is built, because the
        // ObjectInputStream constructor blocks until it reads the peer's header. If both ends
        // waited for input first, neither header would ever be sent.
        out.flush();
        in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
        in.setObjectInputFilter(RECORDS);
    }

    /** Connects to the head office at host and port. */
    public static ExchangeConnection connect(String host, int port, int timeoutMillis) throws ExportException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            return new ExchangeConnection(socket);
        } catch (IOException e) {
            // The socket that failed to connect or to get its streams is closed. A failure while
            // closing rides along as a suppressed exception of the connect error.
            try {
                socket.close();
            } catch (IOException closing) {
                e.addSuppressed(closing);
            }
            throw new ExportException("Brak połączenia z centralą " + host + ":" + port + ": " + e.getMessage(), e);
        }
    }

    public synchronized void send(String command, DataRecord record) throws ExportException {
        try {
            out.writeUTF(command);
            out.writeObject(toWire(record));
            // reset empties the stream's table of objects already sent. A later record is then
            // written in full rather than as a back-reference to an earlier one, and the table
            // does not grow for the life of the connection.
            out.reset();
            out.flush();
        } catch (IOException e) {
            throw new ExportException("Błąd wysyłania " + command + ": " + e.getMessage(), e);
        }
    }

    public Frame receive() throws ExportException {
        try {
            // Reads in the order send writes: the command text first, then the record object.
            String command = in.readUTF();
            return new Frame(command, (DataRecord) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new ExportException("Błąd odbioru: " + e.getMessage(), e);
        }
    }

    /** Sends the command and returns the answer. @throws ExportException when it is refused */
    public DataRecord call(PosCommand command, DataRecord record) throws ExportException {
        send(command.name(), record);
        Frame answer = receive();
        // Only an "error" answer raises an exception; its Message text joins the command name in
        // the ExportException.
        if (ERROR.equals(answer.command)) {
            throw new ExportException(command + ": " + answer.record.getString("Message"));
        }
        return answer.record;
    }

    public void reply(DataRecord record) throws ExportException {
        send(REPLY, record);
    }

    public void refuse(String message) throws ExportException {
        MutableDataRecord record = new MutableDataRecord();
        record.put("Message", message);
        send(ERROR, record);
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // the connection is gone either way
        }
    }

    /** A copy of the record that serializes: dates as Date, amounts as BigDecimal, other values as text. */
    static MutableDataRecord toWire(DataRecord record) {
        MutableDataRecord copy = new MutableDataRecord();
        // The record must be a MutableDataRecord, since its names are walked; any other DataRecord
        // fails with ClassCastException.
        MutableDataRecord source = (MutableDataRecord) record;
        for (String name : source.getNames()) {
            copy.put(name, wireValue(source.getValue(name)));
        }
        return copy;
    }

    private static Object wireValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Date || value instanceof DocumentId) {
            // SQL timestamps and dates become a plain java.util.Date of the same millisecond;
            // other simple values pass unchanged.
            return value instanceof java.sql.Timestamp || value instanceof java.sql.Date
                    ? new Date(((Date) value).getTime()) : value;
        }
        // ChangeSet travels as Date and CashbackAmount as BigDecimal; nested records are rebuilt
        // the same way, recursively.
        if (value instanceof ChangeSet) {
            return ((ChangeSet) value).toDate();
        }
        if (value instanceof CashbackAmount) {
            return ((CashbackAmount) value).toBigDecimal();
        }
        if (value instanceof DataRecord) {
            return toWire((DataRecord) value);
        }
        if (value instanceof RecordArray) {
            RecordArray array = (RecordArray) value;
            Object[] elements = new Object[array.size()];
            ColumnType type = ColumnType.STRUCT;
            for (int i = 0; i < elements.length; i++) {
                elements[i] = wireValue(array.get(i));
                // The array's type is that of the last non-null element that is not a record: [7,
                // "a"] ends as STRING, [record, 7] as INTEGER, and an array of only records or
                // nulls stays STRUCT. A Long or Double is neither Integer nor BigDecimal, so it
                // yields STRING.
                if (elements[i] != null && !(elements[i] instanceof DataRecord)) {
                    type = elements[i] instanceof Integer ? ColumnType.INTEGER
                            : elements[i] instanceof BigDecimal ? ColumnType.BIGDECIMAL
                            : elements[i] instanceof Boolean ? ColumnType.BOOLEAN
                            : elements[i] instanceof Date ? ColumnType.DATE
                            : elements[i] instanceof DocumentId ? ColumnType.IDENTIFIER : ColumnType.STRING;
                }
            }
            ArrayValue copy = new ArrayValue(type);
            for (Object element : elements) {
                // In a STRING array every non-null element is turned into text, so [7, "a"]
                // travels as "7" and "a"; nulls stay null.
                copy.add(type == ColumnType.STRING && element != null ? String.valueOf(element) : element);
            }
            return copy;
        }
        // Any other type travels as its String.valueOf text.
        return String.valueOf(value);
    }
}
