/*
 * Builds a settings screen for automatic label printing, fills its controls from a PrintParams
 * object in attach, and leaves the write-back to SaveActionListener, which reads the
 * package-private fields and then calls close. attach runs createButtons first, because the
 * product-selection button it creates is placed in the parameter grid and is read by
 * updateEnabledState. Checkbox clicks reach updateEnabledState through AutoLabelToggleListener.
 * close shuts the hosting ViewHost and pops the host's action stack, and removeState drops the
 * ActionHandler that the Save and Close shortcuts are bound to.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.PrintParams;

public class AutoLabelPrintPanel implements ContentView {
	
	/**
	 * Handler that createButtons binds the Save and Close shortcuts to; removeState later takes
	 * this same handler off the host's action stack.
	 */
	private ActionHandler state = new ActionHandler();
	/**
	 * Package-private so SaveActionListener can call showMessage on it when the time fields fail
	 * validation; it also creates every button and owns the action stack that goBack pops.
	 */
	ButtonFactory host = null;
	private ViewHost container = null;
	
	private ActionButton closeButton;	
	private ActionButton saveButton;
	private ActionButton selectAllButton;
	
	/**
	 * Hour and minute fields for the start and end offsets. They stay empty unless the loaded
	 * parameters have automatic printing on, and SaveActionListener parses them with
	 * Integer.parseInt.
	 */
	JTextField fromHourField = new JTextField(5);
	JTextField toHourField = new JTextField(5);
	JTextField fromMinuteField = new JTextField(5);
	JTextField toMinuteField = new JTextField(5);
	
	
	/**
	 * Read in attach to fill the controls; SaveActionListener calls its setters on this same
	 * instance.
	 */
	PrintParams printParams = null;
	
	private JLabel startOffsetLabel = new JLabel(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Czas_wyprzedzenia_przed_startem_pomocji"));
	private JLabel endOffsetLabel = new JLabel(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Czas_wyprzedzenia_przed_koncem_pomocji"));
	JCheckBox autoPrintCheckBox = new JCheckBox(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Czy_wlaczyc_automatyczny_wydruk_etykiet"));
	
	private JLabel maxLabelsLabel = new JLabel(Messages3.getBundle().getString("TParamBuffor.Maksymalna_ilosc_etykiet_do_wydruku"));
	JSpinner maxLabelsSpinner = new JSpinner();
	
	JCheckBox selectedItemsCheckBox = new JCheckBox("Automatyczny wydruk \"wybranych\" pozycji po wprowadzeniu na paragon");
	JCheckBox labelsOnSaveCheckBox = new JCheckBox("Automatyczny wydruk etykiet z paragonu przy jego zapisie");
	
		
	AutoLabelPrintPanel(ButtonFactory buttonFactory, PrintParams printParams) {
		host = buttonFactory;
		this.printParams = printParams;
	}

		
	@Override
	public void close(boolean passivating) {
		// goBack runs even when no container was attached, so the action stack is popped on every
		// call.
		if (container != null) {
			container.close();
		}
		container = null;
		goBack();
	}

	@Override
	public void goBack()  {
		host.getActionStack().pop();
	}

	
	@Override
	public void attach(ViewHost container) {
		this.container = container;
		
		// panel przyciskow
		JPanel buttonPanel = createButtons();
		
		// panel opakowujacy panel przyciskow
		JPanel centerPanel = new JPanel(new SpringLayout());
		// SpringLayout only uses SpringLayout.Constraints, so the BorderLayout constant has no
		// effect here; the position comes from makeCompactGrid.
		centerPanel.add(buttonPanel, BorderLayout.SOUTH);
		LayoutUtil.makeCompactGrid(centerPanel, 1, 1, 1, 1, 1, 1);
						
		// naglowek sekcji parametrow
		JTextField textField = new JTextField();
		// A throwaway JTextField supplies the default font name, which is then used bold at 16
		// points for the section header.
		Font f = new Font(textField.getFont().getName(),Font.BOLD,16);
		JLabel sectionLabel = new JLabel(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Ustawienia_dotyczace_wydruku_etykiet"));
		sectionLabel.setFont(f);
		sectionLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		
		// checkbox auto print -----------------------------------------------------------------------------
		JPanel enableAutoPrintPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		enableAutoPrintPanel.add(autoPrintCheckBox);
				
				
		// pole: czas wyprzedzenia auto wydruku etykiet przed startem promocji ------------------------------
		JPanel startOffsetPanel = new JPanel(new SpringLayout());
		startOffsetPanel.add(startOffsetLabel);						
		// The hour field, a colon label and the minute field form one entry, for example 2 : 30
		// for a loaded offset of two hours thirty minutes.
		JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		startPanel.add(fromHourField);
		startPanel.add(new JLabel(":"));
		startPanel.add(fromMinuteField);
		startOffsetPanel.add(startPanel);							
		LayoutUtil.makeCompactGrid(startOffsetPanel, 1, startOffsetPanel.getComponentCount(), 30, 0, 0, 0); 							
		startOffsetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 15));
			
		
		// pole: czas wyprzedzenia auto wydruku etykiet przed koncem promocji -------------------------
		JPanel endOffsetPanel  = new JPanel(new SpringLayout());
		endOffsetPanel.add(endOffsetLabel);						
		JPanel endPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		endPanel.add(toHourField);
		endPanel.add(new JLabel(":"));
		endPanel.add(toMinuteField);
		endOffsetPanel.add(endPanel);
		endOffsetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 15));
		LayoutUtil.makeCompactGrid(endOffsetPanel, 1, endOffsetPanel.getComponentCount(), 30, 0, 0, 0); 
		
		
		// checkbox: automatyczny wydruk wybranych pozycji po wprowadzeniu na paragon
		// przycisk "Wybierz produkty" - otwiera panel z wyborem produktow do automatycznego wydruku ---------------
		JPanel selectedItemsPanel = new JPanel(new SpringLayout());
		selectedItemsPanel.add(selectedItemsCheckBox);
		// setSelected fires no ActionEvent, so these states do not trigger the listeners;
		// updateEnabledState is called explicitly near the end of attach to match the other
		// controls to them.
		selectedItemsCheckBox.setSelected(printParams.isPrintSelectedItems());
		JPanel productsButtonWrapper = new JPanel(new FlowLayout(FlowLayout.CENTER,0,5));
		// selectAllButton must already exist here, which is why createButtons runs at the start of
		// attach; it sits under the selected-items checkbox, not beside Save and Close.
		productsButtonWrapper.add(selectAllButton);
		selectedItemsPanel.add(productsButtonWrapper);
		LayoutUtil.makeCompactGrid(selectedItemsPanel, selectedItemsPanel.getComponentCount(), 1, 10, 0, 0, 0);
		
		
		// checkbox: wydruk etykiet z paragonu przy zapisie paragonu
		JPanel onSavePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		onSavePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		labelsOnSaveCheckBox.setSelected(printParams.isPrintOnReceiptSave());
		onSavePanel.add(labelsOnSaveCheckBox);
		
		
		// Spinner z maksymalna iloscia etykiet do wydruku
		JPanel spinnerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,0));
		spinnerPanel.add(maxLabelsLabel);
		// The default JSpinner model holds Integer values, which matches the (Integer) cast that
		// SaveActionListener applies when it reads the value back.
		maxLabelsSpinner.setValue(printParams.getMaxLabels());
		maxLabelsSpinner.setPreferredSize(new Dimension(75, 25));
		spinnerPanel.add(maxLabelsSpinner);
		spinnerPanel.setBorder(BorderFactory.createEmptyBorder(10, 12, 0, 30));
					
		
		// dodanie wszystkich pol parametrow do glownego panelu		
		JPanel parameterPanel = new JPanel(new SpringLayout());
		// The constraint is ignored by SpringLayout here as well; the order of these add calls
		// decides the order of the rows in the grid.
		parameterPanel.add(enableAutoPrintPanel, BorderLayout.CENTER);
		parameterPanel.add(startOffsetPanel, BorderLayout.CENTER);
		parameterPanel.add(endOffsetPanel, BorderLayout.CENTER);
		parameterPanel.add(selectedItemsPanel, BorderLayout.CENTER);
		parameterPanel.add(onSavePanel,BorderLayout.CENTER);
		parameterPanel.add(spinnerPanel,BorderLayout.CENTER);
		LayoutUtil.makeCompactGrid(parameterPanel, parameterPanel.getComponentCount(), 1, 1, 1, 1, 1);
		
				
		// jesli ustawiony jest automatyczny wydruk etykiet
		if (printParams.isAutoPrintEnabled()) {
			autoPrintCheckBox.setSelected(true);
			fromHourField.setText(printParams.getStartOffset().getHour()+"");
			toHourField.setText(printParams.getEndOffset().getHour()+"");				
			fromMinuteField.setText(printParams.getStartOffset().getMinute()+"");
			toMinuteField.setText(printParams.getEndOffset().getMinute()+"");	
		}
		else
			autoPrintCheckBox.setSelected(false);
		
		
		// listener dla checkBoxow
		addCheckBoxListeners();				
		// ustawienie stanu checkboxow (czy text fieldy maja byc aktywne czy tez nie)
		updateEnabledState();
		
		container.getContentPanel().add(sectionLabel, BorderLayout.NORTH);
		container.getContentPanel().add(parameterPanel, BorderLayout.CENTER);
		container.getContentPanel().add(centerPanel, BorderLayout.SOUTH);
	
		
		container.setTitle(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Ustawienia_dotyczace_wydruku_etykiet"));
	}

	private void addCheckBoxListeners() {
		// Only these two checkboxes change other controls; the on-save checkbox affects nothing on
		// screen, so it gets no listener.
		JCheckBox[] chboxes = {autoPrintCheckBox, selectedItemsCheckBox
				};

		for (JCheckBox chbox : chboxes) {
			chbox.addActionListener(new AutoLabelToggleListener(this));
		}
		
	}


	/**
	 * Tworzy przyciski 'Zamknij', 'Zapisz' i 'Wybierz produkty'
	 * 
	 * @return panel z przyciskami 'Zapisz' i 'Zamknij'
	 */
	private JPanel createButtons() {
		JPanel panel = new JPanel();

		closeButton = host.createButton(Icons.CLOSE, IconPosition.ICON_ON_LEFT);
		// Shortcuts are bound to this panel's own state handler, so they belong to the handler
		// that removeState later takes off the action stack.
		closeButton.bindShortcut(KeyBinding.CLOSE.getKeyStroke(), state, KeyBinding.CLOSE.getActionKey());
		closeButton.setText(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Zamknij"));
		closeButton.addActionListener(new CloseActionListener(this));
		
		saveButton = host.createButton(Icons.SAVE, IconPosition.ICON_ON_LEFT);
		saveButton.bindShortcut(KeyBinding.SAVE.getKeyStroke(), state, KeyBinding.SAVE.getActionKey());
		saveButton.setText(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Zapisz"));
		saveButton.addActionListener(new SaveActionListener(this));
		
		// Created here but not added to the returned panel; attach places it in the selected-items
		// row.
		selectAllButton = host.createButton(Icons.SELECT, IconPosition.ICON_ON_LEFT);
		selectAllButton.setText("Wybierz produkty");
		selectAllButton.addActionListener(new AutoLabelSelectProductsListener(this));
				
		panel.add(saveButton);
		panel.add(closeButton);

			
		return panel;
	}
	
	

	@Override
	public Component getComponent() {
		// The component, location, preferred size and header all return null; the screen is built
		// by adding panels straight into the container's content panel in attach.
		return null;
	}

	@Override
	public Point getLocation() {
		return null;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public boolean isMaximized() {
		return false;
	}

	@Override
	public Dimension getPreferredSize() {
		return null;
	}

	@Override
	public void setActive(boolean active) {

	}

	@Override
	public void removeState() {
		if (state != null)
			host.getActionStack().remove(state);

	}

	@Override
	public boolean isModal() {
		return false;
	}

	@Override
	public Component getHeader() {
		return null;
	}
	
	/**
	 * Sprawdza czy wprowadzona wartosc to liczba z przedzialu od 0 do 24 (godzina)
	 * lub odspowiednio z przedzialu od 0 do 59 (minuta)
	 * 
	 * @param timeString sprawdzana wartosc
	 * @param isHour true jesli wartosc to godzina, false jesli minuta
	 * @return true jesli wartosc jest poprawna, w przeciwnym razie false
	 */
	boolean isValidTime(String timeString, boolean isHour) {
		int time = -1;
		
		try {
			// Any parse failure, such as null, empty text or 1a, is caught and reported as
			// invalid. Hours 0 to 24 inclusive pass, so 24 is accepted and 25 is not; minutes
			// accept 0 to 59.
			time = Integer.parseInt(timeString);
			if (isHour) {
				if ( time < 0 || time > 24)
					return false;
			} else {
				if ( time < 0 || time > 59)
					return false;
			}
		} catch (Exception e) {
			return false;
		}		
		
		return true;
	}

	public PrintParams getPrintParams() {
		return printParams;
	}
	
	/**
	 * Aktualizuje stan text fieldow (tylko do odczytu), etykiet i przycisku wyboru produktow
	 */
	final void updateEnabledState() {
		// The auto-print checkbox drives the four time fields and their two labels, while the
		// product button follows the selected-items checkbox on its own. The fields become
		// read-only and unfocusable rather than disabled, so loaded values stay visible.
		boolean enabled = autoPrintCheckBox.isSelected();
		fromHourField.setFocusable(enabled);
		toHourField.setFocusable(enabled);
		fromMinuteField.setFocusable(enabled);
		toMinuteField.setFocusable(enabled);
		fromHourField.setEditable(enabled);
		toHourField.setEditable(enabled);
		fromMinuteField.setEditable(enabled);
		toMinuteField.setEditable(enabled);
		startOffsetLabel.setEnabled(enabled);
		endOffsetLabel.setEnabled(enabled);
		selectAllButton.setEnabled(selectedItemsCheckBox.isSelected());
	}

}
