package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.SettingsFile;
import unnamed.ArrayValue;
import unnamed.ColumnMapFactory;
import unnamed.ColumnType;
import unnamed.DataRecord;
import unnamed.ExchangeConnection;
import unnamed.ExportException;
import unnamed.MutableDataRecord;
import unnamed.RecordArray;

/**
 * Stand-in for the head office's data exchange server (the back office the station's
 * ExportWorker connects to). It listens on [DataExchange] Port of the settings file it is given
 * and plays the head office from the files of its data directory ([DataExchange] StandInData):
 *
 * - import.txt: its master data in sections ([Products], [Customers], [VatRates] ...), one record
 *   a line as name=value pairs separated by '|' (a list is [a,b], a record in a list {n=v;n=v}, a
 *   date yyyy-MM-dd[ HH:mm:ss]). A record with a Zmiana date later than the station's last import
 *   (or any record, on the first) is sent.
 * - documents.txt: its warehouse documents for the station: [Documents] headers, [Items] (DocExtId
 *   names the document), [Lots], [Comments], [Parameters]. A header's Zmiana date goes to
 *   notifySavedDocument as its milliseconds, the number that command reads.
 * - session.txt: the commands of a session, one a line: a PosCommand name and its record (as
 *   above, dotted names for nested records: Documents.timeFrom=...; an empty value is an empty
 *   record; AbortAtPart=n makes the head office stop an export of a document at part n, once,
 *   as when it is busy, so that the next export resumes there). Without the file a session
 *   imports its data, asks for the station's new customers, products, operators and documents of
 *   the last day, sends its documents when it has any, and ends.
 * - received.txt: what the station sent, appended a line each (command and record).
 *
 * It answers the station's calls from its data: the read commands with the sections, pages of
 * documents, items, consent statuses and product sets; the send and initDb commands with the ids
 * it gives (a letter of the kind and the station's id, e.g. J3 for unit 3; documents D and their
 * count), after it wrote the record to received.txt.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.HeadOffice -Dexec.args="config/pcpos7.ini"
 */
public class HeadOffice {

    private static final int PAGE = 10;

    private final Path data;
    private final Map<String, List<MutableDataRecord>> sections;
    private final Map<String, List<MutableDataRecord>> documents;
    private ServerSocket server;
    private Date lastImport = null;
    private int documentCount = 0;
    /** The command of the session running; its AbortAtPart stops the export of a document at that part once. */
    private MutableDataRecord command = new MutableDataRecord();
    /** Whether the command running is notifySavedDocument, whose documents' Zmiana the station reads as a number. */
    private boolean notifying = false;

    public HeadOffice(Path data) throws IOException {
        this.data = data;
        sections = read(data.resolve("import.txt"));
        documents = read(data.resolve("documents.txt"));
    }

    public static void main(String[] args) throws IOException {
        SettingsFile settings = new SettingsFile(Paths.get(args.length > 0 ? args[0] : "config/pcpos7.ini"));
        HeadOffice office = new HeadOffice(Paths.get(settings.getString("DataExchange", "StandInData", "./data/headoffice")));
        office.listen(settings.getInt("DataExchange", "Port", 4700));
        System.out.println("Centrala nasłuchuje na porcie " + office.getPort());
        office.serve();
    }

    public void listen(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Holds sessions, one after another, until the server is closed. */
    public void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); ExchangeConnection station = new ExchangeConnection(socket)) {
                session(station);
            } catch (IOException | ExportException e) {
                if (!server.isClosed()) {
                    System.err.println("Centrala: " + e.getMessage());
                }
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    /** The station says hello, then the commands of the session go to it one by one. */
    private void session(ExchangeConnection station) throws ExportException, IOException {
        ExchangeConnection.Frame hello = station.receive();
        lastImport = hello.record.getDate("LastImportTime");
        log(hello.command, hello.record);
        station.reply(new MutableDataRecord());
        for (String line : commands()) {
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            MutableDataRecord request = space < 0 ? new MutableDataRecord() : nest(parse(line.substring(space + 1)));
            if (command.equals("dataExchangeObject")) {
                ArrayValue names = new ArrayValue(ColumnType.STRING);
                sections.keySet().stream().filter(name -> !changed(name).isEmpty()).forEach(names::add);
                request.put("Sections", names);
            }
            this.command = request;
            notifying = command.equals("notifySavedDocument");
            station.send(command, request);
            while (true) {
                ExchangeConnection.Frame frame = station.receive();
                if (ExchangeConnection.REPLY.equals(frame.command) || ExchangeConnection.ERROR.equals(frame.command)) {
                    log(command + " -> " + frame.command, frame.record);
                    break;
                }
                answer(station, frame);
            }
        }
    }

    private List<String> commands() throws IOException {
        Path file = data.resolve("session.txt");
        List<String> commands = new ArrayList<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    commands.add(line.trim());
                }
            }
            return commands;
        }
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
        String until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000L));
        commands.add("dataExchangeObject");
        commands.add("readDocuments Customers.CustomerAdded=1|Customers.CustomerUpdated=0|Products=|Operators="
                + "|Documents.timeFrom=" + since + "|Documents.timeUntil=" + until);
        if (!documents.isEmpty()) {
            commands.add("notifySavedDocument");
        }
        commands.add("stopDbxSession");
        return commands;
    }

    /** Answers a call of the station. */
    private void answer(ExchangeConnection station, ExchangeConnection.Frame frame) throws ExportException, IOException {
        String command = frame.command;
        DataRecord request = frame.record;
        MutableDataRecord answer = new MutableDataRecord();
        if (command.equals("dataExchangeObject")) {
            station.refuse("Centrala nie przyjmuje danych stanowiska w tej formie");
            return;
        }
        log(command, request);
        if (request.has("Section")) {
            String section = request.getString("Section");
            List<MutableDataRecord> records = changed(section);
            boolean single = records.size() == 1 && SINGLE.contains("," + section + ",");
            if (single) {
                answer.put("Record", records.get(0));
            } else {
                answer.put("Items", array(records));
            }
            if (section.equals("Images")) {
                answer.put("Panels", array(changed("Panels")));
            }
        } else if (command.equals("readConsentStatus")) {
            page(answer, "ConsentStatuses", "StanZgodImport", request.getInt("MaxKontrId"), "KontrId");
        } else if (command.equals("readKomplety")) {
            List<MutableDataRecord> sets = changed("ProductSets");
            String after = request.getString("Index");
            int start = 0;
            for (int i = 0; i < sets.size(); i++) {
                if (sets.get(i).getString("SetExtId").equals(after)) {
                    start = i + 1;
                }
            }
            answer.put("Komplety", array(sets.subList(start, Math.min(sets.size(), start + PAGE))));
            answer.put("Ostatnia", start + PAGE >= sets.size() ? 1 : 0);
        } else if (command.equals("readMinimarketDok")) {
            List<MutableDataRecord> headers = new ArrayList<>();
            for (MutableDataRecord header : documents.getOrDefault("Documents", List.of())) {
                MutableDataRecord sent = ColumnMapFactory.toMutable(header);
                if (notifying && header.getValue("Zmiana") instanceof Date) {
                    sent.put("Zmiana", header.getDate("Zmiana").getTime());
                }
                headers.add(sent);
            }
            answer.put("Items", after(headers, null, request.getInt("ExternalId")));
        } else if (command.equals("readMinimarketPozDok")) {
            answer.put("Items", after(documents.getOrDefault("Items", List.of()), request.getString("DocExtId"),
                    request.getInt("ExternalId")));
        } else if (command.equals("isAllDocsOneCommentList")) {
            answer.put("Items", array(documents.getOrDefault("Comments", List.of())));
        } else if (command.equals("readMMDocParam")) {
            answer.put("Items", array(documents.getOrDefault("Parameters", List.of())));
        } else if (command.equals("getPartieTowaru")) {
            answer.put("Items", array(documents.getOrDefault("Lots", List.of())));
        } else if (command.equals("isInventoryLotCleared")) {
            answer.put("timeFrom", lastImport != null ? lastImport : new Date(0));
        } else if (command.equals("initDbPaymentForm")) {
            ArrayValue forms = new ArrayValue(ColumnType.STRUCT);
            RecordArray sent = request.getArray("PaymentFormTab");
            for (int i = 0; i < sent.size(); i++) {
                DataRecord form = (DataRecord) sent.get(i);
                forms.add(record("PaymentFormId", form.getInteger("PaymentFormId"), "ExternalId",
                        "F" + form.getString("PaymentFormId")));
            }
            answer.put("PaymentFormTab", forms);
        } else if (command.startsWith("initDb")) {
            for (String[] id : IDS) {
                if (request.has(id[0])) {
                    answer.put(id[0], request.getValue(id[0]));
                    answer.put(id[2], id[1] + request.getString(id[0]));
                }
            }
        } else if (command.equals("sendMonitoringOperation")) {
            answer.put("LocId", request.getInteger("LocId"));
            answer.put("ExtId", request.getInteger("LocId"));
        } else if (command.equals("sendLotStore")) {
            answer.put("LotId", request.getInteger("LotId"));
            answer.put("LotExternalId", "L" + request.getString("LotId"));
        } else if (command.equals("sendShiftClearingDoc") || command.equals("sendPartClearingDoc")) {
            answer.put("ExternalId", "Z" + request.getString("CCSysId"));
        } else if (command.equals("sendCustomer") || command.equals("sendProduct") || command.equals("sendOperator")) {
            String[] id = command.equals("sendCustomer") ? new String[] {"CustomerId", "K", "CustomerExtId"}
                    : command.equals("sendProduct") ? new String[] {"ProductId", "T", "ProductExtId"}
                    : new String[] {"OperatorId", "O", "OperatorExtId"};
            answer.put(id[0], request.getValue(id[0]));
            String known = request.has(id[2]) ? request.getString(id[2]) : null;
            answer.put(id[2], known != null && !known.isEmpty() ? known : id[1] + request.getString(id[0]));
        } else if (command.startsWith("send") || command.equals("zapiszDokument") || command.equals("rcpEventSend")
                || command.equals("mmBlockDocumentToEdit")) {
            if (command.startsWith("send") && this.command.has("AbortAtPart") && request.has("Part")
                    && request.getInt("Part").equals(this.command.getInt("AbortAtPart"))) {
                this.command.remove("AbortAtPart");
                answer.put("Abort", true);
            } else {
                String id = request.has("Part") && request.getInt("Part") > 0 ? request.getString("docid")
                        : "D" + (++documentCount);
                answer.put("ExtDokId", id);
                answer.put("docid", id);
            }
        } else if (!command.equals("signalPosPremiumExportCompleted") && !command.startsWith("read")) {
            station.refuse("Centrala nie obsługuje polecenia " + command);
            return;
        }
        station.reply(answer);
    }

    /** Sections whose one record comes whole (Record), not as a list. */
    private static final String SINGLE = ",ProgramParameters,AdditionalParameters,DiscountLevels,ShopData,CompanyData,"
            + "Articles,";

    /** The station's id field, the letter of the head office's id and the field of it, per initDb kind. */
    private static final String[][] IDS = {{"UnitNameId", "J", "ExternalId"}, {"VatRateId", "V", "ExternalId"},
        {"GroupId", "A", "ExternalId"}, {"CurrencyId", "W", "ExternalId"}, {"BarcodeFormatId", "B", "ExternalId"},
        {"CardFormatId", "C", "CardFormatExtId"}};

    /** The records of the section changed since the station's last import. */
    private List<MutableDataRecord> changed(String section) {
        List<MutableDataRecord> records = new ArrayList<>();
        for (MutableDataRecord record : sections.getOrDefault(section, List.of())) {
            if (lastImport == null || !record.has("Zmiana") || record.getDate("Zmiana").after(lastImport)) {
                records.add(record);
            }
        }
        return records;
    }

    /** A page of the section's records after the one whose key is after, by that key. */
    private void page(MutableDataRecord answer, String section, String field, int after, String key) {
        List<MutableDataRecord> records = new ArrayList<>();
        for (MutableDataRecord record : changed(section)) {
            if (record.getInt(key) > after && records.size() < PAGE) {
                records.add(record);
            }
        }
        answer.put(field, array(records));
        answer.put("MaxKontrId", records.isEmpty() ? after : records.get(records.size() - 1).getInt(key));
        answer.put("MaxZgId", 0);
        answer.put("CzyOstatnia", records.size() < PAGE ? 1 : 0);
    }

    /** A page of records (of the document docExtId, when given) after the ExternalId. */
    private static ArrayValue after(List<MutableDataRecord> records, String docExtId, int externalId) {
        List<MutableDataRecord> page = new ArrayList<>();
        for (MutableDataRecord record : records) {
            if ((docExtId == null || docExtId.equals(record.getString("DocExtId")))
                    && record.getInt("ExternalId") > externalId && page.size() < PAGE) {
                page.add(record);
            }
        }
        return array(page);
    }

    private static ArrayValue array(List<MutableDataRecord> records) {
        ArrayValue array = new ArrayValue(ColumnType.STRUCT);
        records.forEach(array::add);
        return array;
    }

    private static MutableDataRecord record(Object... namesAndValues) {
        MutableDataRecord record = new MutableDataRecord();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    // --- the files ---

    private void log(String command, DataRecord record) throws IOException {
        Files.createDirectories(data);
        Files.write(data.resolve("received.txt"), (command + "\t" + format(record) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String format(Object value) {
        if (value instanceof MutableDataRecord) {
            StringBuilder text = new StringBuilder("{");
            MutableDataRecord record = (MutableDataRecord) value;
            for (String name : record.getNames()) {
                text.append(text.length() > 1 ? ";" : "").append(name).append('=').append(format(record.getValue(name)));
            }
            return text.append('}').toString();
        }
        if (value instanceof RecordArray) {
            StringBuilder text = new StringBuilder("[");
            RecordArray array = (RecordArray) value;
            for (int i = 0; i < array.size(); i++) {
                text.append(i > 0 ? "," : "").append(format(array.get(i)));
            }
            return text.append(']').toString();
        }
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value)
                : String.valueOf(value);
    }

    /** The sections of the file: their name in brackets, then a record a line. */
    private static Map<String, List<MutableDataRecord>> read(Path file) throws IOException {
        Map<String, List<MutableDataRecord>> sections = new LinkedHashMap<>();
        if (!Files.exists(file)) {
            return sections;
        }
        List<MutableDataRecord> current = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                current = new ArrayList<>();
                sections.put(line.substring(1, line.length() - 1), current);
            } else if (current != null) {
                current.add(parse(line));
            }
        }
        return sections;
    }

    /** name=value pairs separated by '|'. */
    static MutableDataRecord parse(String line) {
        MutableDataRecord record = new MutableDataRecord();
        for (String pair : split(line, '|')) {
            int eq = pair.indexOf('=');
            record.put(pair.substring(0, eq).trim(), value(pair.substring(eq + 1).trim()));
        }
        return record;
    }

    private static Object value(String text) {
        if (text.startsWith("[") && text.endsWith("]")) {
            String inner = text.substring(1, text.length() - 1);
            List<String> elements = inner.isEmpty() ? List.of() : split(inner, ',');
            boolean records = !elements.isEmpty() && elements.get(0).startsWith("{");
            boolean numbers = elements.stream().allMatch(e -> e.matches("-?\\d{1,9}"));
            ArrayValue array = new ArrayValue(records ? ColumnType.STRUCT : numbers ? ColumnType.INTEGER : ColumnType.STRING);
            for (String element : elements) {
                array.add(records ? parseNested(element) : numbers ? (Object) Integer.valueOf(element) : element);
            }
            return array;
        }
        if (text.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
            try {
                return new SimpleDateFormat(text.length() == 10 ? "yyyy-MM-dd" : text.length() == 16
                        ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss").parse(text);
            } catch (ParseException e) {
                return text;
            }
        }
        return text;
    }

    private static MutableDataRecord parseNested(String text) {
        return parse(String.join("|", split(text.substring(1, text.length() - 1), ';')));
    }

    /** Names with dots become nested records: Documents.timeFrom=x gives Documents {timeFrom=x}. */
    private static MutableDataRecord nest(MutableDataRecord flat) {
        MutableDataRecord record = new MutableDataRecord();
        for (String name : flat.getNames()) {
            int dot = name.indexOf('.');
            Object value = flat.getValue(name);
            if (dot < 0) {
                record.put(name, "".equals(value) && !record.has(name) ? new MutableDataRecord() : value);
            } else {
                String outer = name.substring(0, dot);
                if (!record.has(outer) || !(record.getValue(outer) instanceof MutableDataRecord)) {
                    record.put(outer, new MutableDataRecord());
                }
                ((MutableDataRecord) record.getValue(outer)).put(name.substring(dot + 1), value);
            }
        }
        return record;
    }

    /** The parts of the text between the separators outside brackets and braces. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += c == '[' || c == '{' ? 1 : c == ']' || c == '}' ? -1 : 0;
            if (c == separator && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }
}
