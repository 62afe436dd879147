/*
 * Shows the product list in a table with a checkbox column and preselects the products whose ids
 * were passed to the constructor; the caller reads the result through isSaved and
 * getSelectedProducts. Each product gets a ProductRow keyed by its integer id in rowsByProductId.
 * The renderer, the select and deselect listeners and the space-key action all reach the
 * checkboxes through that map and then repaint the table. The group combo passes its chosen index
 * to the query's group selector. attach creates the table, buttons and combo that these listeners
 * use.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;

public class ProductSelectionPanel implements ContentView {
	
	private ActionHandler state = new ActionHandler();
	private ButtonFactory host = null;
	private ViewHost container = null;
	
	private ActionButton closeButton;
	private ActionButton saveButton;
	private ActionButton selectAllButton;
	private ActionButton deselectAllButton;
	
	/**
	 * Package-private, like productTable, rowsByProductId and groupComboBox, because the listener
	 * classes read them directly.
	 */
	ProductSource productSource = null;
	JTable productTable = null;
	/**
	 * Keyed by the integer form of each RecordId from IdFactory; if two products map to the same
	 * int, only the later row is kept.
	 */
	HashMap<Integer, ProductRow> rowsByProductId = new HashMap<Integer, ProductRow>();
	
	/**
	 * Set only by SaveListener just before it closes the panel; closing through the Close button
	 * leaves it false.
	 */
	boolean saved = false;	
	/**
	 * Integer ids chosen before the panel opened; only createProductTable reads them, to pre-check
	 * rows.
	 */
	private HashSet<Integer> selectedIds = new HashSet<Integer>();
	
	JComboBox groupComboBox = null;
	
	public ProductSelectionPanel(ButtonFactory host, ProductSource productSource, HashSet<RecordId> selectedIds) {
		this.host = host;
		
		this.productSource = productSource;
		
		// The try wraps the whole loop, so if one id fails to convert, that id and every id after
		// it are not preselected.
		try {
		 for (RecordId id : selectedIds) {
			 this.selectedIds.add(IdFactory.getInstance().toInt(id));
		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void close(boolean passivating) {
		if (container != null) {
			container.close();
		}
		// goBack pops the action stack even when no container was attached.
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
		
		// Buttons and the combo are created first because the layout code below adds them.
		createButtons();
		
		createGroupComboBox();
		
		JPanel saveClosePanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,0));
		saveClosePanel.add(saveButton);
		saveClosePanel.add(closeButton);
		saveClosePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		
		createProductTable();
		JScrollPane scrollPane = new JScrollPane(productTable);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		JPanel westPanel = new JPanel(new SpringLayout());
		westPanel.add(selectAllButton);
		westPanel.add(deselectAllButton);
		LayoutUtil.makeCompactGrid(westPanel, 2, 1, 10, 0, 0, 5);
		
		JPanel centerPanel = new JPanel(new SpringLayout());
		centerPanel.add(scrollPane);
		centerPanel.add(westPanel);
		LayoutUtil.makeCompactGrid(centerPanel, 1, 2, 0, 0, 0, 0);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JPanel groupControlPanel = new JPanel();
		groupControlPanel.add(new JLabel("Asortyment:"));
		groupControlPanel.add(groupComboBox);
		

		
		container.getContentPanel().add(groupControlPanel,BorderLayout.NORTH);
		container.getContentPanel().add(centerPanel,BorderLayout.CENTER);
		container.getContentPanel().add(saveClosePanel,BorderLayout.SOUTH);
				
		container.setTitle(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Ustawienia_dotyczace_wydruku_etykiet"));
	}
	
	private void createGroupComboBox() {
		int groupsCount = productSource.getProductList().getQuery().getGroupSelector().getGroups().getCount();
		
		String[] groupNames = new String[groupsCount];
		
		for (int i =0; i < groupsCount; i++) {			
			try {
				groupNames[i] = productSource.getProductList().getQuery().getGroupSelector().getGroups().getName(i);
			} catch (ItemException e) {
				// A name that fails to load becomes an empty entry instead of being dropped, so
				// combo index i still matches group index i for GroupComboListener.
				groupNames[i]="";
			}
		}

		groupComboBox = new JComboBox(groupNames);
		// At least one group is needed, because JComboBox rejects index 0 on an empty list with
		// IllegalArgumentException. The listener is added after this call, so this first selection
		// does not reach the group selector.
		groupComboBox.setSelectedIndex(0);		
		groupComboBox.addActionListener(new GroupComboListener(this));
	
	}

	private void createProductTable() {
		ProductList productModel = productSource.getProductList();
		ProductTableModel ptm = ItemKindResolver.createTableModel(productModel);
				
		for (int i=0;i<productModel.getCount();i++) {
			
			try {
				RecordId productItemId = productModel.getId(i);				
				int id = IdFactory.getInstance().toInt(productItemId);				
				// The row's checkbox is the component that the column 0 renderer returns for this
				// product.
				ProductRow row = new ProductRow(this, productItemId);
				// wyrownanie do centrum checkboxa zaznaczenia pozycji				
				row.getCheckBox().setHorizontalAlignment(SwingConstants.CENTER);
				// zaznaczenie juz wybranych wczesniej pozycji
				if (selectedIds.contains(id)) {
					row.getCheckBox().setSelected(true);
				}
				
				// A product whose id conversion throws is skipped and gets no row, so the renderer
				// finds no checkbox for it.
				rowsByProductId.put(id, row);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Column order matters: index 0 is the checkbox column that gets the custom renderer and
		// editor below.
		ptm.setColumns(new ColumnSpec[] {
				ColumnSpecFactory.create("Mark", "Zaznacz"),
				ColumnSpecFactory.create("Name", "Nazwa"),
				ColumnSpecFactory.create("ProductGroup", "Asortyment")
			});
		
		productTable = new JTable(ptm);
		productTable.addMouseListener(new ProductTableMouseListener(this));
		
		productTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		productTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		productTable.getColumnModel().getColumn(2).setPreferredWidth(200);
		
		// akcja przycisku spacji (wcisniecie spacji przelacza zaznaczenie pozycji w tabeli)
		productTable.getActionMap().put("AkcjaNaEnter", new ToggleRowAction(this));
		// The key stroke fires when space is released, and WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		// makes it work while focus is on the table or a child of it; the action key string only
		// links this input map entry to the action map entry.
		InputMap inputMap = productTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), "AkcjaNaEnter");
		
		for (int i = 0; i < ptm.getColumns().length; ++i) {
			TableColumn column = productTable.getColumnModel().getColumn(i);
			// Zaznaczanie
			if (i == 0) {
				column.setCellRenderer(new ProductCellRenderer(this));
				column.setCellEditor(new ProductCellEditor(this));				
			} 
			else {
				column.setCellRenderer(new TextCellRenderer(10));
			}
			column.setResizable(true);
		}			
		
		productTable.setDragEnabled(false);
	}

	private void createButtons() {
		// przycisk zaznaczania wszystkich pozycji
		selectAllButton = host.createButton(Icons.SELECT, IconPosition.ICON_ON_LEFT);
		selectAllButton.bindShortcut(KeyBinding.SELECT_ALL.getKeyStroke(), state, KeyBinding.SELECT_ALL.getActionKey());
		// The HTML text puts a blank first line and then each word on its own line.
		selectAllButton.setText("<HTML><BR>Zaznacz<BR>wszystkie");
		selectAllButton.addActionListener(new SelectAllListener(this));
		
		// przycisk odznaczania wszystkich pozycji
		deselectAllButton = host.createButton(Icons.DESELECT, IconPosition.ICON_ON_LEFT);
		deselectAllButton.bindShortcut(KeyBinding.DESELECT_ALL.getKeyStroke(), state,KeyBinding.DESELECT_ALL.getActionKey());
		deselectAllButton.setText("<HTML><BR>Odznacz<BR>wszystkie");
		deselectAllButton.addActionListener(new DeselectAllListener(this));
		
		// przycisk zamykania panelu wyboru produktow
		closeButton = host.createButton(Icons.CLOSE, IconPosition.ICON_ON_LEFT);
		closeButton.bindShortcut(KeyBinding.CLOSE.getKeyStroke(), state, KeyBinding.CLOSE.getActionKey());
		closeButton.setText(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Zamknij"));
		closeButton.addActionListener(new ProductSelectionCloseListener(this));
		
		// przycisk zapisywania wyboru produktow
		saveButton = host.createButton(Icons.SAVE, IconPosition.ICON_ON_LEFT);
		saveButton.bindShortcut(KeyBinding.SAVE.getKeyStroke(), state, KeyBinding.SAVE.getActionKey());
		saveButton.setText(Messages3.getBundle().getString("TVEAutomaticallyLabelsPrintParam.Zapisz"));
		saveButton.addActionListener(new SaveListener(this));						
	}
	
	
	@Override
	public Component getComponent() {
		// The component, location, preferred size and header return null; the screen is built
		// inside the container's content panel in attach.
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
	 * Zwraca true wtedy i tylko wtedy, gdy przycisk 'Zapisz' w panelu wyboru produktow
	 * zostal wcisniety przez uzytkownika
	 * (jesli uzytkownik zapisal te dane to sa one wykorzystywane w dalszej kolejnosci)
	 * 
	 * @return true, jesli przycisk 'Zapisz' byl wcisniety lub w przeciwnym przypadku false
	 */
	public boolean isSaved() {
		return saved;
	}

	/**
	 * Zwraca zbior Id pozycji, ktore zostaly zaznaczone przez uzytkownika
	 * 
	 * @return HashSet<RecordId> zbior Id wszystkich zaznaczonych produktów
	 */
	public HashSet<RecordId> getSelectedProducts() {
		// Built from the current checkbox states, not from selectedIds, so it shows the user's
		// edits; only products that got a row can appear.
		HashSet<RecordId> result = new HashSet<RecordId>();
		
		for (ProductRow row : rowsByProductId.values()) {			
			if (row.getCheckBox().isSelected())
				result.add(row.getId());		
		}		 
		return result;
	}
}
