package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ValueApplyListener2 implements ActionListener {

	final CardPanelsManager manager;

	ValueApplyListener2(final CardPanelsManager manager) {
		this.manager = manager;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Applies the manager's current value, read at the moment of each action.
		this.manager.applyValue(this.manager.currentValue());
	}

}
