/*
 * Holds one lane message as a name plus an ordered list of name, type and value triples. The list
 * is filled either by addField and setTotals before sending, or by parse from received XML.
 * serialize writes the same structure back out as UTF-8 XML. getType maps the name onto
 * IncomingType, while setType takes an OutgoingType, so the one name field serves both directions.
 * Lookups scan the list in order, so duplicate field names are kept and the first one wins.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A message of the self-checkout lane (PosNcrClient): its name and its fields, each with a name, a
 * type ("string" or "int") and a value, as the XML
 * {@code <message name="ItemSold"><fields><field name="UPC" ftype="string">100</field></fields></message>}.
 * A field whose value is null is left out.
 */
public class Message {

    private String name = "";
    /**
     * Each entry is {name, type, value} in that order; getValue and toLogString read index 2.
     */
    private final List<String[]> fields = new ArrayList<>();

    public void setType(OutgoingType type) {
        this.name = type.name();
    }

    /** The kind of a message from the lane; Unknown for a name the program does not know. */
    public IncomingType getType() {
        try {
            return IncomingType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return IncomingType.Unknown;
        }
    }

    public void addField(String fieldName, String type, String value) {
        if (value != null) {
            fields.add(new String[] {fieldName, type, value});
        }
    }

    /** The value of the first field of the name, or null. */
    public String getValue(String fieldName) {
        for (String[] field : fields) {
            if (field[0].equals(fieldName)) {
                return field[2];
            }
        }
        return null;
    }

    /** The receipt's totals, in grosze: what is left to pay and the receipt's total. */
    public void setTotals(PaymentState totals) {
        // The pattern "0" writes no decimal part, which matches the "int" field type.
        addField("BalanceDue", "int", totals.amount.format("0"));
        addField("TotalAmount", "int", totals.limit.format("0"));
    }

    public String toLogString() {
        // The log text leaves out the types and puts each field on its own indented line, for
        // example ItemSold followed by the line UPC=100.
        StringBuilder text = new StringBuilder(name);
        for (String[] field : fields) {
            text.append("\n  ").append(field[0]).append('=').append(field[2]);
        }
        return text.toString();
    }

    public void parse(byte[] xml) throws SAXException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With DOCTYPE declarations forbidden, any document that contains one is rejected with
            // a SAXException, which also keeps external entities from being resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
            // The name and fields change only after parsing succeeds, so a malformed document
            // leaves the message as it was.
            name = root.getAttribute("name");
            fields.clear();
            // getElementsByTagName finds field elements at any depth, in document order, not only
            // those inside the fields element.
            NodeList list = root.getElementsByTagName("field");
            for (int i = 0; i < list.getLength(); i++) {
                Element field = (Element) list.item(i);
                fields.add(new String[] {field.getAttribute("name"), field.getAttribute("ftype"), field.getTextContent()});
            }
        } catch (ParserConfigurationException e) {
            // A configuration failure, such as an unsupported feature, is rethrown as a
            // SAXException, so callers handle a single exception type.
            throw new SAXException(e);
        }
    }

    public ByteArrayOutputStream serialize() {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("message");
            root.setAttribute("name", name);
            Element list = document.createElement("fields");
            for (String[] field : fields) {
                Element element = document.createElement("field");
                element.setAttribute("name", field[0]);
                element.setAttribute("ftype", field[1]);
                element.setTextContent(field[2]);
                list.appendChild(element);
            }
            root.appendChild(list);
            document.appendChild(root);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out;
        } catch (ParserConfigurationException | TransformerException e) {
            // the JDK's own XML parser and transformer are always configured
            throw new IllegalStateException(e);
        }
    }
}
