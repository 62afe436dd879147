/*
 * Combo box of the three period modes. A custom renderer shows each mode under a Polish label,
 * while the items themselves stay DateMode values. The owner view reads the choice with
 * getSelectedMode, and setPeriod maps a stored Period back onto the box.
 */
package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import pl.com.galnolix.pos72db.Period;

/**
 * The period of a report: today (the first choice), yesterday, or the days of the date pickers.
 */
class DateModeSelector extends JComboBox<DateMode> {

    final ReportView owner;

    DateModeSelector(ReportView owner) {
        // TODAY is listed first, so the box starts with it selected.
        super(new DateMode[] {DateMode.TODAY, DateMode.YESTERDAY, DateMode.BY_DATE});
        this.owner = owner;
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Any value other than TODAY or YESTERDAY, including BY_DATE, gets the by-dates
                // label.
                return super.getListCellRendererComponent(list, value == DateMode.TODAY ? "Dziś"
                        : value == DateMode.YESTERDAY ? "Wczoraj" : "Wg dat", index, isSelected, cellHasFocus);
            }
        });
    }

    DateMode getSelectedMode() {
        return (DateMode) getSelectedItem();
    }

    /** Chooses the mode of the period. */
    void setPeriod(Period period) {
        // Only Period.Today changes the selection; any other period leaves the current selection
        // as it is.
        if (period == Period.Today) {
            setSelectedItem(DateMode.TODAY);
        }
    }
}
