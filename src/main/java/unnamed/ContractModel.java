/*
 * Fills a contract template with the current client's values through an external office program
 * over a socket, then prints it. setClient replaces the client and tells the listeners, which read
 * values() to show the fields. print(index) builds the output file name and connects, starting the
 * program once if nothing listens. It then sends a block of UTF-8 lines (TEMPLATE, OUTPUT,
 * PRINTER, one SET per value, END) and returns the path given in the one-line answer. No
 * connection is kept between calls.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A client contract filled in from a contract file (template) by the office program at host:port
 * and printed: the program is sent the template, the file to write (in the contract directory,
 * or beside the template when none is set), the printer and the values (SET key=value lines),
 * and answers "OK file" or "ERROR message". When it does not listen, the office program's
 * command (program) is started and asked again for up to 15 seconds.
 */
public class ContractModel {

    /**
     * The command line that starts the office program; when it is empty, a refused connection
     * fails at once instead of starting anything.
     */
    private final String program;
    private final String host;
    private final int port;
    private final String[] files;
    private final String directory;
    private final String printer;
    private final CashierClearing cashier;
    /**
     * Starts as an empty record so that values() and the panel's first fill work before any client
     * is chosen.
     */
    private ClientRecord client = new ClientRecord();
    private final List<ValueListener<ContractModel>> listeners = new ArrayList<>();

    /** The session is not needed here. */
    public ContractModel(SessionInfo session, String program, String host, int port,
            String[] contractFiles, String contractDirectory, String printerName, CashierClearing cashier) {
        this.program = program;
        this.host = host;
        this.port = port;
        this.files = contractFiles;
        this.directory = contractDirectory;
        this.printer = printerName;
        this.cashier = cashier;
    }

    /** The template files to choose from. */
    public String[] getFiles() {
        return files;
    }

    public void setClient(ClientRecord client) {
        this.client = client;
        changed();
    }

    public void addListener(ValueListener<ContractModel> listener) {
        listeners.add(listener);
    }

    protected void changed() {
        for (ValueListener<ContractModel> listener : listeners) {
            listener.valueChanged(this);
        }
    }

    /** The values the template is filled with: the client's, the date and the cashier. */
    public Map<String, String> values() {
        // The client's texts are copied into a LinkedHashMap, so the template gets them in the
        // client's order, followed by Date and Cashier. A client text already keyed Date or
        // Cashier is overwritten in its own place. Date is the day of this call, not the day the
        // client was set.
        Map<String, String> values = new LinkedHashMap<>(client.texts());
        values.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        values.put("Cashier", cashier == null ? "" : cashier.getName());
        return values;
    }

    /**
     * Has the office program fill the template of the index and print it.
     *
     * @return the file the filled contract was written to
     * @throws IOException when the office program cannot be reached or refuses the contract
     */
    public String print(int index) throws IOException {
        // files[index] throws ArrayIndexOutOfBoundsException for an index outside the list; the
        // panel only passes a selected index.
        File template = new File(files[index]);
        String name = template.getName();
        // The output name is the template's base name, a dash and a yyyyMMdd-HHmmss stamp, then
        // the extension: umowa.odt becomes umowa-<stamp>.odt. A name without a dot, or whose only
        // dot is the first character (.odt), gets the stamp at the end, as .odt-<stamp>. Two
        // prints of one template within the same second get the same name.
        int dot = name.lastIndexOf('.');
        File out = new File(directory.isEmpty() ? template.getAbsoluteFile().getParentFile() : new File(directory),
                (dot > 0 ? name.substring(0, dot) : name) + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())
                + (dot > 0 ? name.substring(dot) : ""));
        try (Socket socket = connect()) {
            // Auto-flush makes each println reach the program as it is written, so END has been
            // sent before the answer is awaited. Without it, the read below would wait for data
            // still in the buffer.
            PrintWriter request = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(),
                    StandardCharsets.UTF_8), true);
            request.println("TEMPLATE " + template.getAbsolutePath());
            request.println("OUTPUT " + out.getAbsolutePath());
            request.println("PRINTER " + printer);
            for (Map.Entry<String, String> value : values().entrySet()) {
                // Each run of CR and LF in a value becomes one space, so "a\r\nb" is sent as "a b"
                // and a value cannot spill into extra protocol lines.
                request.println("SET " + value.getKey() + "=" + value.getValue().replaceAll("[\r\n]+", " "));
            }
            request.println("END");
            // Only the first answer line is read; null means the program closed the connection
            // without answering.
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))
                    .readLine();
            if (answer == null || !answer.startsWith("OK ")) {
                throw new IOException("Program biurowy odmówił wydruku: "
                        + (answer == null ? "brak odpowiedzi" : answer.replaceFirst("^ERROR ", "")));
            }
            // Drops the "OK " prefix, so "OK /tmp/x.odt" returns "/tmp/x.odt". Leaving the try
            // closes the socket, and with it both streams.
            return answer.substring(3);
        }
    }

    private Socket connect() throws IOException {
        // Zero means the program has not been started yet. Once it has been started, this holds
        // the time after which retrying stops.
        long deadline = 0;
        while (true) {
            Socket socket = new Socket();
            try {
                // Only a refused connection (ConnectException) is retried. A connect that times
                // out after 5000 ms throws SocketTimeoutException, which leaves the method.
                socket.connect(new InetSocketAddress(host, port), 5000);
                return socket;
            } catch (ConnectException e) {
                socket.close();
                // A refusal throws when there is no program to start, or when the 15 s since
                // starting it have passed.
                if (program.isEmpty() || (deadline > 0 && System.currentTimeMillis() > deadline)) {
                    throw new IOException("Nie można połączyć się z programem biurowym " + host + ":" + port, e);
                }
                if (deadline == 0) {
                    // The command is split at whitespace, so "prog -x file" runs prog with two
                    // arguments, and no argument can contain a space. The process is started only
                    // once, and its output goes to this process's console.
                    new ProcessBuilder(program.trim().split("\\s+")).inheritIO().start();
                    deadline = System.currentTimeMillis() + 15000;
                }
                try {
                    // Waits 500 ms between attempts, so about 30 tries fit into the 15 s. An
                    // interrupt restores the thread's flag and ends the wait as an IOException.
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IOException(ie);
                }
            }
        }
    }
}
