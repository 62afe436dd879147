/*
 * Consumes each typed key once the active field holds 32 or more characters, so typing stops at 32
 * during phone entry.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MaxLengthKeyFilter extends KeyAdapter {
    final PrepaidBillScreen screen;

    MaxLengthKeyFilter(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (this.screen.activeField.getText().length() >= 32) {
            e.consume();
        }

    }
}
