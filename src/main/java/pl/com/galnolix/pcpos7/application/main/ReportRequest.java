/*
 * Builds the text of a cash status report from a cashier's shift: a title with the shift's id,
 * then a line naming the cashier and one line per taking.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CashbackAmount;
import unnamed.CashierContext;

/** The cash status report of a cashier's open shift: the cash it opened with and its takings. */
public class ReportRequest {

    public final String title;
    public final List<String> lines = new ArrayList<>();

    public ReportRequest(CashierContext.CashierShift shift) {
        this.title = "RAPORT STANU KASY - zmiana " + shift.getId();
        lines.add("Kasjer: " + shift.getCashier().getName());
        for (Map.Entry<String, CashbackAmount> taking : shift.getTakings().entrySet()) {
            // The takings lines follow the iteration order of the map that getTakings returns.
            lines.add(taking.getKey() + ": " + taking.getValue().format(2));
        }
    }
}
