/*
 * Cancel-button handler for the kitchen print-order editor: a click calls cancelOrder, which
 * closes the view without writing any chosen priorities back to the receipt lines.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelOrderListener implements ActionListener
{
    
    final KitchenOrderEditor f;
    
    CancelOrderListener(KitchenOrderEditor f)
    {
        super();
        this.f = f;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // A ViewException from cancelOrder is swallowed here without logging.
        try
        {
            f.cancelOrder();
        }
        catch (ViewException de)
        {
            
        }
    }
}
