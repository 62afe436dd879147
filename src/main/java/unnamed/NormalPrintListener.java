/*
 * Normal-print button handler: it stores NORMAL as the dialog's print type before closing it, so
 * getPrintType returns that choice afterwards; a failed close is only printed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NormalPrintListener implements ActionListener
{
    
    final PrintTypeDialog f;
    
    NormalPrintListener(PrintTypeDialog parent)
    {
        super();
        this.f = parent;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        f.printType = InvoicePrintType.NORMAL;
        try
        {
            f.close(true);
        }
        catch (ViewException ex)
        {
            ex.printStackTrace();;
        }
    }
}
