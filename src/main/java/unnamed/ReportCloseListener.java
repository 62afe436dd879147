/*
 * Button listener that asks the owning report view to close its window, passing false. A failure
 * to close is only printed, never rethrown to Swing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Close button. A ViewException from closeWindow is only printed.
 */
class ReportCloseListener implements ActionListener
{

    final ReportView owner;

    ReportCloseListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            owner.closeWindow(false);
        }
        catch (ViewException ex)
        {
            ex.printStackTrace();
        }
    }
}
