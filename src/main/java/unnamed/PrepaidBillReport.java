/*
 * Describes a printable report as an ordered list of bands: a header sized from the owner's width
 * and height, a centred title, a parameter band of label and value pairs, and then the detail
 * bands that the table renderer builds from a row source over this report. The text for each named
 * parameter element is put into the owner's field map under that element's name. getBands rebuilds
 * every band on each call, so those map entries are written again each time.
 */
package unnamed;

import java.awt.Font;
import java.awt.Point;

public class PrepaidBillReport implements PrintTemplate {
    protected Font titleFont;
    protected Font bodyFont;
    int[] positions;
    private String[] values = null;
    private String[] labels = null;
    final ReportOwner owner;

    @Override
    public String[] getTabNames() {
        return new String[]{"..."};
    }

    @Override
    public boolean supportsPreview() {
        return true;
    }

    /**
     * The arrays are stored by reference. buildParamsBand reads labels at each index of values, so
     * labels must be at least as long as values.
     */
    public PrepaidBillReport(ReportOwner owner, int[] positions, String[] values, String[] labels) {
        this.owner = owner;
        this.titleFont = new Font("Tahoma", 1, 8);
        this.bodyFont = new Font("Tahoma", 0, 8);
        this.positions = null;
        this.values = null;
        this.labels = null;
        this.positions = positions;
        this.values = values;
        this.labels = labels;
    }

    public PrintBand buildHeaderBand() {
        PrintBand band = BandFactory.create();
        BandFactory.populate(band.getElements(), this.owner.width, this.owner.height);
        return band;
    }

    public PrintBand buildTitleBand() {
        PrintElement[] elements = new PrintElement[]{ElementFactory.createText("uf_reportName", new Point(0, 40), Anchor.atLeftTop, new Font("Tahoma", 1, 12), 1945, Alignment.Center)};
        return ElementFactory.createBand("ds_reportDescription", elements, 130, BandType.Basic);
    }

    /**
     * For each value i, adds a label at x 0 and the value at x 165, both on row y = i * 50.
     * Example: i = 2 gives uf_label2 and uf_data2 at y 100, in slots 4 and 5. An empty values
     * array gives a band with no elements.
     */
    public PrintBand buildParamsBand() {
        String labelName = "";
        String dataName = "";
        PrintElement[] elements = new PrintElement[2 * this.values.length];

        int i;
        for(i = 0; i < this.values.length; ++i) {
            labelName = "uf_label" + String.valueOf(i);
            elements[i * 2] = ElementFactory.createText(labelName, new Point(0, i * 50), Anchor.atLeftTop, this.bodyFont, 1945, Alignment.Left);
            this.owner.fields.put(labelName, this.labels[i]);
            dataName = "uf_data" + String.valueOf(i);
            elements[i * 2 + 1] = ElementFactory.createText(dataName, new Point(165, i * 50), Anchor.atLeftTop, this.bodyFont, 1945, Alignment.Left);
            this.owner.fields.put(dataName, this.values[i]);
        }

        return ElementFactory.createBand("ds_reportParams", elements, 100, BandType.Basic);
    }

    public PrintBand[] buildDetailBands() {
        return TableRenderer.buildComponents(new ReportRowSource(this));
    }

    @Override
    public PrintBand[] getBands() {
        PrintBand[] detailBands = this.buildDetailBands();
        // The header, title and parameter bands take slots 0 to 2 and the detail bands follow in
        // order, so two detail bands give an array of five.
        PrintBand[] bands = new PrintBand[detailBands.length + 3];
        bands[0] = this.buildHeaderBand();
        bands[1] = this.buildTitleBand();
        bands[2] = this.buildParamsBand();

        for(int i = 0; i < detailBands.length; ++i) {
            bands[i + 3] = detailBands[i];
        }

        return bands;
    }

    /** The report's fields and the rows of its table. */
    @Override
    public ReportOwner getOwner() {
        return this.owner;
    }

    @Override
    public int getReportType() {
        return 1945;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }
}
