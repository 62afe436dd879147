package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Klasa ActionListenera dla przycisku 'Zamknij'
 */
class CloseActionListener implements ActionListener {

	final AutoLabelPrintPanel panel;
				
	CloseActionListener(
			AutoLabelPrintPanel panel) {
		this.panel = panel;		
	}
	
	/**
	 * Zamyka panel ustawien wydruku etykiet
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Closes without touching printParams. A product selection saved earlier from the
			// dialog is already stored there and stays.
			panel.close(false);
		} catch (ViewException ex) {
			ex.printStackTrace();
		}
	}
}
