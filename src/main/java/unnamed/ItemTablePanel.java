/*
 * Builds a card panel with a panel chooser on top and a vertical split below: card buttons above,
 * the product table beneath. Choosing a panel swaps the buttons, and pressing a card button fills
 * the table model with that card's products. Double-clicking a row or pressing Enter on it sends
 * the product to the model's listeners. The layout file is read at construction and again after
 * editing. The field current is shared with the card area's layout.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with a table of products for the RTV sale, laid out from a card-panel layout file:
 * the panel chosen shows its cards as keys on its grid; a card lists the products of its entries,
 * and a product chosen (double click or Enter) is sold. When editable, the layout's panels and
 * cards are edited from here and read again.
 */
public class ItemTablePanel extends CardPanel {

    private final MainAppFrame frame;
    private final ItemTableModel model;
    private final File file;
    private final ImageCache<String, BufferedImage> images;
    private final JComboBox<LayoutPanel> panels = new JComboBox<>();
    private LayoutPanel current = null;
    /**
     * The layout gets a supplier rather than a value, so it always lays out whichever panel
     * showPanel stored last.
     */
    private final JPanel cards = new JPanel(new PanelLayout(() -> current));

    /**
     * @param layout the widths of the columns
     * @param options not needed here
     */
    public ItemTablePanel(ItemTableModel model, MainAppFrame frame, PanelColors background,
            int[] layout, ItemTableOptions options, PanelColors selectionBackground,
            PanelColors selectionText, boolean editable, String layoutFile,
            MainApplication.CardPanelContext cardPanelContext) {
        super("Towary (" + new File(layoutFile).getName() + ")", background);
        this.frame = frame;
        this.model = model;
        this.file = new File(layoutFile);
        this.images = cardPanelContext.getImages();
        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionBackground(selectionBackground.getColor());
        table.setSelectionForeground(selectionText.getColor());
        // Widths are applied only up to the smaller of the layout array's length and the table's
        // column count; extra entries are ignored, and missing ones leave default widths.
        for (int i = 0; i < layout.length && i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(layout[i]);
        }
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click only chooses when a row is selected, since choose indexes the
                // model's list.
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
                    model.choose(table.getSelectedRow());
                }
            }
        });
        // Enter is bound in the table's focused-component map, which Swing consults before the
        // ancestor map holding JTable's own Enter action.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "choose");
        table.getActionMap().put("choose", new AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (table.getSelectedRow() >= 0) {
                    model.choose(table.getSelectedRow());
                }
            }
        });
        cards.setOpaque(false);
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(cards), new JScrollPane(table)),
                BorderLayout.CENTER);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.setOpaque(false);
        panels.addActionListener(e -> showPanel((LayoutPanel) panels.getSelectedItem()));
        top.add(panels);
        if (editable) {
            JButton edit = new JButton(CardPanelsManager.TITLE);
            // The manager's result is not checked, so the layout is always read again after it
            // closes.
            edit.addActionListener(e -> {
                CardPanelsManager.open(frame, file);
                load();
            });
            top.add(edit);
            JButton project = new JButton(ProjectPanel.TITLE);
            project.addActionListener(e -> {
                // Here the layout is read again only when the project dialog reports true.
                if (ProjectPanel.open(frame, file)) {
                    load();
                }
            });
            top.add(project);
        }
        add(top, BorderLayout.NORTH);
        load();
    }

    /** Reads the layout file again; the first panel is shown. */
    private void load() {
        try {
            // The file is read and the panels gathered before the combo box is touched, so a read
            // failure leaves the previously shown panels in place.
            LayoutPanel root = CardLayoutFile.read(file);
            List<LayoutPanel> all = new ArrayList<>();
            // The root itself is not offered; only its top-level children, and whatever each one's
            // collect adds, go into the list.
            for (LayoutPanel top : root.children()) {
                top.collect(all);
            }
            panels.removeAllItems();
            all.forEach(panels::addItem);
            // A layout with no panels shows an empty card area, since showPanel accepts null.
            showPanel(all.isEmpty() ? null : all.get(0));
        } catch (IOException e) {
            frame.showError(getTitle(), e.getMessage(), e);
        }
    }

    private void showPanel(LayoutPanel panel) {
        current = panel;
        cards.removeAll();
        if (panel != null) {
            for (CardItem card : panel.cards()) {
                JButton key = new JButton(card.label(), CardPanelsManager.icon(card.imagePath(), images,
                        card.size().width() * panel.unit(), card.size().height() * panel.unit() - 16));
                key.setVerticalTextPosition(SwingConstants.BOTTOM);
                key.setHorizontalTextPosition(SwingConstants.CENTER);
                key.putClientProperty(PanelLayout.CARD, card);
                key.addActionListener(e -> model.show(card));
                cards.add(key);
            }
        }
        // After children are removed and added, Swing needs revalidate to redo the layout and
        // repaint to redraw the area.
        cards.revalidate();
        cards.repaint();
    }
}
