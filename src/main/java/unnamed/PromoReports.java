/*
 * Static entry point: it builds the promotion usage report view, with filter settings for the
 * frame, and shows it through the frame.
 */
package unnamed;

/**
 * The reports of the promotions used (PC-Loyalty or M/platform).
 */
public final class PromoReports {

    private PromoReports() {
    }

    /** Opens the promotion usage report of PC-Loyalty (pcLoyalty) or M/platform. */
    public static void show(MainAppFrame frame, boolean pcLoyalty) {
        frame.showDialog(new ReportView(frame, new FilterSettings(frame), pcLoyalty), true);
    }
}
