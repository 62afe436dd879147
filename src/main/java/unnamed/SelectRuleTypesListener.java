/*
 * Offers every rule type of the report's filter, by name, in a columns dialog, preselected with
 * the filter's current rule types, and then refreshes the report's labels.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the rule types of the report among the types of the system's rules.
 */
class SelectRuleTypesListener implements ActionListener {

    final ReportView owner;

    SelectRuleTypesListener(ReportView owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<ColumnSpec> types = new ArrayList<>();
        // Each type id is paired with its display name from RuleTypeNames.
        for (Integer type : owner.filter.getAllRuleTypes()) {
            types.add(new ColumnSpec(type, RuleTypeNames.getName(type)));
        }
        owner.buttonFactory.showDialog(ColumnsDialogs.create(owner.buttonFactory, types, owner.filter.getRuleTypes(),
                "Typy reguł na raporcie", -1), true);
        // Runs once showDialog returns, so the labels are redrawn from the filter's rule types as
        // they stand after the dialog call.
        owner.updateLabels();
    }
}
