/*
 * Static factory for print elements and bands, plus a loader that turns an XML template file into
 * a PrintTemplate. load parses the file, fills a ReportOwner with sample fields and rows, and
 * turns each band child into a PrintBand through band, which builds its lines and texts with
 * createLine and createText. number and children read integer attributes and direct child
 * elements. Parse errors and bad attribute values both come out as PrintFormatException naming the
 * file.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Makes the elements and bands of printouts, and loads the graphic print templates.
 */
public final class ElementFactory {

    private ElementFactory() {
    }

    /**
     * A text in the width, aligned in it: the value of the printout's field of the name (uf_ a field
     * of the printout, if_ of a table row), or the text itself. A right anchor puts the point at the
     * right end of the width.
     */
    public static PrintElement createText(String text, Point point, Anchor anchor, Font font, int width,
            Alignment alignment) {
        // at shifts the point before the element is built, so the element holds the left end of
        // its width whatever the anchor.
        return new PrintElement(text, at(point, anchor, width), font, width, alignment, null);
    }

    private static Point at(Point point, Anchor anchor, int width) {
        // Only the two right anchors move the point, left by the width: point (300, 40) with width
        // 100 and atRightTop gives (200, 40); every other anchor keeps the point as given.
        return anchor == Anchor.atRightTop || anchor == Anchor.atRightBottom ? new Point(point.x - width, point.y) : point;
    }

    /** The label of the copy printed (uf_CopyLabel: ORYGINAŁ, KOPIA ...). */
    public static PrintElement createCopyLabel(Point point, Anchor anchor, Font font, int width, Alignment alignment) {
        return createText("uf_CopyLabel", point, anchor, font, width, alignment);
    }

    /** The number of the page (uf_PageNumber). */
    public static PrintElement createPageNumber(Point point, Anchor anchor, Font font, int width, Alignment alignment) {
        return createText("uf_PageNumber", point, anchor, font, width, alignment);
    }

    /** The number of pages (uf_PageCount). */
    public static PrintElement createPageCount(Point point, Anchor anchor, Font font, int width, Alignment alignment) {
        return createText("uf_PageCount", point, anchor, font, width, alignment);
    }

    /** A frame; a text printout draws its top edge. */
    public static PrintElement createRectangle(int x, int y, int width, int height, int thickness, Anchor anchor) {
        // The line runs from (x, y) to (x + width, y): x 10, y 20, width 50 gives (10, 20) to (60,
        // 20) at the given thickness.
        return createLine(new Point(x, y), new Point(x + width, y), thickness);
    }

    /** A text in the width and colour. */
    public static PrintElement createText(String text, Point point, Anchor anchor, Font font, int width,
            Color color) {
        // Always left-aligned; the colour goes to the element, where the aligned createText passes
        // null.
        return new PrintElement(text, point, font, width, Alignment.Left, color);
    }

    /** A text broken into lines of the width; on a text printout it is cut to the width. */
    public static PrintElement createWrappedText(String text, Point point, Anchor anchor, Font font, int width,
            Color color) {
        return new PrintElement(text, point, font, width, Alignment.Left, color);
    }

    public static PrintElement createLine(Point start, Point end, int thickness) {
        return new PrintElement(start, end, thickness);
    }

    public static PrintBand createBand(String name, PrintElement[] elements, int height, BandType type) {
        return new PrintBand(name, elements, height, type);
    }

    /**
     * A band of a table. The width, the page mode and the sub-bands place it on a page; a text
     * printout has no pages.
     */
    public static PrintBand createBand(String name, PrintElement[] elements, int height, int width, BandType type,
            boolean pageMode, boolean keepTogether, PrintBand[] children) {
        return new PrintBand(name, elements, height, type);
    }

    /** An empty lookup of spans; the printing fills it from the headers of the template it prints. */
    public static SpanLookup createLookup() {
        return new SpanLookup();
    }

    /** Loads a graphic print template: its places and widths in print units. */
    public static PrintTemplate load(String fileName) throws PrintFormatException {
        return load(fileName, 1);
    }

    /**
     * Loads a print template of the XML file: the root {@code template} (title, width) holds the
     * printout's sample data, {@code field} (name, value) and {@code row} (the band of its table, if
     * not the printout's own, and a value for each field name), and its {@code band}s (name, type of BandType, height) of {@code text} (x, y,
     * width, align, font size; the element's text is its field name or literal text) and
     * {@code line} (x, y, width) elements. Places and widths are multiplied by the scale.
     */
    static PrintTemplate load(String fileName, int scale) throws PrintFormatException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature on, a file with a DOCTYPE declaration fails to parse with a
            // SAXException, and a parser lacking the feature throws ParserConfigurationException;
            // both end in the catch below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new PrintFormatException("Błędny plik szablonu " + fileName + ": " + ex.getMessage(), ex);
        }
        try {
            // The template's width, scaled, is the owner's first argument; a template without a
            // width attribute gives 0.
            ReportOwner owner = new ReportOwner(number(root, "width", 0) * scale, 0, new String[0]);
            // The title attribute is stored as the field uf_reportName.
            owner.setField("uf_reportName", root.getAttribute("title"));
            List<PrintBand> bands = new ArrayList<>();
            // Children are handled in file order; elements other than field, row and band are
            // skipped.
            for (Element child : children(root)) {
                if (child.getTagName().equals("field")) {
                    owner.setField(child.getAttribute("name"), child.getAttribute("value"));
                } else if (child.getTagName().equals("row")) {
                    // Every attribute of the row becomes a map entry: a row with attributes band
                    // items, code A1 and qty 2 gives band=items, code=A1, qty=2, and removing band
                    // then leaves code and qty for the items table.
                    Map<String, String> values = new HashMap<>();
                    NamedNodeMap attributes = child.getAttributes();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                    }
                    // band is taken out so it is not kept as a field value; remove returns null
                    // when the row has no band attribute.
                    String band = values.remove("band");
                    if (band == null) {
                        owner.rows.add(values);
                    } else {
                        owner.addRow(band, values);
                    }
                } else if (child.getTagName().equals("band")) {
                    bands.add(band(child, scale));
                }
            }
            // The array is built once and captured, so every getBands call returns the same array
            // object.
            PrintBand[] array = bands.toArray(new PrintBand[0]);
            return new PrintTemplate() {
                @Override
                public PrintBand[] getBands() {
                    return array;
                }

                @Override
                public ReportOwner getOwner() {
                    return owner;
                }
            };
        } catch (IllegalArgumentException ex) {
            // Catches NumberFormatException from number, and the IllegalArgumentException that
            // Alignment.valueOf or BandType.valueOf throws for a name matching no constant.
            throw new PrintFormatException("Błędny szablon " + fileName + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds one band from its line and text children, skipping any other child element; every x,
     * y and width is multiplied by the scale, so x 5 at scale 2 becomes 10.
     */
    private static PrintBand band(Element band, int scale) {
        List<PrintElement> elements = new ArrayList<>();
        for (Element element : children(band)) {
            Point point = new Point(number(element, "x", 0) * scale, number(element, "y", 0) * scale);
            int width = number(element, "width", 0) * scale;
            if (element.getTagName().equals("line")) {
                elements.add(createLine(point, new Point(point.x + width, point.y), 1));
            } else if (element.getTagName().equals("text")) {
                // The element's text content is its field name or literal text; the font is plain
                // Monospaced at the size attribute, 9 when absent, and align must name an
                // Alignment constant exactly.
                elements.add(createText(element.getTextContent(), point, Anchor.atLeftTop,
                        new Font("Monospaced", Font.PLAIN, number(element, "size", 9)), width,
                        element.hasAttribute("align") ? Alignment.valueOf(element.getAttribute("align")) : Alignment.Left));
            }
        }
        // The height is scaled too; a band without a type attribute fails in BandType.valueOf.
        return createBand(band.getAttribute("name"), elements.toArray(new PrintElement[0]),
                number(band, "height", 0) * scale, BandType.valueOf(band.getAttribute("type")));
    }

    private static int number(Element element, String name, int otherwise) {
        // Trims and then parses: " 12 " gives 12, while "12px" or an empty value throws
        // NumberFormatException; an absent attribute gives the default.
        return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name).trim()) : otherwise;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        // Walks the direct children only, not deeper descendants, and skips text, comment and
        // other non-element nodes such as whitespace between elements.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
