package unnamed;

/**
 * The reports of the promotions used (PC-Loyalty or M/platform).
 */
public final class PromoReports {

    private PromoReports() {
    }

    public static void show(MainAppFrame frame, boolean pcLoyalty) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
