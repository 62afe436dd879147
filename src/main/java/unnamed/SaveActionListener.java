package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener {
	
	final AutoLabelPrintPanel panel;
		
		
	SaveActionListener(AutoLabelPrintPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Invalid input keeps the panel open. isValidInput has already shown the message and
		// cleared the bad fields.
		if (!isValidInput()) return;
		
		if (panel.autoPrintCheckBox.isSelected()) {
			// zapisanie czasu wyprzedzenia wyrzucenia auto wydruku etykiet
			ChangeSet fromChangeSet = ChangeSetFactory.now();
			ChangeSet toChangeSet = ChangeSetFactory.now();
								
			try {				
				// isValidInput checked this text first, so parsing here sees only in-range
				// numbers. Seconds are always 0.
				fromChangeSet.setTime(Integer.parseInt(panel.fromHourField.getText()), Integer.parseInt(panel.fromMinuteField.getText()), 0);
				toChangeSet.setTime(Integer.parseInt(panel.toHourField.getText()), Integer.parseInt(panel.toMinuteField.getText()), 0);
			} catch (NumberFormatException e1) {					
				e1.printStackTrace();
			} catch (ChangeSetException e2) {				
				e2.printStackTrace();
			}
			
			panel.printParams.setOffsets(fromChangeSet, toChangeSet);					
		}
		else { // brak auto wydruku etykiet - nie uzupelniamy pol czasowych
			// With auto print off, the time fields are not read at all, even if they hold text.
			panel.printParams.disableAutoPrint();
		}
		
		// max ilosc etykiet	
		panel.printParams.setMaxLabels((Integer)panel.maxLabelsSpinner.getValue());
		
		panel.printParams.setPrintOnReceiptSave(panel.labelsOnSaveCheckBox.isSelected());
		
		panel.printParams.setPrintSelectedItems(panel.selectedItemsCheckBox.isSelected());
		
		// zamkniecie panelu ustawien automatycznego wydruku etykiet
		try {
			panel.close(false);
		} catch (ViewException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 *  Sprawdza czy wpisane wartosci czasu w trakcie edycji ustawien wydruku etykiet sa poprawne
	 *  (np. wartosci godziny pomiedzy [0,24], wartosci minut pomiedzy [0,59])
	 *   
	 * @return true jesli wpisane wartosci sa poprawne, w przeciwnym razie false
	 */
	public boolean isValidInput() {
		// Validation applies only when auto print is checked; otherwise the method returns true.
		// One message covers all fields. Each invalid field is then cleared on its own, so valid
		// entries keep their text.
		if (panel.autoPrintCheckBox.isSelected())
		  if ( !panel.isValidTime(panel.fromHourField.getText(),true) || !panel.isValidTime(panel.toHourField.getText(),true) ||
				 !panel.isValidTime(panel.fromMinuteField.getText(),false) || !panel.isValidTime(panel.toMinuteField.getText(),false)) {
			panel.host.showMessage(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Blad"), Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Zly_format_godzinowy"));
						
			if (!panel.isValidTime(panel.fromHourField.getText(),true))
				panel.fromHourField.setText("");
			if (!panel.isValidTime(panel.toHourField.getText(),true))
				panel.toHourField.setText("");
			
			if (!panel.isValidTime(panel.fromMinuteField.getText(),false))
				panel.fromMinuteField.setText("");
			if (!panel.isValidTime(panel.toMinuteField.getText(),false))
				panel.toMinuteField.setText("");
			
			return false;
		}
		
		return true;
	  }
}
