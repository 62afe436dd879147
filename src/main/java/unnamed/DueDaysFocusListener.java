/*
 * Calls saveDueDate on the owning invoice each time the field loses focus; the event is not
 * checked, so a temporary focus loss counts as well.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the payment-days field moves the due date to match it.
 */
class DueDaysFocusListener extends FocusAdapter {

    final AbstractInvoice owner;

    DueDaysFocusListener(AbstractInvoice owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.saveDueDate();
    }
}
