/*
 * Passes the filter's document list and the loyalty mode to DocumentSelection.select, then
 * rewrites the filter summary fields so the new choice shows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyFilterListener implements ActionListener
{

    final ReportView owner;

    ApplyFilterListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        DocumentSelection.select(owner.loyaltyMode, owner.filter.getDocuments());
        owner.updateLabels();
    }
}
