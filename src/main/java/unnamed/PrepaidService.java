/*
 * Talks to the prepaid provider over a text socket, one UTF-8 line per message, and opens a new
 * connection for every call. listProducts sends LIST and collects the ITEM lines up to END.
 * importCodes fetches that list first, then writes each product into the Towar table, updating the
 * row with its code or inserting one when none matched.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The connection to the prepaid top-up and bill-payment providers ([Prepaid] Host and Port): one
 * line of text each way at a time. LIST asks the provider's products (answered "ITEM
 * code|name|price" lines and "END"); "START kind provider" opens a session whose prompts the
 * provider sends and the program answers ("OK text" or "CANCEL") until DONE or FAIL.
 */
public class PrepaidService {

    private final String host;
    private final int port;

    public PrepaidService(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** A connection to the provider. */
    Connection open() throws IOException {
        // Each call opens a new socket; the caller must close the returned connection, as
        // listProducts does with try-with-resources.
        return new Connection(new Socket(host, port));
    }

    /**
     * Imports the provider's products (its top-ups and bill payment) into the product list, as
     * active products of kind PREPAID sold at the price given at the sale, of the VAT rate
     * [Prepaid] VatRateId; a product of the same code is updated.
     *
     * @return the number of products imported
     */
    public int importCodes(DbSession session) throws IOException {
        // The whole list is fetched before any write, so a network failure changes no rows.
        ArrayList<String[]> items = listProducts();
        for (String[] item : items) {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("Kod", item[0]));
            params.add(DbUtil.param("Nazwa", item[1]));
            // A price text that is not a decimal, or a line with fewer than three fields, throws
            // here after earlier products were already written.
            params.add(DbUtil.param("CenaDet", new BigDecimal(item[2])));
            params.add(DbUtil.param("TypTowaru", ItemKindResolver.toCode(ItemKind.PREPAID)));
            params.add(DbUtil.param("Stawka", MainApplication.getParams().getInt("Prepaid", "VatRateId", 1)));
            // The UPDATE's row count decides: only when no row has the code is the same parameter
            // list used for the INSERT.
            if (DbUtil.execute(session, "UPDATE Towar SET Nazwa = :Nazwa, CenaDet = :CenaDet, TypTowaru = :TypTowaru,"
                    + " Stawka = :Stawka, CenaOtwarta = 1, Aktywny = 1 WHERE Kod = :Kod", params, "", false) == 0) {
                DbUtil.execute(session, "INSERT INTO Towar (Kod, Nazwa, CenaDet, TypTowaru, Stawka, CenaOtwarta, Aktywny)"
                        + " VALUES (:Kod, :Nazwa, :CenaDet, :TypTowaru, :Stawka, 1, 1)", params, "", false);
            }
        }
        return items.size();
    }

    /** The provider's products: each its code, name and price (0 for a price given at the sale). */
    public ArrayList<String[]> listProducts() throws IOException {
        ArrayList<String[]> items = new ArrayList<>();
        try (Connection connection = open()) {
            connection.send("LIST");
            // Only an exact END line ends the loop; a closed stream or a read timeout throws
            // instead.
            for (String line = connection.read(); !line.equals("END"); line = connection.read()) {
                if (!line.startsWith("ITEM ")) {
                    throw new IOException("Nieoczekiwana odpowiedź dostawcy: " + line);
                }
                // The text after the "ITEM " prefix splits on pipes, so "ITEM 7|Top-up 20|0" gives
                // code 7, name "Top-up 20" and price 0.
                items.add(line.substring(5).split("\\|"));
            }
        }
        return items;
    }

    /** A line-by-line connection to the provider. */
    static final class Connection implements AutoCloseable {

        private final Socket socket;
        private final BufferedReader in;
        private final PrintWriter out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(30000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Autoflush sends each println at once, so no explicit flush is needed after a
            // command.
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        void send(String line) {
            out.println(line);
        }

        String read() throws IOException {
            String line = in.readLine();
            // readLine's end-of-stream null becomes an exception, so read never returns null.
            if (line == null) {
                throw new IOException("Dostawca zamknął połączenie");
            }
            return line;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
