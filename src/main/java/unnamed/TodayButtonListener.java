/*
 * Today-button handler for the report filter panel: it sets the reference date to now, picks the
 * Today period and refreshes the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pos72db.Period;

class TodayButtonListener implements ActionListener {

	final ReportFilterPanel panel;

	TodayButtonListener(ReportFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		try {
			// If reading the current time fails, the previous reference date stays, but the period
			// is still set and the panel refreshed.
			panel.referenceDate = ChangeSetFactory.now();
		} catch (ChangeSetException cex) {
			cex.printStackTrace();
		}

		panel.periodSelector.setPeriod(Period.Today);

		panel.refresh();
	}
}
