/*
 * Builds, once, a fixed print layout of a Polish VAT invoice document made of bands: groups of
 * text, line and rectangle elements placed in a coordinate space 1950 units wide. The constructor
 * fills one reusable element list for each band, copies it into an array inside a new band, clears
 * it and moves on. The bands are collected in the order they are appended, and that order is the
 * array getBands returns. Text arguments are either fixed labels or names prefixed uf_ or if_, and
 * the if_ names appear in TableLine bands. getInstance creates the layout on its first call and
 * returns the same object afterwards, and the remaining getters return constants.
 */
package unnamed;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

/**
 * Print template with one shared instance. Every value it exposes is fixed when the constructor
 * finishes.
 */
final class InvoiceFormat implements PrintTemplate {
    /**
     * Two labels, "ORYGINAŁ" first and "KOPIA" second. getCopyLabels returns this same array
     * rather than a copy.
     */
    private static final String[] copyLabels = {
            "ORYGINAŁ",     // oryginał
            "KOPIA",        // kopia
    };

    /**
     * tylko jedna instancja
     */
    private static InvoiceFormat instance = null;

    /**
     * tablica formatów stron dokumentu
     */
    private final PrintBand[] bands;

    /**
     * konstruktor domyślny
     */
    private InvoiceFormat() {
        // Collects the finished bands in order. toBandArray turns it into the bands field at the
        // end of the constructor.
        LinkedList<PrintBand> lstBd = new LinkedList<>();
        // Scratch list reused for every band: elements are appended, snapshotted with
        // toElementArray, then cleared. Anything left in it when the next band is created also
        // ends up in that band.
        LinkedList<PrintElement> lstEl = new LinkedList<>();

        // java.awt.Font sizes are in points. All fonts share one family and differ only in style
        // and size (7 to 14), and each is shared by many elements below.
        final Font fontA4s = new Font("Arial", Font.ITALIC, 7);
        final Font fontA4n = new Font("Arial", Font.PLAIN, 8);
        final Font fontOtherPages = new Font("Arial", Font.PLAIN, 9);
        final Font fontOtherPagesB = new Font("Arial", Font.BOLD, 9);
        final Font fontSprzedawca = new Font("Arial", Font.ITALIC, 9);
        final Font fontSprzedawcaNapis = new Font("Arial", Font.PLAIN, 10);
        final Font fontSprzedawcaNapisB = new Font("Arial", Font.BOLD, 10);
        final Font fontNabywca = new Font("Arial", Font.ITALIC, 11);
        final Font fontNrFaktury = new Font("Arial", Font.PLAIN, 12);
        final Font fontSlown = new Font("Arial", Font.ITALIC, 12);
        final Font fontTitle = new Font("Arial", Font.PLAIN, 14);
        final Font fontTabHeader = new Font("Arial", Font.PLAIN, 11);
        final Font fontTabHeaderB = new Font("Arial", Font.BOLD, 11);

        // dane sprzedawcy
        lstEl.addLast(ElementFactory.createText("uf_ShopName", new Point(0, 0), Anchor.atLeftTop, fontOtherPages, 1950, Alignment.Left));
        // The address row splits the width exactly: address 0..1200, "Tel.:" 1210..1270, phone
        // 1280..1950 (1280 + 670 = 1950), with 10-unit gaps between cells.
        lstEl.addLast(ElementFactory.createText("uf_ShopAddress", new Point(0, 40), Anchor.atLeftTop, fontA4n, 1200, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("Tel.:", new Point(1210, 40), Anchor.atLeftTop, fontA4n, 60, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_ShopPhone", new Point(1280, 40), Anchor.atLeftTop, fontA4n, 670, Alignment.Left));
        // Third row at y=80: "NIP:" 0..60, value 70..520, "Konto:" 530..620, account 630..1950
        // (630 + 1320 = 1950).
        lstEl.addLast(ElementFactory.createText("NIP:", new Point(0, 80), Anchor.atLeftTop, fontA4n, 60, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_ShopNip", new Point(70, 80), Anchor.atLeftTop, fontA4n, 450, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("Konto:", new Point(530, 80), Anchor.atLeftTop, fontA4n, 90, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_ShopBankAccount", new Point(630, 80), Anchor.atLeftTop, fontA4n, 1320, Alignment.Left));
        // Height 120 covers the three rows at y=0, 40 and 80, each 40 apart, plus room below the
        // last.
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 120, BandType.Basic));
        lstEl.clear();

        // BDO
        lstEl.addLast(ElementFactory.createText("Numer rejestrowy BDO:", new Point(0, 0), Anchor.atLeftTop, fontA4n, 300, Alignment.Left));
        // Value starts 10 units after the 300-wide label and runs to 1950 (310 + 1640).
        lstEl.addLast(ElementFactory.createText("uf_bdo", new Point(310, 0), Anchor.atLeftTop, fontA4n, 1640, Alignment.Left));
        // Kept in its own band named ds_Bdo rather than ds_General. Its height of 38 is just under
        // the 40-unit row step used above.
        lstBd.add(ElementFactory.createBand("ds_Bdo", toElementArray(lstEl), 38, BandType.Basic));
        lstEl.clear();

        //kreska
        lstEl.addLast(ElementFactory.createLine(new Point(0, 0), new Point(1950, 0), 1));
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 40, BandType.Basic));
        lstEl.clear();

        //numer faktury itd.
        lstEl.addLast(ElementFactory.createText("Faktura VAT nr ", new Point(940, 0), Anchor.atRightTop, fontTitle, 940, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("uf_DocNumber", new Point(950, 0), Anchor.atLeftTop, fontTitle, 700, Alignment.Left));
        // createCopyLabel gets a position, font, width and alignment but no text. It fills
        // 1660..1950 (1660 + 290), right-aligned to the page edge.
        lstEl.addLast(ElementFactory.createCopyLabel(new Point(1660, 0), Anchor.atLeftTop, fontTitle, 290, Alignment.Right));

        // Two-column grid with rows at y=90, 150 and 210 (steps of 60). Left labels are 430 wide
        // and left values start at 440, 10 units later.
        lstEl.addLast(ElementFactory.createText("Data wystawienia:", new Point(0, 90), Anchor.atLeftTop, fontNrFaktury, 430, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_DocDate", new Point(440, 90), Anchor.atLeftTop, fontSlown, 530, Alignment.Left));
        // Right-hand column: labels 980..1310, values 1350..1950 (1350 + 600). The date-of-sale
        // row at y=150 has no right-hand entry.
        lstEl.addLast(ElementFactory.createText("Numer kasy:", new Point(980, 90), Anchor.atLeftTop, fontNrFaktury, 330, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_DocPosName", new Point(1350, 90), Anchor.atLeftTop, fontSlown, 600, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("Data sprzedaży:", new Point(0, 150), Anchor.atLeftTop, fontNrFaktury, 430, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_DocDateOfSale", new Point(440, 150), Anchor.atLeftTop, fontSlown, 530, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("Data oryg. faktury:", new Point(0, 210), Anchor.atLeftTop, fontNrFaktury, 430, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_BaseDocDate", new Point(440, 210), Anchor.atLeftTop, fontSlown, 530, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("Nr oryg. faktury:", new Point(980, 210), Anchor.atLeftTop, fontNrFaktury, 330, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_BaseDocNumber", new Point(1350, 210), Anchor.atLeftTop, fontSlown, 600, Alignment.Left));
        // A height of 300 leaves space below the last row at y=210.
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 300, BandType.Basic));
        lstEl.clear();

        //kreska
        int top = 0;
        // Draws an open bracket over the left box: a horizontal line at y=30 from 0 to 950, with
        // the two short verticals below dropping to y=45, the band's full height.
        lstEl.addLast(ElementFactory.createLine(new Point(0, top + 30), new Point(950, top + 30), 1));//kreska dla sprzedawcy
        lstEl.addLast(ElementFactory.createLine(new Point(0, top + 30), new Point(0, top + 45), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(950, top + 30), new Point(950, top + 45), 1));

        // The only heading here read through Messages.getBundle(). It is read once, when the
        // single instance is built, and stays fixed in the band afterwards. It is centred in 230
        // units starting at 360, over the 0..950 box.
        lstEl.addLast(ElementFactory.createText(Messages.getBundle().getString("TPrintFormatInvoice.Sprzedawca"), new Point(360, top), Anchor.atLeftTop, fontTabHeader, 230, Alignment.Center));//sprzedawca

        // Same bracket for the right box, 1000..1950, leaving a 50-unit gap between the two boxes.
        lstEl.addLast(ElementFactory.createLine(new Point(1000, top + 30), new Point(1950, top + 30), 1));//kreska dla nabywcy
        lstEl.addLast(ElementFactory.createLine(new Point(1000, top + 30), new Point(1000, top + 45), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(1950, top + 30), new Point(1950, top + 45), 1));
        // Centred over the right box: 1330 + 290 = 1620, roughly symmetric about 1475, the box's
        // midpoint.
        lstEl.addLast(ElementFactory.createText("nabywca/płatnik", new Point(1330, top), Anchor.atLeftTop, fontTabHeader, 290, Alignment.Center));//nabywca
        // Height 45 matches the lowest point of the tick lines.
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 45, BandType.Basic));

        // Cleared so the brackets do not reappear in the name band below.
        lstEl.clear();
        //Prawa i lewa strona z korekty faktury, dane sprzedawcy

        // band z lewej strony
        lstEl.addLast(ElementFactory.createText("uf_ShopName", new Point(20, 0), Anchor.atLeftTop, fontTabHeaderB, 925, Alignment.Left));// nazwa sprzedawcy
        // kreski z lewej strony
        lstEl.addLast(ElementFactory.createLine(new Point(0, 0), new Point(0, 50), 1));
        // The left and right edge lines continue the bracket downward. The text inside is indented
        // 20 units from x=0, or from x=1000 on the right.
        lstEl.addLast(ElementFactory.createLine(new Point(950, 0), new Point(950, 50), 1));
        // band z prawej strony
        lstEl.addLast(ElementFactory.createText("uf_TaxPayerName", new Point(1020, 0), Anchor.atLeftTop, fontTabHeaderB, 925, Alignment.Left));// nazwa nabywcy

        //prawa kreska
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 0), new Point(1000, 52), 1));
        // These verticals are 52 long, matching the 52-high customer-name band further down.
        lstEl.addLast(ElementFactory.createLine(new Point(1950, 0), new Point(1950, 52), 1));

        // Built as a TableLine band under its own name, unlike the surrounding ds_General bands,
        // with one row 50 high.
        lstBd.add(ElementFactory.createBand("ds_ShopNameA4", toElementArray(lstEl), 50, BandType.TableLine));
        lstEl.clear();

        // lewy band
        lstEl.addLast(ElementFactory.createText("uf_ShopAddress", new Point(20, 0), Anchor.atLeftTop, fontTabHeader, 925, Alignment.Left));// adres sprzedawcy

        // The NIP label and value sit on a second row at y=50. The value starts at 115, 5 units
        // after the 90-wide label that begins at 20.
        lstEl.addLast(ElementFactory.createText("NIP:", new Point(20, 50), Anchor.atLeftTop, fontTabHeader, 90, Alignment.Left));//nip
        // 115 + 830 = 945, 5 units short of the box's right edge at 950.
        lstEl.addLast(ElementFactory.createText("uf_ShopNip", new Point(115, 50), Anchor.atLeftTop, fontTabHeader, 830, Alignment.Left));//nip

        // Closes the left box at y=110; its side lines run the full 0..110. The band height of 120
        // leaves 10 units below.
        lstEl.addLast(ElementFactory.createLine(new Point(0, 110), new Point(950, 110), 1));//dolna kreska
        lstEl.addLast(ElementFactory.createLine(new Point(0, 0), new Point(0, 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(950, 0), new Point(950, 110), 1));
        //prawa strona
        lstEl.addLast(ElementFactory.createText("uf_TaxPayerAddress", new Point(1020, 0), Anchor.atLeftTop, fontTabHeader, 925, Alignment.Left));// adres nabywcy
        // Unlike the left side, the buyer's NIP is a single element with no separate "NIP:" label,
        // 925 wide from 1020.
        lstEl.addLast(ElementFactory.createText("uf_TaxPayerNip", new Point(1020, 50), Anchor.atLeftTop, fontTabHeader, 925, Alignment.Left));// nip

        // kreski dolne
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 110), new Point(1950, 110), 1));
        // Sides of the right box over 0..110, mirroring the left box offset by 1000.
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 0), new Point(1000, 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(1950, 0), new Point(1950, 110), 1));

        // Closing band of the seller/buyer pair, height 120.
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 120, BandType.Basic));
        lstEl.clear();

        //Odbiorca tabelka - band naglowek z prawej strony
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 30), new Point(1950, 30), 1));//kreska dla odbiorcy
        // Same bracket shape as the buyer heading, but only over the right half (1000..1950).
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 30), new Point(1000, 45), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(1950, 30), new Point(1950, 45), 1));
        // Centred in 210 units from 1370, so it spans 1370..1580 inside the right box.
        lstEl.addLast(ElementFactory.createText("odbiorca", new Point(1370, 0), Anchor.atLeftTop, fontTabHeader, 210, Alignment.Center));//odbiorca
        // Header band of the ds_AdditionalTabA4 group, followed by its line and footer bands
        // below.
        lstBd.add(ElementFactory.createBand("ds_AdditionalTabA4", toElementArray(lstEl), 45, BandType.TableHeader));
        lstEl.clear();

        //band z prawej strony, dane odbiorcy
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 0), new Point(1000, 52), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(1950, 0), new Point(1950, 52), 1));
        // Bold like the seller and buyer names, indented 20 from the box edge.
        lstEl.addLast(ElementFactory.createText("uf_CustomerName", new Point(1020, 0), Anchor.atLeftTop, fontTabHeaderB, 925, Alignment.Left));//customer name
        // Named ds_CustomerNameA4, separately from the surrounding ds_AdditionalTabA4 bands.
        lstBd.add(ElementFactory.createBand("ds_CustomerNameA4", toElementArray(lstEl), 52, BandType.TableLine));
        lstEl.clear();

        // One 42-high row of the ds_AdditionalTabA4 group, with side lines matching the height.
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 0), new Point(1000, 42), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(1950, 0), new Point(1950, 42), 1));
        // The only if_ text in this group, laid out with the same 20-unit indent and 925 width as
        // the name row above.
        lstEl.addLast(ElementFactory.createText("if_CustomerText", new Point(1020, 0), Anchor.atLeftTop, fontTabHeader, 925, Alignment.Left));
        // Uses the same name and TableLine type as the 42-unit rows of the product and VAT tables.
        lstBd.add(ElementFactory.createBand("ds_AdditionalTabA4", toElementArray(lstEl), 42, BandType.TableLine));
        lstEl.clear();

        //stopka tabelki odbiorcy
        lstEl.addLast(ElementFactory.createLine(new Point(1000, 0), new Point(1950, 0), 1));
        // The footer holds only the closing line at y=0 along the bottom of the recipient box,
        // inside a 42-high band.
        lstBd.add(ElementFactory.createBand("ds_AdditionalTabA4", toElementArray(lstEl), 42, BandType.TableFooter));

        // lista nie jest czyszczona - kreska stopki trafia też do nagłówka kolejnych stron
        lstEl.addLast(ElementFactory.createText("uf_DocNumber", new Point(1950, 0), Anchor.atRightTop, fontSprzedawca, 450, Alignment.Right));

        // This band therefore contains two elements: the bottom line (1000..1950 at y=0) and the
        // document number right-aligned to x=1950 in a 450-wide box. It is 70 high.
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 70, BandType.NotFirstPageHeader));

        // Cleared here, so the column grid below starts from an empty list.
        lstEl.clear();

        //kolumny w tableli
        int[] columnWidth = {
                90,
                310,
                870,
                950,
                1110,
                1300,
                1495,
                1560,
                1760,
                1950 };

        // columnWidth holds each column's right edge, so column i spans
        // columnWidth[i-1]..columnWidth[i], and the first spans 0..90. The frame is 1950 by 110,
        // and each divider below runs its full height.
        lstEl.addLast(ElementFactory.createRectangle(0, 0, 1950, 110, 1, Anchor.atLeftTop));//ramka
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[0], 0), new Point(columnWidth[0], 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[1], 0), new Point(columnWidth[1], 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[2], 0), new Point(columnWidth[2], 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[3], 0), new Point(columnWidth[3], 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[4], 0), new Point(columnWidth[4], 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[5], 0), new Point(columnWidth[5], 110), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[6], 0), new Point(columnWidth[6], 110), 1));
        // The divider at 1560 starts at y=60, so it splits only the lower half of the tax column
        // group. The upper half stays one cell for "Podatek".
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[7], 60), new Point(columnWidth[7], 110), 1));
        // Together with index 6 (1495), this bounds the two-level tax group 1495..1760. The last
        // edge (1950) is covered by the frame.
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth[8], 0), new Point(columnWidth[8], 110), 1));

        // Each header cell starts 5 units right of its left edge and is 10 narrower than the
        // column, giving a 5-unit margin per side. For example "Lp." spans 5..85 and "Towar" spans
        // 315..865 (870 - 310 - 10 = 550).
        lstEl.addLast(ElementFactory.createText("Lp.", new Point(5, 40), Anchor.atLeftTop, fontOtherPages, columnWidth[0] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("PKWiU", new Point(columnWidth[0] + 5, 40), Anchor.atLeftTop, fontOtherPages, columnWidth[1] - columnWidth[0] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("Towar", new Point(columnWidth[1] + 5, 40), Anchor.atLeftTop, fontOtherPages, columnWidth[2] - columnWidth[1] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("JM", new Point(columnWidth[2] + 5, 40), Anchor.atLeftTop, fontOtherPages, columnWidth[3] - columnWidth[2] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("Ilość", new Point(columnWidth[3] + 5, 40), Anchor.atLeftTop, fontOtherPages, columnWidth[4] - columnWidth[3] - 10, Alignment.Center));

        // Two-line headings place the first word at y=20 and the second at y=60. Single-line
        // headings use y=40, about halfway.
        lstEl.addLast(ElementFactory.createText("Cena", new Point(columnWidth[4] + 5, 20), Anchor.atLeftTop, fontOtherPages, columnWidth[5] - columnWidth[4] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("brutto", new Point(columnWidth[4] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth[5] - columnWidth[4] - 10, Alignment.Center));

        lstEl.addLast(ElementFactory.createText("Wartość", new Point(columnWidth[5] + 5, 20), Anchor.atLeftTop, fontOtherPages, columnWidth[6] - columnWidth[5] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("netto", new Point(columnWidth[5] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth[6] - columnWidth[5] - 10, Alignment.Center));

        // Spans two columns, 1495..1760: x=1500, width 1760 - 1495 - 10 = 255, and sits at y=15
        // above the split line that starts at 60.
        lstEl.addLast(ElementFactory.createText("Podatek", new Point(columnWidth[6] + 5, 15), Anchor.atLeftTop, fontOtherPages, columnWidth[8] - columnWidth[6] - 10, Alignment.Center));
        // "%" fits the narrow rate column: 1560 - 1495 - 10 = 55 units wide.
        lstEl.addLast(ElementFactory.createText("%", new Point(columnWidth[6] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth[7] - columnWidth[6] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("kwota", new Point(columnWidth[7] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth[8] - columnWidth[7] - 10, Alignment.Center));

        // The last column runs to the page width: 1950 - 1760 - 10 = 180.
        lstEl.addLast(ElementFactory.createText("Wartość", new Point(columnWidth[8] + 5, 20), Anchor.atLeftTop, fontOtherPages, columnWidth[9] - columnWidth[8] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("brutto", new Point(columnWidth[8] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth[9] - columnWidth[8] - 10, Alignment.Center));

        // Header height 120 is 10 more than the 110-high frame.
        lstBd.add(ElementFactory.createBand("ds_ProductTable", toElementArray(lstEl), 120, BandType.TableHeader));
        lstEl.clear();

        // The row layout reuses the header cells' +5 x and -10 width. Numeric cells (Lp, quantity,
        // prices, rate and amounts) are right-aligned, and the text cells (PKWiU, name, unit) are
        // left-aligned.
        lstEl.addLast(ElementFactory.createText("if_LineLp", new Point(5, 0), Anchor.atLeftTop, fontA4n, columnWidth[0] - 10, Alignment.Right));
        // nr pkwiu
        lstEl.addLast(ElementFactory.createText("if_LinePkwiu", new Point(columnWidth[0] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[1] - columnWidth[0] - 10, Alignment.Left));
        // nazwa towaru
        lstEl.addLast(ElementFactory.createText("if_LineProductName", new Point(columnWidth[1] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[2] - columnWidth[1] - 10, Alignment.Left));
        // jm
        lstEl.addLast(ElementFactory.createText("if_LineUnitName", new Point(columnWidth[2] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[3] - columnWidth[2] - 10, Alignment.Left));
        //ilość
        lstEl.addLast(ElementFactory.createText("if_LineQuantity", new Point(columnWidth[3] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[4] - columnWidth[3] - 10, Alignment.Right));

        //cenabrutto_PR
        lstEl.addLast(ElementFactory.createText("if_LinePriceBrt", new Point(columnWidth[4] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[5] - columnWidth[4] - 10, Alignment.Right));
        //wartosc_PR
        lstEl.addLast(ElementFactory.createText("if_LineAmountNet", new Point(columnWidth[5] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[6] - columnWidth[5] - 10, Alignment.Right));

        //Stawka VAT
        lstEl.addLast(ElementFactory.createText("if_LineVatRate", new Point(columnWidth[6] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[7] - columnWidth[6] - 10, Alignment.Right));
        //Kwota podatku
        lstEl.addLast(ElementFactory.createText("if_LineAmountVat", new Point(columnWidth[7] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[8] - columnWidth[7] - 10, Alignment.Right));
        //Wartosc brutto_PR
        lstEl.addLast(ElementFactory.createText("if_LineAmountBrt", new Point(columnWidth[8] + 5, 0), Anchor.atLeftTop, fontA4n, columnWidth[9] - columnWidth[8] - 10, Alignment.Right));
        // A single 42-high row. Unlike the header, it contains no line elements.
        lstBd.add(ElementFactory.createBand("ds_ProductTable", toElementArray(lstEl), 42, BandType.TableLine));
        lstEl.clear();

        //dolna tabelnka tabeli
        lstEl.addLast(ElementFactory.createLine(new Point(0, 1), new Point(1950, 1), 1));
        // The label spans the PKWiU..product columns to the unit column: x = 310 + 1 = 311, width
        // 950 - 310 - 5 = 635, right-aligned so it ends next to the quantity column. Totals here
        // use a tighter +1 x and -5 width.
        lstEl.addLast(ElementFactory.createText("Razem zmiana:", new Point(columnWidth[1] + 1, 5), Anchor.atLeftTop, fontA4n, columnWidth[3] - columnWidth[1] - 5, Alignment.Right));
        // kwota netto
        lstEl.addLast(ElementFactory.createText("uf_SumLinesNet", new Point(columnWidth[5] + 1, 5), Anchor.atLeftTop, fontA4n, columnWidth[6] - columnWidth[5] - 5, Alignment.Right));
        // kwota VAT
        lstEl.addLast(ElementFactory.createText("uf_SumLinesVat", new Point(columnWidth[7] + 1, 5), Anchor.atLeftTop, fontA4n, columnWidth[8] - columnWidth[7] - 5, Alignment.Right));
        // kwota brutto
        lstEl.addLast(ElementFactory.createText("uf_SumLinesBrt", new Point(columnWidth[8] + 1, 5), Anchor.atLeftTop, fontA4n, columnWidth[9] - columnWidth[8] - 5, Alignment.Right));

        // The footer starts with a full-width line at y=1. There is no total under the unit price
        // or VAT rate columns.
        lstBd.add(ElementFactory.createBand("ds_ProductTable", toElementArray(lstEl), 100, BandType.TableFooter));
        lstEl.clear();

        //tabela VAT
        int[] columnWidth3 = {
                1080, 1250, 1490, 1730, 1950 };
        // The VAT summary occupies only the right part: frame from x=1080, 1950 - 1080 = 870 wide
        // and 105 high.
        lstEl.addLast(ElementFactory.createRectangle(columnWidth3[0], 0, 1950 - columnWidth3[0], 105, 1, Anchor.atLeftTop));//ramka
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth3[1], 0), new Point(columnWidth3[1], 105), 1));
        // The dividers at 1490 and 1730 start at y=60, so the upper half over 1250..1950 stays one
        // merged cell for the heading.
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth3[2], 60), new Point(columnWidth3[2], 105), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth3[3], 60), new Point(columnWidth3[3], 105), 1));

        lstEl.addLast(ElementFactory.createText("Stawka", new Point(columnWidth3[0] + 5, 20), Anchor.atLeftTop, fontOtherPages, columnWidth3[1] - columnWidth3[0] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("podatku", new Point(columnWidth3[0] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth3[1] - columnWidth3[0] - 10, Alignment.Center));

        // Spans 1250..1950: x=1255, width 1950 - 1250 - 10 = 690, at y=10 above the split.
        lstEl.addLast(ElementFactory.createText("Zmiany w poszczególnych stawkach", new Point(columnWidth3[1] + 5, 10), Anchor.atLeftTop, fontOtherPages, columnWidth3[4] - columnWidth3[1] - 10, Alignment.Center));

        // Sub-headings at y=60 fill the three cells under the merged heading, each 5 in from its
        // left edge.
        lstEl.addLast(ElementFactory.createText("netto", new Point(columnWidth3[1] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth3[2] - columnWidth3[1] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("podatek", new Point(columnWidth3[2] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth3[3] - columnWidth3[2] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("brutto", new Point(columnWidth3[3] + 5, 60), Anchor.atLeftTop, fontOtherPages, columnWidth3[4] - columnWidth3[3] - 10, Alignment.Center));
        // Same height of 120 as the product table header.
        lstBd.add(ElementFactory.createBand("ds_VatTable", toElementArray(lstEl), 120, BandType.TableHeader));
        lstEl.clear();

        // stawka VAT
        lstEl.addLast(ElementFactory.createText("if_VatRate", new Point(columnWidth3[0] + 2, 0), Anchor.atLeftTop, fontA4n, columnWidth3[1] - columnWidth3[0] - 5, Alignment.Right));
        // kwota netto
        lstEl.addLast(ElementFactory.createText("if_VatNet", new Point(columnWidth3[1] + 2, 0), Anchor.atLeftTop, fontA4n, columnWidth3[2] - columnWidth3[1] - 5, Alignment.Right));
        // kwota VAT
        lstEl.addLast(ElementFactory.createText("if_VatVat", new Point(columnWidth3[2] + 2, 0), Anchor.atLeftTop, fontA4n, columnWidth3[3] - columnWidth3[2] - 5, Alignment.Right));
        // kwota brutto
        lstEl.addLast(ElementFactory.createText("if_VatBrt", new Point(columnWidth3[3] + 2, 0), Anchor.atLeftTop, fontA4n, columnWidth3[4] - columnWidth3[3] - 5, Alignment.Right));
        // Row cells use a +2 x and -5 width, e.g. the rate cell is x=1082, width 1250 - 1080 - 5 =
        // 165.
        lstBd.add(ElementFactory.createBand("ds_VatTable", toElementArray(lstEl), 42, BandType.TableLine));
        lstEl.clear();
        //dolna tabelnka tabeli
        lstEl.addLast(ElementFactory.createLine(new Point(columnWidth3[0], 1), new Point(1950, 1), 1));
        // The label sits in the rate column. Its width of 170 (-4, not -5) ends 2 units short of
        // 1250 after starting at 1082.
        lstEl.addLast(ElementFactory.createText("Razem:", new Point(columnWidth3[0] + 2, 5), Anchor.atLeftTop, fontOtherPages, columnWidth3[1] - columnWidth3[0] - 4, Alignment.Right));
        // kwota netto
        lstEl.addLast(ElementFactory.createText("uf_SumVatNet", new Point(columnWidth3[1] + 2, 5), Anchor.atLeftTop, fontOtherPages, columnWidth3[2] - columnWidth3[1] - 5, Alignment.Right));
        // kwota VAT
        lstEl.addLast(ElementFactory.createText("uf_SumVatVat", new Point(columnWidth3[2] + 2, 5), Anchor.atLeftTop, fontOtherPages, columnWidth3[3] - columnWidth3[2] - 5, Alignment.Right));
        // kwota brutto
        lstEl.addLast(ElementFactory.createText("uf_SumVatBrt", new Point(columnWidth3[3] + 2, 5), Anchor.atLeftTop, fontOtherPages, columnWidth3[4] - columnWidth3[3] - 5, Alignment.Right));
        // The footer's line runs only 1080..1950, under the VAT frame rather than across the page.
        lstBd.add(ElementFactory.createBand("ds_VatTable", toElementArray(lstEl), 100, BandType.TableFooter));
        lstEl.clear();

        //tabelka z danymi pakunkami zwrotnymi
        int[] packTable = {
                0, 90, 650, 810, 970, 1130, 1290, 1450
        };

        // packTable holds the cell edges from x=0, unlike columnWidth which starts at its first
        // right edge, and the table ends at 1450 rather than the page width. The caption sits
        // above the frame.
        lstEl.addLast(ElementFactory.createText("Rozliczenie opakowań zwrotnych", new Point(0, 0), Anchor.atLeftTop, fontSprzedawca, 950, Alignment.Left));
        // Frame from y=50, 110 high, so it ends at y=160 like all the full-height dividers.
        lstEl.addLast(ElementFactory.createRectangle(0, 50, packTable[7], 110, 1, Anchor.atLeftTop));//ramka
        // pionowe lewe
        lstEl.addLast(ElementFactory.createLine(new Point(packTable[1], 50), new Point(packTable[1], 160), 1));
        // Full-height dividers at 90, 650 and 810 separate Lp, name and price. Further ones at 970
        // and 1290 start at y=110 and only split the group subheadings.
        lstEl.addLast(ElementFactory.createLine(new Point(packTable[2], 50), new Point(packTable[2], 160), 1));
        lstEl.addLast(ElementFactory.createLine(new Point(packTable[3], 50), new Point(packTable[3], 160), 1));
        // pionowa srodkowa odgraniczająca ilość/wartość w sekcji "sprzedaż"
        lstEl.addLast(ElementFactory.createLine(new Point(packTable[4], 110), new Point(packTable[4], 160), 1));
        // pionowe prawe
        lstEl.addLast(ElementFactory.createLine(new Point(packTable[5], 50), new Point(packTable[5], 160), 1));
        // pionowa prawa środkowa odgraniczająca "zwroty sztuk i wartość"
        lstEl.addLast(ElementFactory.createLine(new Point(packTable[6], 110), new Point(packTable[6], 160), 1));

        lstEl.addLast(ElementFactory.createText("Lp.", new Point(packTable[0] + 5, 90), Anchor.atLeftTop, fontOtherPages, packTable[1] - packTable[0] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("Nazwa", new Point(packTable[1] + 5, 90), Anchor.atLeftTop, fontOtherPages, packTable[2] - packTable[1] - 10, Alignment.Center));
        // Single-level headings at y=90, in the lower part of the 50..160 frame, level with the
        // group subheadings at 110.
        lstEl.addLast(ElementFactory.createText("Cena", new Point(packTable[2] + 5, 90), Anchor.atLeftTop, fontOtherPages, packTable[3] - packTable[2] - 10, Alignment.Center));

        // sekcja sprzedaž
        lstEl.addLast(ElementFactory.createText("Sprzedaż", new Point(packTable[3] + 5, 60), Anchor.atLeftTop, fontOtherPages, packTable[5] - packTable[3] - 10, Alignment.Center));
        // "Sprzedaż" above spans 810..1130 (width 310). Its subheadings split at 970: "ilość" in
        // 810..970, "wartość" in 970..1130.
        lstEl.addLast(ElementFactory.createText("ilość", new Point(packTable[3] + 5, 110), Anchor.atLeftTop, fontOtherPages, packTable[4] - packTable[3] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("wartość", new Point(packTable[4] + 5, 110), Anchor.atLeftTop, fontOtherPages, packTable[5] - packTable[4] - 10, Alignment.Center));

        // sekcja zwroty
        lstEl.addLast(ElementFactory.createText("Zwroty", new Point(packTable[5] + 5, 60), Anchor.atLeftTop, fontOtherPages, packTable[7] - packTable[5] - 10, Alignment.Center));
        // Same pattern for returns: the group spans 1130..1450 and is split at 1290.
        lstEl.addLast(ElementFactory.createText("ilość", new Point(packTable[5] + 5, 110), Anchor.atLeftTop, fontOtherPages, packTable[6] - packTable[5] - 10, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("wartość", new Point(packTable[6] + 5, 110), Anchor.atLeftTop, fontOtherPages, packTable[7] - packTable[6] - 10, Alignment.Center));
        // Height 180 leaves 20 units under the frame that ends at 160.
        lstBd.add(ElementFactory.createBand("ds_PackageTable", toElementArray(lstEl), 180, BandType.TableHeader));
        lstEl.clear();

        // Row cells use +2 x and -4 width, giving a 2-unit margin each side. Only the name is
        // left-aligned.
        lstEl.addLast(ElementFactory.createText("if_PackageLp", new Point(packTable[0] + 2, 0), Anchor.atLeftTop, fontA4n, packTable[1] - packTable[0] - 4, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("if_PackageName", new Point(packTable[1] + 2, 0), Anchor.atLeftTop, fontA4n, packTable[2] - packTable[1] - 4, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("if_PackagePrice", new Point(packTable[2] + 2, 0), Anchor.atLeftTop, fontA4n, packTable[3] - packTable[2] - 4, Alignment.Right));
        // sekcja sprzedaż
        lstEl.addLast(ElementFactory.createText("if_PackageOutQuantity", new Point(packTable[3] + 2, 0), Anchor.atLeftTop, fontA4n, packTable[4] - packTable[3] - 4, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("if_PackageOutAmount", new Point(packTable[4] + 2, 0), Anchor.atLeftTop, fontA4n, packTable[5] - packTable[4] - 4, Alignment.Right));
        // sekcja zwroty
        lstEl.addLast(ElementFactory.createText("if_PackageInQuantity", new Point(packTable[5] + 2, 0), Anchor.atLeftTop, fontA4n, packTable[6] - packTable[5] - 4, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("if_PackageInAmount", new Point(packTable[6] + 2, 0), Anchor.atLeftTop, fontA4n, packTable[7] - packTable[6] - 4, Alignment.Right));
        // A 42-high row without borders.
        lstBd.add(ElementFactory.createBand("ds_PackageTable", toElementArray(lstEl), 42, BandType.TableLine));
        lstEl.clear();

        // linia pod listą
        lstEl.addLast(ElementFactory.createLine(new Point(0, 0), new Point(packTable[7], 0), 1));

        // sekcja sprzedaż
        lstEl.addLast(ElementFactory.createText("Razem:", new Point(packTable[3] + 2, 5), Anchor.atLeftTop, fontOtherPages, packTable[4] - packTable[3] - 4, Alignment.Right));
        // Only the value column of each group gets a sum, and the "Razem:" label sits in the sales
        // quantity cell (810..970) to its left.
        lstEl.addLast(ElementFactory.createText("uf_PackageAmountOutSum", new Point(packTable[4] + 2, 5), Anchor.atLeftTop, fontOtherPages, packTable[5] - packTable[4] - 4, Alignment.Right));
        // sekcja zwroty
        lstEl.addLast(ElementFactory.createText("uf_PackageAmountInSum", new Point(packTable[6] + 2, 5), Anchor.atLeftTop, fontOtherPages, packTable[7] - packTable[6] - 4, Alignment.Right));
        // linia pod podsumowaniem
        lstEl.addLast(ElementFactory.createLine(new Point(packTable[4], 50), new Point(packTable[7], 50), 1));

        // The balance label spans price and sales quantity (650..970). The value at 970..1130 is
        // the only bold text in this block and sits under the line drawn at y=50 from 970 to 1450.
        lstEl.addLast(ElementFactory.createText("Bilans opakowań:", new Point(packTable[2] + 2, 55), Anchor.atLeftTop, fontOtherPages, packTable[4] - packTable[2] - 4, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("uf_PackageAmountBalance", new Point(packTable[4] + 2, 55), Anchor.atLeftTop, fontOtherPagesB, packTable[5] - packTable[4] - 4, Alignment.Right));
        // Height 135 covers the balance row at y=55.
        lstBd.add(ElementFactory.createBand("ds_PackageTable", toElementArray(lstEl), 135, BandType.TableFooter));
        lstEl.clear();

        // Summary rows are 70 apart (60, 130, 200, 270, 340). Amounts are right-aligned in
        // 350..1000 with "zł." after them at 1010.
        lstEl.addLast(ElementFactory.createText("Zmniejszenie:", new Point(0, 60), Anchor.atLeftTop, fontNrFaktury, 450, Alignment.Left));
        // The leading spaces indent this label under "Zmniejszenie:". It is 650 wide, which
        // overlaps the value starting at 350.
        lstEl.addLast(ElementFactory.createText("   podstawy :", new Point(0, 130), Anchor.atLeftTop, fontNrFaktury, 650, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_DocVatBasic", new Point(350, 130), Anchor.atLeftTop, fontNrFaktury, 650, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("zł.", new Point(1010, 130), Anchor.atLeftTop, fontNrFaktury, 100, Alignment.Left));

        lstEl.addLast(ElementFactory.createText("   podatku  :", new Point(0, 200), Anchor.atLeftTop, fontNrFaktury, 350, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_DocVat", new Point(350, 200), Anchor.atLeftTop, fontNrFaktury, 650, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("zł.", new Point(1010, 200), Anchor.atLeftTop, fontNrFaktury, 100, Alignment.Left));

        lstEl.addLast(ElementFactory.createText("Do zwrotu:", new Point(0, 270), Anchor.atLeftTop, fontNrFaktury, 350, Alignment.Left));
        lstEl.addLast(ElementFactory.createText("uf_DocValueTotal", new Point(350, 270), Anchor.atLeftTop, fontNrFaktury, 650, Alignment.Right));
        lstEl.addLast(ElementFactory.createText("zł.", new Point(1010, 270), Anchor.atLeftTop, fontNrFaktury, 100, Alignment.Left));

        lstEl.addLast(ElementFactory.createText("Słownie:", new Point(0, 340), Anchor.atLeftTop, fontNrFaktury, 350, Alignment.Left));
        // The amount in words starts 10 units further left than the values above (340) and is 1620
        // wide, to 1960.
        lstEl.addLast(ElementFactory.createText("uf_DocValueTotalVerbal", new Point(340, 340), Anchor.atLeftTop, fontNrFaktury, 1620, Alignment.Left));

        //kreska nad podpisami
        lstEl.addLast(ElementFactory.createLine(new Point(0, 390), new Point(1950, 390), 1));

        //podpisy
        lstEl.addLast(ElementFactory.createText("Sporządził(a):", new Point(0, 420), Anchor.atLeftTop, fontSprzedawcaNapisB, 970, Alignment.Center));
        // The left signature block uses the half 0..970, with all texts centred. The name at y=480
        // is placed under the bold heading at 420.
        lstEl.addLast(ElementFactory.createText("uf_DocRightCashierName", new Point(0, 480), Anchor.atLeftTop, fontNabywca, 970, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("................................", new Point(0, 590), Anchor.atLeftTop, fontSprzedawcaNapis, 970, Alignment.Center));
        // The bracketed caption is split over y=565 and y=620, with the dotted line at y=590
        // between them.
        lstEl.addLast(ElementFactory.createText("(Pieczątka i podpis osoby", new Point(0, 565), Anchor.atLeftTop, fontSprzedawcaNapis, 970, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("wystawiającej dokument)", new Point(0, 620), Anchor.atLeftTop, fontSprzedawcaNapis, 970, Alignment.Center));

        // The right block mirrors the left one shifted by 980, so the two halves are 0..970 and
        // 980..1950.
        lstEl.addLast(ElementFactory.createText("Dokument odebrał(a):", new Point(980, 420), Anchor.atLeftTop, fontSprzedawcaNapisB, 970, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("uf_DocRightPersonName", new Point(980, 480), Anchor.atLeftTop, fontNabywca, 970, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("................................", new Point(980, 590), Anchor.atLeftTop, fontSprzedawcaNapis, 970, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("(Pieczątka i podpis osoby", new Point(980, 565), Anchor.atLeftTop, fontSprzedawcaNapis, 970, Alignment.Center));
        lstEl.addLast(ElementFactory.createText("upoważnionej do odbioru faktury VAT)", new Point(980, 620), Anchor.atLeftTop, fontSprzedawcaNapis, 970, Alignment.Center));
        // The last body band is 600 high.
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 600, BandType.Basic));
        lstEl.clear();

        // stopka strony: numer strony / liczba stron
        lstEl.addLast(ElementFactory.createText(" / ", new Point(950, 60), Anchor.atLeftBottom, fontSprzedawcaNapis, 40, Alignment.Center));
        lstEl.addLast(ElementFactory.createPageNumber(new Point(950, 60), Anchor.atRightBottom, fontSprzedawcaNapis, 200, Alignment.Right));
        // The count starts at 990 = 950 + 40, the separator's width, so it follows " / " directly.
        lstEl.addLast(ElementFactory.createPageCount(new Point(990, 60), Anchor.atLeftBottom, fontSprzedawcaNapis, 200, Alignment.Left));
        // Small italic text at the left of the footer, 100..730, on the same y=60 baseline as the
        // page numbering.
        lstEl.addLast(ElementFactory.createText("Wydruk dokumentu z programu PC-POS 7", new Point(100, 60), Anchor.atLeftBottom, fontA4s, 630, Alignment.Left));
        // PageFooter band 60 high, so y=60 with bottom anchors places these texts at its lower
        // edge.
        lstBd.add(ElementFactory.createBand("ds_General", toElementArray(lstEl), 60, BandType.PageFooter));
        lstEl.clear();

        // Converts the bands in the order they were appended, which is the order getBands reports.
        bands = toBandArray(lstBd);

    }

    /**
     * Copies the list into a new array in list order. Because the array is separate, later
     * clearing of the list leaves bands already made unchanged. An empty list yields a zero-length
     * array.
     */
    private PrintElement[] toElementArray(LinkedList<PrintElement> lst) {
        PrintElement[] arr = new PrintElement[lst.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = lst.get(i);
        }
        return arr;
    }

    /**
     * Same copy as toElementArray, but for the band list. It is called once, at the end of the
     * constructor.
     */
    private PrintBand[] toBandArray(LinkedList<PrintBand> lst) {
        PrintBand[] arr = new PrintBand[lst.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = lst.get(i);
        }
        return arr;
    }

    /**
     * metoda dająca dostęp do jednej
     * instancji klasy
     * @return instancja wydruków
     */
    public static InvoiceFormat getInstance() {
        // The layout is built on the first call only. Every later call returns the same object, so
        // the Messages lookup in the constructor also runs once.
        if (instance == null) {
            instance = new InvoiceFormat();
        }
        return instance;
    }

    /**
     * metoda zwracająca etykiety pokazujące rodzaj kopii
     * @return tablica stringów
     */
    @Override
    public String[] getCopyLabels() {
        // Returns the static array itself, shared by every caller.
        return copyLabels;
    }

    /**
     * metoda zwracająca tablice formatów stron
     * @return tablica stron dokumentu
     */
    @Override
    public PrintBand[] getBands() {
        // Returns the array built in the constructor, in construction order.
        return bands;
    }

    @Override
    public int getWidth() {
        // Matches the right edge used throughout the layout: the full-width lines and page-wide
        // cells end at x=1950.
        return 1950;
    }

    @Override
    public boolean isPrintable() {
        // Always reports the template as printable.
        return true;
    }

    @Override
    public int getCopyCount() {
        // Fixed at one.
        return 1;
    }
}
