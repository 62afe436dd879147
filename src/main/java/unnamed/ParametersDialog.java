package unnamed;

import java.util.List;

/**
 * The parameters of a report, asked before it is made; isConfirmed after it closes.
 */
public class ParametersDialog implements ContentView {

    public ParametersDialog(MainAppFrame frame, List<ReportParameter> parameters, String title,
            boolean option, Object style, Object colour1, Object colour2, Object colour3, Object colour4,
            Object colour5, Object colour6, Object colour7) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isConfirmed() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
