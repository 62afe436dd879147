package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener aktualizujacy panel w czasie rzeczywistym przy zmianie stanu checkboxa
 */
class AutoLabelToggleListener implements ActionListener {
	
	final AutoLabelPrintPanel panel;

	
	AutoLabelToggleListener(		
			AutoLabelPrintPanel panel
			) {
		this.panel = panel;
	}
	
	/**
	 * Aktualizuje stan text fieldow (tylko do odczytu), etykiet i przycisku wyboru produktow
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Shared by both checkboxes. The whole enabled state is recomputed, not only the part
		// controlled by the clicked box.
		panel.updateEnabledState();
	}
}
