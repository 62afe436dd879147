/*
 * Reads and writes a card-panel layout as XML using the JDK DOM parser and transformer. read walks
 * the document recursively: each panel element becomes a LayoutPanel appended to its parent, and
 * each card element becomes a CardItem with its entries, added to the panel it sits in. write
 * mirrors this, writing each panel's cards before its sub-panels. A layout written and read back
 * therefore keeps its attributes and the order within cards and within panels. Malformed XML and
 * bad attribute values surface as IOException.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;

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
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The file of a card-panel layout (e.g. cardPanels/rtvpanels1.xml under the data directory): the
 * panels with their cards and entries, as XML. The layout is read into a root panel whose
 * children are the panels of the top level.
 */
public final class CardLayoutFile {

    private CardLayoutFile() {
    }

    /** The layout of the file; a file that does not exist gives an empty layout. */
    public static LayoutPanel read(File file) throws IOException {
        // The root has an empty name and no attributes of its own; only its cards and children
        // come from the file.
        LayoutPanel root = new LayoutPanel("");
        // A missing file returns the empty root rather than throwing.
        if (!file.exists()) {
            return root;
        }
        try {
            Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            readChildren(top, root);
        } catch (ParserConfigurationException | SAXException | IllegalArgumentException e) {
            throw new IOException("Nieprawidłowy plik układu " + file + ": " + e.getMessage(), e);
        }
        return root;
    }

    private static void readChildren(Element element, LayoutPanel panel) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text nodes, such as the indentation between elements, are skipped.
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element) node;
            // Elements whose tag is neither panel nor card are ignored, along with their contents.
            if (child.getTagName().equals("panel")) {
                LayoutPanel sub = new LayoutPanel(child.getAttribute("name"));
                sub.setScale(Integer.parseInt(child.getAttribute("scale")));
                sub.setMode(EditMode.valueOf(child.getAttribute("mode")));
                sub.setOffset(new Point(number(child, "x"), number(child, "y")));
                sub.setSize(new Dimension(number(child, "width"), number(child, "height")));
                // Each sub-panel is appended at the end so children keep the file's order.
                panel.add(panel.children().size(), sub);
                // The recursion reads the sub-panel's own cards and nested panels into it.
                readChildren(child, sub);
            } else if (child.getTagName().equals("card")) {
                CardItem card = new CardItem(child.getAttribute("label"), child.getAttribute("image"));
                card.setPosition(new Point(number(child, "x"), number(child, "y")));
                card.setSize(new CardItem.Size(number(child, "width"), number(child, "height")));
                // Every element child of a card is taken as an entry, whatever its tag.
                for (Node e = child.getFirstChild(); e != null; e = e.getNextSibling()) {
                    if (e instanceof Element) {
                        Element entry = (Element) e;
                        card.entries().add(new ImageCardEntry(entry.getAttribute("code"), entry.getAttribute("image"),
                                ImageSource.valueOf(entry.getAttribute("source"))));
                    }
                }
                panel.cards().add(card);
            }
        }
    }

    private static int number(Element element, String name) {
        // A missing attribute makes parseInt throw NumberFormatException, which read turns into an
        // IOException.
        return Integer.parseInt(element.getAttribute(name));
    }

    /** Writes the layout of the root's panels; the directory is made when missing. */
    public static void write(File file, LayoutPanel root) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element top = doc.createElement("cardPanels");
            doc.appendChild(top);
            writeChildren(doc, top, root);
            // getAbsoluteFile makes sure a bare file name still has a parent directory to create.
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Transformer out = TransformerFactory.newInstance().newTransformer();
            // Indenting adds whitespace text nodes, which readChildren skips on the way back in.
            out.setOutputProperty(OutputKeys.INDENT, "yes");
            out.transform(new DOMSource(doc), new StreamResult(file));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException("Nie można zapisać układu " + file + ": " + e.getMessage(), e);
        }
    }

    private static void writeChildren(Document doc, Element element, LayoutPanel panel) {
        // Cards are written first and sub-panels after; read keeps the order within each kind.
        for (CardItem card : panel.cards()) {
            Element c = doc.createElement("card");
            c.setAttribute("label", card.label());
            c.setAttribute("image", card.imagePath());
            set(c, "x", card.position().x);
            set(c, "y", card.position().y);
            set(c, "width", card.size().width());
            set(c, "height", card.size().height());
            for (CardEntry entry : card.entries()) {
                Element e = doc.createElement("entry");
                e.setAttribute("code", entry.code());
                e.setAttribute("image", entry.path());
                e.setAttribute("source", entry.source().name());
                c.appendChild(e);
            }
            element.appendChild(c);
        }
        for (LayoutPanel sub : panel.children()) {
            Element p = doc.createElement("panel");
            p.setAttribute("name", sub.getName());
            set(p, "scale", sub.getScale());
            // Enum constant names are written so that valueOf restores them on read.
            p.setAttribute("mode", sub.mode().name());
            set(p, "x", sub.offset().x);
            set(p, "y", sub.offset().y);
            set(p, "width", sub.size().width);
            set(p, "height", sub.size().height);
            writeChildren(doc, p, sub);
            element.appendChild(p);
        }
    }

    private static void set(Element element, String name, int value) {
        element.setAttribute(name, Integer.toString(value));
    }
}
