/*
 * Edits one layout file as a tree of panels whose root is never listed. The combo box lists every
 * panel in tree order, and the chosen one becomes state, which the canvas, the name and scale
 * fields and all toolbar actions work on. Every change to the tree ends in listPanels, which
 * refills the list, selects the panel given and shows it; show then rebuilds the canvas labels
 * through redraw. Nothing reaches the file until save, which first stores the store images the
 * layout uses in the database and then writes the tree. Image import runs on a thread of its own
 * and reaches the user and the canvas only through the event thread.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Dialog;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.paramconfig.ParamReader;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The card-panel layout editor: the panels of a layout file (sub-panels indented under their
 * panel), the current one on a canvas of grid units. In Auto mode the mouse moves and resizes
 * the panel's area, in Manual mode the cards are dragged to their cells; the wheel zooms. The
 * cards' and entries' image files are imported into the image store (ParamConfig group
 * CardPanels), and the layout is saved to its file.
 */
public class CardPanelsManager implements ContentView {

    /**
     * The title of the editor window and of every message and error box it opens.
     */
    static final String TITLE = "Panele kart";

    private final MainAppFrame frame;
    private final File file;
    /**
     * The image store shared through the frame under the CardPanels key; cards name its images as
     * "?key".
     */
    private final ImageCache<String, BufferedImage> images;
    /**
     * The hidden top of the tree: its children are the top-level panels, it is never listed, and
     * refresh replaces it.
     */
    private LayoutPanel root;

    /** The panel on the canvas. */
    LayoutPanel state = null;
    /**
     * The layout asks the supplier for state every time it runs, so it always lays out the current
     * panel without being told when that changes.
     */
    final CardCanvas canvas = new CardCanvas(this, new PanelLayout(() -> state));
    /** The panel chosen in the list of panels. */
    final Supplier<LayoutPanel> source;
    /** Before an import: the cards' image files to import (they come first), ... */
    int panelOffset = 0;
    /** ... and the entries' image files after them. */
    int panelSpacing = 0;

    private final JComboBox<LayoutPanel> panels = new JComboBox<>();
    private final JTextField name = new JTextField(12);
    private final JTextField scale = new JTextField(4);
    private final JButton mode = new JButton();
    private final JPanel toolbar = new JPanel(new GridLayout(2, 0, 4, 4));
    /**
     * Each dialog is created on first use and then reused; later calls only swap the content in
     * its center.
     */
    private JDialog previewDialog = null;
    private JDialog importDialog = null;
    private ViewHost host = null;
    /**
     * True only while listPanels refills the combo box, so any call of show made during the refill
     * returns at once.
     */
    private boolean listing = false;

    /**
     * Reads the file at once, so an unreadable file fails the constructor with IOException and no
     * editor is made.
     */
    public CardPanelsManager(MainAppFrame frame, File file) throws IOException {
        this.frame = frame;
        this.file = file;
        this.images = frame.getCachedImage(ImageKey.CardPanels);
        this.source = () -> (LayoutPanel) panels.getSelectedItem();
        this.root = CardLayoutFile.read(file);
    }

    /** The layout file of item table n (1 or 2) of the RTV sale, under the data directory as the frame names it. */
    static File rtvLayoutFile(int n) {
        // For n = 2 the path is the data directory, then cardPanels, then rtvpanels2.xml, joined
        // with the platform's separator.
        String separator = System.getProperty("file.separator");
        return new File(MainApplication.getPaths().getDataDirectory() + separator + "cardPanels" + separator + "rtvpanels"
                + n + ".xml");
    }

    /** Asks which of the RTV sale's layout files to edit; null when none is chosen. */
    static File chooseRtvLayout(MainAppFrame frame) {
        Object[] choices = {"rtvpanels1.xml", "rtvpanels2.xml"};
        Object chosen = JOptionPane.showInputDialog(frame, "Układ", TITLE, JOptionPane.QUESTION_MESSAGE, null, choices,
                choices[0]);
        // Any choice other than the first maps to file 2; cancelling the dialog returns null, and
        // nothing is opened.
        return chosen == null ? null : rtvLayoutFile(choices[0].equals(chosen) ? 1 : 2);
    }

    /** Opens the editor of the layout file in a modal window over the frame. */
    static void open(MainAppFrame frame, File file) {
        try {
            frame.showDialog(new CardPanelsManager(frame, file), true);
        } catch (IOException e) {
            // If the file fails to read, the error is shown and no window opens.
            frame.showError(TITLE, e.getMessage(), e);
        }
    }

    @Override
    public void attach(ViewHost host) {
        // Kept for close; close does nothing until attach has stored a host.
        this.host = host;
        host.setTitle(TITLE + " - " + file.getName());
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));

        // One handler receives the canvas's button, motion and wheel events.
        CanvasMouseHandler mouse = new CanvasMouseHandler(this);
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        canvas.addMouseWheelListener(mouse);
        // Drops on the canvas go through this handler, including card drops in Manual mode,
        // because the labels give up their own drop target.
        canvas.setTransferHandler(new DropTransferHandler(this));
        JPopupMenu popup = new JPopupMenu();
        JMenuItem add = new JMenuItem("Dodaj panel");
        add.addActionListener(new AddPanelListener(this));
        popup.add(add);
        JMenuItem refresh = new JMenuItem("Odśwież");
        refresh.addActionListener(new RefreshListener(this));
        popup.add(refresh);
        // The popup and the toolbar reach Add panel and Refresh through the same listener classes.
        canvas.setComponentPopupMenu(popup);
        HoverScrollPane scroll = new HoverScrollPane(this, canvas);
        scroll.setPreferredSize(new Dimension(640, 400));
        content.add(scroll, BorderLayout.CENTER);

        JPanel properties = new JPanel(new FlowLayout(FlowLayout.LEFT));
        properties.add(new JLabel("Panel:"));
        // Added before listPanels first fills the list, so the listener sees every selection
        // change, including those a refill makes.
        panels.addActionListener(new LayoutApplyListener(this));
        properties.add(panels);
        properties.add(new JLabel("Nazwa:"));
        name.addActionListener(new ValueApplyListener(this));
        properties.add(name);
        properties.add(new JLabel("Skala:"));
        scale.addActionListener(new ValueApplyListener(this));
        properties.add(scale);
        properties.add(button("Zastosuj", new ValueApplyListener(this)));
        content.add(properties, BorderLayout.SOUTH);

        toolbar.add(button("Dodaj panel", new AddPanelListener(this)));
        toolbar.add(button("W górę", new MoveUpListener(this)));
        toolbar.add(button("W dół", new MoveDownListener(this)));
        toolbar.add(button("W lewo", new MoveLeftListener(this)));
        // redraw sets the mode button's text to the current panel's mode.
        mode.addActionListener(new ToggleModeListener(this));
        toolbar.add(mode);
        toolbar.add(button("Odśwież", new RefreshListener(this)));
        toolbar.add(button("Importuj obrazy", e -> importImages()));
        toolbar.add(button("Podgląd", e -> preview()));
        toolbar.add(button("Zapisz", new LayoutSaveListener(this)));
        toolbar.add(button("Zamknij", new LayoutCloseListener(this)));
        // The last step fills the list and shows the first panel, creating one if the layout has
        // none, so the editor never starts without a panel.
        listPanels(firstPanel());
    }

    private static JButton button(String text, java.awt.event.ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    @Override
    public Component getToolbar() {
        return toolbar;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    /** The panel on the canvas, whose values the fields edit. */
    public LayoutPanel currentValue() {
        return state;
    }

    /** The layout's first panel: a file not made yet (or empty) starts with one, so a panel is always shown. */
    private LayoutPanel firstPanel() {
        // This changes the layout itself, so the added panel is written to the file on the next
        // save.
        if (root.children().isEmpty()) {
            root.add(0, new LayoutPanel("Panel 1"));
        }
        return root.children().get(0);
    }

    /** Lists the panels again, the one given chosen (and shown). */
    private void listPanels(LayoutPanel chosen) {
        // Root itself is left out; each top-level panel adds its tree through collect, which gives
        // the list its order.
        List<LayoutPanel> all = new ArrayList<>();
        for (LayoutPanel top : root.children()) {
            top.collect(all);
        }
        listing = true;
        panels.removeAllItems();
        for (LayoutPanel panel : all) {
            panels.addItem(panel);
        }
        panels.setSelectedItem(chosen);
        // listing is cleared before the call below, so this one deliberate show runs.
        listing = false;
        show(chosen);
    }

    /** Puts the panel on the canvas (none: an empty canvas). */
    public void show(LayoutPanel panel) {
        // Ignored during a refill; listPanels shows the chosen panel itself once the refill ends.
        if (listing) {
            return;
        }
        state = panel;
        // A null panel clears both fields and leaves the canvas empty, since redraw checks state
        // for null.
        name.setText(panel == null ? "" : panel.getName());
        scale.setText(panel == null ? "" : Integer.toString(panel.getScale()));
        redraw();
    }

    /** Tells the message to the user (from any thread). */
    public void show(String message) {
        // Queued on the event thread because the import thread calls it; it returns before the
        // message appears.
        SwingUtilities.invokeLater(() -> frame.showInfo(TITLE, message));
    }

    /** Lays the current panel's cards out again and paints the canvas. */
    public void redraw() {
        // The labels are rebuilt from the cards every time rather than updated, so any change to
        // the cards or the mode shows after one redraw.
        canvas.removeAll();
        canvas.highlight(null, DragMode.none);
        // The text is obszar for Auto, karty for Manual, and a dash when no panel is shown.
        mode.setText("Tryb: " + (state == null ? "-" : state.mode() == EditMode.Auto ? "obszar" : "karty"));
        if (state != null) {
            for (CardItem card : state.cards()) {
                canvas.add(cardLabel(card));
            }
        }
        // revalidate runs the PanelLayout over the new labels, and repaint then draws them with
        // the highlight cleared.
        canvas.revalidate();
        canvas.repaint();
    }

    /** A card on the canvas; in Manual mode it is dragged to another cell. */
    private JLabel cardLabel(CardItem card) {
        // The icon fits the card's cells minus 16 pixels of height left for the text below it; a 2
        // by 1 card at unit 50 gets a 100 by 34 box.
        JLabel label = new JLabel(card.label(), icon(card.imagePath(), images, card.size().width() * state.unit(),
                card.size().height() * state.unit() - 16), SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEtchedBorder());
        // Lets the layout and the drop code find the card behind a label.
        label.putClientProperty(PanelLayout.CARD, card);
        if (state.mode() == EditMode.Manual) {
            // Only Manual mode makes a label draggable; in Auto mode the labels get no transfer or
            // mouse handling of their own.
            label.setTransferHandler(new TransferHandler() {
                @Override
                public int getSourceActions(JComponent c) {
                    return MOVE;
                }

                @Override
                protected Transferable createTransferable(JComponent c) {
                    // Carries the card and the point where the label was grabbed, which
                    // mousePressed stored, so the drop side has the grab offset.
                    return new TransferData(card, (Point) label.getClientProperty("grip"));
                }

                /** Dropped or not, the cards are laid out again and the highlight goes. */
                @Override
                protected void exportDone(JComponent source, Transferable data, int action) {
                    redraw();
                }
            });
            // the drop goes to the canvas under the card, also when it is over this card
            label.setDropTarget(null);
            MouseAdapter drag = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Must happen before the drag starts, because createTransferable reads this
                    // point.
                    label.putClientProperty("grip", e.getPoint());
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    // Hands the drag to the label's transfer handler with MOVE, the only action
                    // getSourceActions offers.
                    label.getTransferHandler().exportAsDrag(label, e, TransferHandler.MOVE);
                }
            };
            label.addMouseListener(drag);
            label.addMouseMotionListener(drag);
        }
        return label;
    }

    /** The image of a card or entry ("?name" of the store, or a file) fitted into width x height, or none. */
    static Icon icon(String image, ImageCache<String, BufferedImage> images, int width, int height) {
        BufferedImage picture = null;
        // A leading ? names a store key, so "?logo" looks up logo.
        if (image != null && image.startsWith("?")) {
            picture = images.get(image.substring(1));
        } else if (image != null && !image.isEmpty() && images.get(image) != null) {
            picture = images.get(image);
        }
        // There is no icon without a picture or when the box has a side of zero or less, as a
        // small unit gives after the 16 pixels are taken off.
        if (picture == null || width <= 0 || height <= 0) {
            return null;
        }
        // The smaller ratio keeps the aspect inside the box: 200 by 100 into 100 by 34 gives
        // ratios 0.5 and 0.34, so the icon is 68 by 34.
        double ratio = Math.min((double) width / picture.getWidth(), (double) height / picture.getHeight());
        // Math.max keeps each side at least 1 pixel for very thin pictures.
        return new ImageIcon(picture.getScaledInstance(Math.max(1, (int) (picture.getWidth() * ratio)),
                Math.max(1, (int) (picture.getHeight() * ratio)), Image.SCALE_SMOOTH));
    }

    /** Takes the name and scale of the fields into the panel; a scale of 8 or less is refused. */
    public void applyValue(LayoutPanel value) {
        if (value == null) {
            return;
        }
        int newScale;
        try {
            // Text that is not an integer becomes 0 and is refused like any small scale, and then
            // the name is not applied either.
            newScale = Integer.parseInt(scale.getText().trim());
        } catch (NumberFormatException e) {
            newScale = 0;
        }
        if (newScale <= 8) {
            frame.showError(TITLE, "Skala musi być liczbą większą od 8.");
            return;
        }
        // Name and scale are applied together, and only after the scale passes.
        value.setName(name.getText().trim());
        value.setScale(newScale);
        // Relisted so the list and the canvas show the new values.
        listPanels(value);
    }

    /** A new panel under the current one (at the top level when there is none). */
    public void addPanel() {
        // With no current panel, the new panel goes to the top level.
        LayoutPanel parent = state == null ? root : state;
        // Numbered from the count of all listed panels, not of the parent's children, so with
        // three panels listed the new one is Panel 4.
        LayoutPanel panel = new LayoutPanel("Panel " + (panels.getItemCount() + 1));
        // Appended as the parent's last child.
        parent.add(parent.children().size(), panel);
        listPanels(panel);
    }

    public void moveUp() {
        move(-1);
    }

    public void moveDown() {
        move(1);
    }

    /** Swaps the current panel with its neighbour among the sub-panels of its panel. */
    private void move(int step) {
        if (state == null) {
            return;
        }
        // Only siblings swap places; here the panel never leaves its parent.
        List<LayoutPanel> siblings = state.parent().children();
        int index = siblings.indexOf(state);
        // At either end the move does nothing: index 0 with step -1 gives -1.
        if (index + step >= 0 && index + step < siblings.size()) {
            // Removing and then inserting at index + step swaps the panel with its neighbour: with
            // index 2 and step 1, the neighbour moves down to 2 and the panel goes back in at 3.
            siblings.remove(index);
            siblings.add(index + step, state);
            listPanels(state);
        }
    }

    /** Takes the current panel out of its panel, to stand after it one level up. */
    public void moveLeft() {
        // A top-level panel has no level further left to go to.
        if (state == null || state.parent() == root) {
            return;
        }
        LayoutPanel parent = state.parent();
        parent.children().remove(state);
        // Inserted right after its former parent among the grandparent's children: if root holds A
        // and A holds B, B becomes the second top-level panel.
        parent.parent().add(parent.parent().children().indexOf(parent) + 1, state);
        listPanels(state);
    }

    /** Switches the current panel between moving its area (Auto) and moving its cards (Manual). */
    public void toggleMode() {
        if (state != null) {
            // The mode is stored on each panel, so each panel keeps its own.
            state.setMode(state.mode() == EditMode.Auto ? EditMode.Manual : EditMode.Auto);
            redraw();
        }
    }

    /** The layout as its file holds it: changes not saved are dropped. */
    public void refresh() {
        try {
            // root is replaced only when the read succeeds; on failure the edited tree stays.
            root = CardLayoutFile.read(file);
            // The first panel is shown again, whichever panel was current before.
            listPanels(firstPanel());
        } catch (IOException e) {
            frame.showError(TITLE, e.getMessage(), e);
        }
    }

    /** Writes the layout to its file, and the images its cards take from the store to the database. */
    public void save() {
        try {
            // Images come first: if storing them throws, the file is not written and the error is
            // shown.
            storeImages();
            CardLayoutFile.write(file, root);
            frame.showInfo(TITLE, "Zapisano układ " + file.getName() + ".");
        } catch (IOException | DbException e) {
            frame.showError(TITLE, e.getMessage(), e);
        }
    }

    /** Adds to ParamConfig (group CardPanels) the imported images the layout uses that it lacks. */
    private void storeImages() throws IOException {
        // The group's names are read once at the start; the inserts below add to this map, so a
        // key used by several cards is inserted only once.
        ParamReader reader = new ParamReader(MainApplication.getDatabase().getSession());
        reader.setGroup(ImageKey.CardPanels.name());
        Map<String, String> stored = reader.getValues();
        List<String> used = new ArrayList<>();
        for (CardItem card : allCards()) {
            // Cards name store images with a leading ?, while entries of the Database source name
            // them by their bare path.
            if (card.imagePath().startsWith("?")) {
                used.add(card.imagePath().substring(1));
            }
            for (CardEntry entry : card.entries()) {
                if (entry.source() == ImageSource.Database && !entry.path().isEmpty()) {
                    used.add(entry.path());
                }
            }
        }
        for (String key : used) {
            // A key is skipped when the database already has it or the store holds no image under
            // it.
            if (stored.containsKey(key) || images.get(key) == null) {
                continue;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Stored as PNG bytes, as Base64 text in the Wartosc column.
            ImageIO.write(images.get(key), "png", png);
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("Grupa", ImageKey.CardPanels.name()));
            params.add(DbUtil.param("Nazwa", key));
            params.add(DbUtil.param("Wartosc", Base64.getEncoder().encodeToString(png.toByteArray())));
            // One insert per missing key, through the session of the application's database.
            DbUtil.execute(MainApplication.getDatabase().getSession(),
                    "INSERT INTO ParamConfig (Grupa, Nazwa, Wartosc) VALUES (:Grupa, :Nazwa, :Wartosc)", params, "", false);
            // The value stays empty because from here on the map serves only as the set of stored
            // keys.
            stored.put(key, "");
        }
    }

    private ArrayList<CardItem> allCards() {
        List<LayoutPanel> all = new ArrayList<>();
        // Walks the whole tree from root, so the cards of panels at every depth are gathered.
        root.collect(all);
        ArrayList<CardItem> cards = new ArrayList<>();
        for (LayoutPanel panel : all) {
            cards.addAll(panel.cards());
        }
        return cards;
    }

    public void close() {
        // host is set to null after closing, so a second call does nothing.
        if (host != null) {
            host.close();
            host = null;
        }
    }

    /**
     * Imports the image files of the cards and of the entries (ManualByFile) into the image store,
     * off the event thread, with its progress in a window; the canvas shows them when it is over.
     */
    private void importImages() {
        ArrayList<CardItem> cards = allCards();
        // Both counts are reset and recounted before each import, before the task is created.
        panelOffset = 0;
        panelSpacing = 0;
        for (CardItem card : cards) {
            String key = card.imagePath();
            // A card's file counts unless its path is empty, is a store key starting with ?, or
            // starts with /.
            if (!key.isEmpty() && !key.startsWith("?") && !key.startsWith("/")) {
                panelOffset++;
            }
            for (CardEntry entry : card.entries()) {
                if (entry.source() == ImageSource.ManualByFile && !entry.path().isEmpty()) {
                    panelSpacing++;
                }
            }
        }
        // With nothing to import, a message appears instead of the window and no thread starts.
        if (panelOffset + panelSpacing == 0) {
            show("Brak obrazów do zaimportowania.");
            return;
        }
        // Each import gets a fresh progress panel, which replaces the previous one in the reused
        // window.
        ProgressPanel progress = new ProgressPanel();
        if (importDialog == null) {
            importDialog = new JDialog(SwingUtilities.getWindowAncestor(canvas), "Import obrazów",
                    Dialog.ModalityType.MODELESS);
            importDialog.setLayout(new BorderLayout(4, 4));
            JPanel buttons = new JPanel();
            buttons.add(button("Zamknij", new DialogCloseListener(this, importDialog)));
            importDialog.add(buttons, BorderLayout.SOUTH);
        }
        // setLayout on a JDialog goes to its content pane, so the center component found here is
        // the previous run's progress panel, if there was one.
        Component old = ((BorderLayout) importDialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        if (old != null) {
            importDialog.remove(old);
        }
        importDialog.add(progress, BorderLayout.CENTER);
        importDialog.setSize(360, 140);
        importDialog.setLocationRelativeTo(canvas);
        importDialog.setVisible(true);
        ImageImportTask task = new ImageImportTask(this, progress, cards, images);
        // The task runs off the event thread, and the redraw afterwards is queued back onto it so
        // the labels pick up the new images.
        new Thread(() -> {
            task.run();
            SwingUtilities.invokeLater(this::redraw);
        }, "Import obrazów").start();
    }

    /** The cards of the current panel with the items a card lists, here the sample items. */
    private void preview() {
        if (state == null) {
            return;
        }
        if (previewDialog == null) {
            previewDialog = new JDialog(SwingUtilities.getWindowAncestor(canvas), "Podgląd",
                    Dialog.ModalityType.MODELESS);
            previewDialog.setLayout(new BorderLayout(4, 4));
            JPanel buttons = new JPanel();
            buttons.add(button("Zamknij", new DialogCloseListener(this, previewDialog)));
            previewDialog.add(buttons, BorderLayout.SOUTH);
        }
        // One CardLabel for each card of the current panel, in card order.
        JList<CardLabel> cards = new JList<>(state.cards().stream().map(c -> new CardLabel(this, c))
                .toArray(CardLabel[]::new));
        DefaultTableModel items = new DefaultTableModel(CatalogItem.COLUMNS, 0);
        // An empty query returns the provider's full list of items, and every item must be a
        // CatalogItem for the cast to hold.
        for (Item item : new ItemSourceProvider(this).items(new ItemQuery(List.of()))) {
            items.addRow(((CatalogItem) item).toRow());
        }
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.add(new JScrollPane(cards), BorderLayout.WEST);
        content.add(new JScrollPane(new JTable(items)), BorderLayout.CENTER);
        // As with import, the previous content is swapped out of the reused window's center.
        Component old = ((BorderLayout) previewDialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        if (old != null) {
            previewDialog.remove(old);
        }
        previewDialog.add(content, BorderLayout.CENTER);
        previewDialog.setSize(600, 320);
        previewDialog.setLocationRelativeTo(canvas);
        previewDialog.setVisible(true);
    }
}
