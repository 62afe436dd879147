/*
 * Hides or shows the report's parameters panel with one toolbar button. It resizes the split table
 * to fill or give back the space and changes the button caption to match.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleParamsListener implements ActionListener
{
    /**
     * Starts false because attach always adds the parameters panel; it flips after every click.
     */
    boolean collapsed;
    final ActionButton toggleButton;
    final String prefix;
    final ReportView owner;

    ToggleParamsListener(ReportView owner, ActionButton toggleButton, String prefix)
    {
        this.owner = owner;
        this.toggleButton = toggleButton;
        this.prefix = prefix;
        this.collapsed = false;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(!collapsed)
        {
            owner.host.getContentPanel().remove(owner.parametersPanel);
            // The taller collapsed size lets the table take the height the removed panel leaves
            // free.
            owner.splitTablePanel.setPreferredSize(owner.collapsedSize);
            // The caption prefix is the same line-break prefix the toolbar used, so the relabelled
            // button keeps its layout.
            toggleButton.setText("<HTML>"+prefix+"Pokaż<BR>parametry");
        }
        else
        {
            owner.host.getContentPanel().add(BorderLayout.NORTH, owner.parametersPanel);
            owner.splitTablePanel.setPreferredSize(owner.expandedSize);
            toggleButton.setText("<HTML>"+prefix+"Ukryj<BR>parametry");
        }
        this.collapsed = !this.collapsed;
        // Revalidation is needed after adding or removing a component, or the layout does not
        // change.
        owner.host.getContentPanel().revalidate();
    }
}
