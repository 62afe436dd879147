/*
 * Runs as a task that reads the matching active products once, ordered by name, and writes the
 * same list to one XML file per configured language. run builds the SQL filter from the owner's
 * mask, collects code and name pairs, ensures the output directory and calls write per language;
 * write builds a DOM with one Item per product and serializes it. Settings and the logger all come
 * from the owner, read when run executes. Failures are logged, not thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Writes the lane's pick-up list, the products the customer picks on the screen instead of scanning
 * them: for each language of PickUpListLang (';'-separated) the file
 * {@code <PickUpListXmlDir>/PickList_<language>.xml} with the active products whose code matches
 * PickUpListMask ('*' any characters; empty: the weighed products), each with its picture
 * {@code <PickUpListPicturesDir>/<code>.jpg} when there is one.
 */
class PickUpListGenerator implements Runnable {

    /**
     * Source of the mask, directories, language list and logger.
     */
    private final NcrCardPaymentUi owner;

    PickUpListGenerator(NcrCardPaymentUi owner) {
        this.owner = owner;
    }

    /** Whether the list is due again: a day has begun since the calendar's date, which moves to now. */
    static synchronized boolean isDue(GregorianCalendar calendar) {
        // Compares year and day of year, so 23:59 and 00:01 of the next day count as due;
        // synchronized so two callers sharing one calendar cannot both see due.
        GregorianCalendar now = new GregorianCalendar();
        boolean due = now.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
                || now.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR);
        // The calendar moves even when not due, so only the first call of a new day returns true.
        calendar.setTime(now.getTime());
        return due;
    }

    @Override
    public void run() {
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            String where;
            // An empty mask selects weighed products instead of a code pattern.
            if (owner.pickUpListMask.isEmpty()) {
                where = "Waga = 1";
            } else {
                where = "Kod LIKE :Mask";
                // The mask is bound as a parameter with '*' turned into SQL's '%': "29*" becomes
                // "29%".
                params.add(DbUtil.param("Mask", owner.pickUpListMask.replace('*', '%')));
            }
            ArrayList<String[]> products = new ArrayList<>();
            // Aktywny = 1 keeps only active products; ORDER BY Nazwa fixes the item order in every
            // language file.
            DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(),
                    "SELECT Kod, Nazwa FROM Towar WHERE Aktywny = 1 AND " + where + " ORDER BY Nazwa", params, null,
                    false);
            try {
                while (rows.hasNext()) {
                    DataRecord row = rows.next();
                    products.add(new String[] {row.getString("Kod"), row.getString("Nazwa")});
                }
            } finally {
                // Closes the cursor even when reading a row fails.
                rows.close();
            }
            // Created before any file is written; an existing directory is left as it is.
            Files.createDirectories(Paths.get(owner.pickUpListXmlDir));
            for (String language : ByteUtils.split(owner.pickUpListLang, ";")) {
                // Empty names are skipped, so no file named PickList_.xml is written.
                if (!language.isEmpty()) {
                    write(language, products);
                }
            }
            owner.logger.log(Level.INFO, "Lista pick-up: " + products.size() + " towarów");
        } catch (IOException | DbException | ParserConfigurationException | TransformerException e) {
            owner.logger.log(Level.SEVERE, "Błąd tworzenia listy pick-up: " + e);
        }
    }

    private void write(String language, ArrayList<String[]> products)
            throws IOException, ParserConfigurationException, TransformerException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element list = document.createElement("PickList");
        list.setAttribute("Language", language);
        for (String[] product : products) {
            Element item = document.createElement("Item");
            item.setAttribute("UPC", product[0]);
            item.setAttribute("Description", ProductQuery.formatName(product[1]));
            // The picture is only checked for existence, not read; the path string built from the
            // configured directory goes into the attribute.
            Path picture = Paths.get(owner.pickUpListPicturesDir, product[0] + ".jpg");
            if (Files.exists(picture)) {
                item.setAttribute("Picture", picture.toString());
            }
            list.appendChild(item);
        }
        document.appendChild(list);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Each language file is replaced in full on every run.
        try (OutputStream out = Files.newOutputStream(Paths.get(owner.pickUpListXmlDir, "PickList_" + language + ".xml"))) {
            transformer.transform(new DOMSource(document), new StreamResult(out));
        }
    }
}
