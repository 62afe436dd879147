/*
 * Empties the filter's rule type list in place, then refreshes the labels; nothing else in the
 * filter changes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Takes all rule types into the report again.
 */
class ClearRuleTypesListener implements ActionListener {

    final ReportView owner;

    ClearRuleTypesListener(ReportView owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.filter.getRuleTypes().clear();
        owner.updateLabels();
    }
}
