/*
 * Edits a card-panel layout in memory and writes it back through CardLayoutFile. The panel combo
 * lists the panels gathered by listPanels. Choosing a panel fills the card list through listCards,
 * and selecting a card fills the label, image and entries fields through showCard. Edits flow back
 * the other way: refreshView parses the fields into the selected card and rebuilds the title, and
 * markDirty records the change. The loading flag is shared by these methods, so that text and
 * items set by the code itself are neither taken as edits nor cause a second listing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The editor of the cards of a card-panel layout file (a project document): for each panel its
 * cards in order, each with its label, image and entries (a product code a line, with
 * ";image" after it: a file to import, or "?name" of the image store). New, open and save a
 * document; add, copy, paste, delete, cut (remove) and move cards. An edit marks the document
 * with "*" in the title until it is saved. Closing the window gives defaultCloseResult: YES once
 * the document has been saved, so the opener reads the layout again.
 */
public class ProjectPanel extends JDialog {

    static final String TITLE = "Karty paneli";

    /**
     * Read by open after the modal window closes; only YES makes open return true.
     */
    DialogResult closeResult = DialogResult.NO;
    /**
     * Starts as NO and becomes YES at the first successful save; it stays YES even if later edits
     * are never saved.
     */
    DialogResult defaultCloseResult = DialogResult.NO;

    private LayoutPanel root;
    private File file;
    /**
     * Set by edits and card operations, and cleared by new, load and save; refreshView shows it as
     * " *" in the title.
     */
    private boolean dirty = false;
    /**
     * True while the code itself refills the combo or the fields: listCards returns at once, and
     * markDirty and refreshView skip their work.
     */
    private boolean loading = false;
    /**
     * A copy of the card copied or cut; it is not reset by newDocument or load, so cards can be
     * pasted into another document.
     */
    private CardItem clipboard = null;
    private final JComboBox<LayoutPanel> panels = new JComboBox<>();
    private final DefaultListModel<CardItem> cards = new DefaultListModel<>();
    private final JList<CardItem> cardList = new JList<>(cards);
    private final JTextField label = new JTextField(20);
    private final JTextField image = new JTextField(20);
    private final JTextArea entries = new JTextArea(8, 20);

    /** The editor of the layout file (null: a new document), modal over the owner. */
    public ProjectPanel(Window owner, File file) throws IOException {
        // Application-modal, so setVisible in open blocks until the window closes, and the result
        // can be read right after.
        super(owner, TITLE, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new PanelWindowCloseListener(this));

        JPanel toolbar = new JPanel(new GridLayout(2, 0, 4, 4));
        toolbar.add(button("Nowy", new NewDocumentListener(this)));
        toolbar.add(button("Otwórz", new OpenDocumentListener(this)));
        toolbar.add(button("Zapisz", new SaveDocumentListener(this)));
        toolbar.add(button("Dodaj kartę", new AddCardListener(this)));
        toolbar.add(button("Kopiuj", new CopyCardListener(this)));
        toolbar.add(button("Wklej", new PasteCardListener(this)));
        toolbar.add(button("Usuń", new DeleteCardListener(this)));
        toolbar.add(button("Wytnij", new RemoveCardListener(this)));
        toolbar.add(button("W górę", new MoveCardUpListener(this)));
        toolbar.add(button("W dół", new MoveCardDownListener(this)));
        add(toolbar, BorderLayout.NORTH);

        JPanel left = new JPanel(new BorderLayout(4, 4));
        // Choosing another panel lists its cards and selects the first; during listPanels the
        // loading flag stops this.
        panels.addActionListener(e -> listCards(0));
        left.add(panels, BorderLayout.NORTH);
        cardList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change, by the user or by setSelectedIndex in listCards, refills the
        // fields from the card now selected.
        cardList.addListSelectionListener(e -> showCard());
        left.add(new JScrollPane(cardList), BorderLayout.CENTER);
        add(left, BorderLayout.WEST);

        JPanel form = new JPanel(new BorderLayout(4, 4));
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("Etykieta"));
        fields.add(label);
        fields.add(new JLabel("Obraz"));
        fields.add(image);
        fields.add(new JLabel("Pozycje (kod;obraz)"));
        form.add(fields, BorderLayout.NORTH);
        form.add(new JScrollPane(entries), BorderLayout.CENTER);
        add(form, BorderLayout.CENTER);
        PanelDocumentListener edits = new PanelDocumentListener(this);
        label.getDocument().addDocumentListener(edits);
        image.getDocument().addDocumentListener(edits);
        entries.getDocument().addDocumentListener(edits);

        // Loading happens before the window is shown, so a file that cannot be read throws out of
        // the constructor, and open reports the error instead of showing the editor.
        if (file == null) {
            newDocument();
        } else {
            load(file);
        }
        setSize(700, 420);
        setLocationRelativeTo(owner);
    }

    /** Opens the editor of the layout file over the owner; true when the file was saved in it. */
    static boolean open(MainAppFrame owner, File file) {
        try {
            ProjectPanel panel = new ProjectPanel(owner, file);
            panel.setVisible(true);
            return panel.closeResult == DialogResult.YES;
        } catch (IOException e) {
            owner.showError(TITLE, e.getMessage(), e);
            return false;
        }
    }

    private static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    /** An empty document with one panel. */
    public void newDocument() {
        // The root is an unnamed holder; only its children are listed as panels by listPanels.
        root = new LayoutPanel("");
        root.add(0, new LayoutPanel("Panel 1"));
        file = null;
        dirty = false;
        listPanels();
    }

    /** A layout file picked in the cardPanels directory of the data directory. */
    public void openDocument() {
        JFileChooser chooser = chooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                load(chooser.getSelectedFile());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** A file not made yet starts with one panel, as a new document. */
    private void load(File from) throws IOException {
        root = CardLayoutFile.read(from);
        // Without a panel, addCard and pasteCard would do nothing, so one panel is added; the
        // document still counts as unchanged.
        if (root.children().isEmpty()) {
            root.add(0, new LayoutPanel("Panel 1"));
        }
        file = from;
        dirty = false;
        listPanels();
    }

    /** Writes the document to its file; a new one asks for the file first. */
    public void saveDocument() {
        if (file == null) {
            JFileChooser chooser = chooser();
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // The chosen file is kept even when the write below fails, so the next save goes to it
            // without asking again.
            file = chooser.getSelectedFile();
        }
        try {
            CardLayoutFile.write(file, root);
            dirty = false;
            defaultCloseResult = DialogResult.YES;
            // This drops the " *" from the title; it also takes the fields into the selected card
            // once more.
            refreshView();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
        }
    }

    private static JFileChooser chooser() {
        // The chooser opens in the cardPanels folder of the data directory and shows only .xml
        // files.
        JFileChooser chooser = new JFileChooser(new File(MainApplication.getPaths().getDataDirectory(), "cardPanels"));
        chooser.setFileFilter(new FileNameExtensionFilter("Układy paneli kart (*.xml)", "xml"));
        return chooser;
    }

    private void listPanels() {
        List<LayoutPanel> all = new ArrayList<>();
        for (LayoutPanel top : root.children()) {
            // Each top-level panel's collect fills the list that the combo will show, in order.
            top.collect(all);
        }
        // removeAllItems and addItem fire the combo's action event; with loading set, listCards
        // ignores each of them and runs once below instead.
        loading = true;
        panels.removeAllItems();
        all.forEach(panels::addItem);
        loading = false;
        listCards(0);
    }

    private LayoutPanel panel() {
        return (LayoutPanel) panels.getSelectedItem();
    }

    /** Lists the cards of the panel chosen, the one at index selected. */
    private void listCards(int index) {
        if (loading) {
            return;
        }
        cards.clear();
        if (panel() != null) {
            panel().cards().forEach(cards::addElement);
        }
        // Clamps the index to the last card. Example: index 3 in a panel of 2 cards selects index
        // 1. An empty list gives -1, which clears the selection and so empties the fields.
        cardList.setSelectedIndex(Math.min(index, cards.size() - 1));
        // Called again in case the selection did not change and so fired no event.
        showCard();
        // Writes the fields just shown back into the card, which parses its entries again, and
        // updates the title.
        refreshView();
    }

    private void showCard() {
        CardItem card = cardList.getSelectedValue();
        // Setting the text fires document events; while loading is set, markDirty and refreshView
        // skip their work, so the text set here is not taken as an edit.
        loading = true;
        label.setText(card == null ? "" : card.label());
        image.setText(card == null ? "" : card.imagePath());
        StringBuilder text = new StringBuilder();
        if (card != null) {
            for (CardEntry entry : card.entries()) {
                text.append(entry.code());
                // An entry with a file image is written as code;path and one from the store as
                // code;?path, the form refreshView parses back; a code alone gets no semicolon.
                if (!entry.path().isEmpty()) {
                    text.append(';').append(entry.source() == ImageSource.Database ? "?" : "").append(entry.path());
                }
                text.append('\n');
            }
        }
        entries.setText(text.toString());
        loading = false;
    }

    /** An edit of the card's fields: the document is no longer as saved. */
    public void markDirty() {
        if (!loading) {
            dirty = true;
        }
    }

    /** Takes the fields into the card chosen, and shows the list and the title again. */
    public void refreshView() {
        CardItem card = cardList.getSelectedValue();
        // Runs only with a card selected and outside loading; the title below is set in every
        // case.
        if (!loading && card != null) {
            card.setLabel(label.getText());
            card.setImage(image.getText().trim());
            // The entries are rebuilt from the text each time, not merged with the old ones.
            card.entries().clear();
            // Each line is trimmed and split at its first semicolon only. Example: "590123;?cola"
            // gives code 590123 with the store image cola, "590123;img/a.png" gives a file image,
            // "590123" gives no image, and blank lines are skipped.
            for (String line : entries.getText().split("\n")) {
                String[] parts = line.trim().split(";", 2);
                if (parts[0].isEmpty()) {
                    continue;
                }
                String picture = parts.length > 1 ? parts[1].trim() : "";
                card.entries().add(picture.startsWith("?")
                        ? new ImageCardEntry(parts[0], picture.substring(1), ImageSource.Database)
                        : new ImageCardEntry(parts[0], picture, ImageSource.ManualByFile));
            }
            cardList.repaint();
        }
        // Example: menu.xml with unsaved edits gives "Karty paneli - menu.xml *"; a document that
        // has never been saved shows "nowy".
        setTitle(TITLE + " - " + (file == null ? "nowy" : file.getName()) + (dirty ? " *" : ""));
    }

    /** A new card in the first free cell of the panel, after the one chosen. */
    public void addCard() {
        if (panel() != null) {
            // Named after the coming count: in a panel of 3 cards the new one is "Karta 4", even
            // if another card already has that label.
            CardItem card = new CardItem("Karta " + (cards.size() + 1), "");
            card.setPosition(panel().freeCell());
            insert(card);
        }
    }

    public void copyCard() {
        if (cardList.getSelectedValue() != null) {
            // A copy is taken, so later edits of the card do not change the clipboard.
            clipboard = cardList.getSelectedValue().copy();
        }
    }

    /** A copy of the card copied or cut, in the first free cell of the panel. */
    public void pasteCard() {
        if (clipboard != null && panel() != null) {
            // Copied again, so each paste gives a separate card and the clipboard stays as it was.
            CardItem card = clipboard.copy();
            card.setPosition(panel().freeCell());
            insert(card);
        }
    }

    private void insert(CardItem card) {
        // The card goes right after the selected one, or first when none is selected (-1);
        // listCards then selects it.
        int index = cardList.getSelectedIndex() + 1;
        panel().cards().add(index, card);
        dirty = true;
        listCards(index);
    }

    public void deleteCard() {
        int index = cardList.getSelectedIndex();
        if (index >= 0) {
            panel().cards().remove(index);
            dirty = true;
            // Selects the card before the deleted one, or the first; a panel left empty has
            // nothing selected.
            listCards(Math.max(0, index - 1));
        }
    }

    /** Cuts the card: it goes to the clipboard, to be pasted elsewhere. */
    public void removeCard() {
        // Copy must run first, because deleteCard changes the selection it reads.
        copyCard();
        deleteCard();
    }

    public void moveCardUp() {
        moveCard(-1);
    }

    public void moveCardDown() {
        moveCard(1);
    }

    private void moveCard(int step) {
        int index = cardList.getSelectedIndex();
        // With no panel, the list is empty, so every move fails the bounds check below.
        List<CardItem> list = panel() == null ? List.of() : panel().cards();
        // Both the card and its target index must lie inside the list. Example: moving up from
        // index 2 removes the card and inserts it at 1, and the selection follows it to 1.
        if (index >= 0 && index + step >= 0 && index + step < list.size()) {
            list.add(index + step, list.remove(index));
            dirty = true;
            listCards(index + step);
        }
    }
}
