/*
 * Flow-laid panel holding one "Dziś" button whose TodayButtonListener works on this panel. At
 * construction it reads the owner's date mode selector once and takes a reference date from the
 * current time. refresh copies that reference date into both of the owner's date pickers.
 */
package unnamed;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The "Dziś" button of a report's filter panel: it sets the period to today and fills the date
 * pickers with the day of referenceDate, even when today was already chosen (e.g. after
 * midnight).
 */
class ReportFilterPanel extends JPanel {

    final ReportView owner;
    ChangeSet referenceDate;
    final DateModeSelector periodSelector;

    ReportFilterPanel(ReportView owner) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.owner = owner;
        // The owner's dateModeSelector must already be set when this panel is built, because it is
        // read only here.
        this.periodSelector = owner.dateModeSelector;
        this.referenceDate = ChangeSetFactory.now();
        JButton today = new JButton("Dziś");
        today.addActionListener(new TodayButtonListener(this));
        add(today);
    }

    /** Shows the reference date's day in both pickers. */
    void refresh() {
        owner.fromDatePicker.setDate(referenceDate);
        owner.toDatePicker.setDate(referenceDate);
    }
}
