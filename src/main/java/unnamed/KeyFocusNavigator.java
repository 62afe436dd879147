/*
 * Moves focus on each key release in a fixed cycle over the invoice form's fields: cash, payer,
 * then the option check box only in edit mode, then remarks, and back to cash.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.KeyHandler;

class KeyFocusNavigator implements KeyHandler
{
    final AbstractInvoice form;

    KeyFocusNavigator(AbstractInvoice form)
    {
        this.form = form;
    }

    @Override
    public boolean handleKey(Component comp, int eventType, KeyEvent evt)
    {
        if (eventType == KeyEvent.KEY_RELEASED)
        {
            if (comp == form.cashField)
                form.payerField.requestFocusInWindow();
            else if (comp == form.payerField)
            {
                // Outside edit mode the option check box is skipped, so focus goes from payer
                // straight to remarks.
                if (form.editMode)
                    form.optionCheckBox.requestFocusInWindow();
                else
                    form.remarksField.requestFocusInWindow();
            }
            else if (comp == form.optionCheckBox)
                form.remarksField.requestFocusInWindow();
            else if (comp == form.remarksField)
                form.cashField.requestFocusInWindow();
        }

        // Returns true for every event, including key presses and components outside the cycle.
        return true;
    }
}
