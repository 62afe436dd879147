package unnamed;

/**
 * Makes the report views.
 */
public final class ReportViewFactory {

    private ReportViewFactory() {
    }

    public static ContentView createView(MainAppFrame frame, DeviceIterator rows, String title, boolean details,
            ReportModel model, Object selection, ReportType type, FormField[] fields) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
