/*
 * Drives the configuration mode's two card-panel editors on rtvpanels1.xml in the data directory:
 * one edits the cards of a layout, the other arranges its panels on a canvas. Tests run in order
 * on shared state, and each reopens what the one before saved. The third test works in the panel
 * editor that the second leaves open. Swing changes are made on the event thread, and results are
 * checked in the dialogs, the saved file and the database.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.paramconfig.ParamReader;

/**
 * The card-panel editors of the configuration mode: the cards of a layout file (ProjectPanel) and
 * its panels on the canvas (CardPanelsManager), each saved and read back; the canvas's snapping
 * and zoom rules.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CardPanelsTest {

    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;
    /**
     * The saved layout file, which the second test reads directly to check what the editor wrote.
     */
    private Path layout;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER");
        // The data directory ends in a separator, and the layout is expected in its cardPanels
        // folder.
        frame = Ui.start(dir, url, Map.of("Application/Mode", "PcPos7_Param_Config", "Paths/DataDirectory",
                dir + "/"));
        logInAtStart("kier", "1234");
        layout = dir.resolve("cardPanels").resolve("rtvpanels1.xml");
    }

    /** Opens an editor of the configuration view on rtvpanels1.xml. */
    private void open(String button) throws Exception {
        await("the editors' buttons", () -> button(frame.getContentPane(), button));
        click(frame.getContentPane(), button);
        // Both editors first ask for the layout in a modal input pane titled
        // CardPanelsManager.TITLE. The file name is typed there and confirmed with OK.
        JOptionPane choice = optionPane(dialog(CardPanelsManager.TITLE, true));
        onEdt(() -> {
            choice.setInputValue("rtvpanels1.xml");
            choice.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    private static void set(JDialog dialog, int index, String text) throws Exception {
        onEdt(() -> {
            List<JTextField> fields = new ArrayList<>();
            collect(dialog, JTextField.class, fields);
            // index counts text fields in the order collect finds them, so 0 and 1 are the
            // dialog's first two fields.
            fields.get(index).setText(text);
            return null;
        });
    }

    /** The cards listed (on the event thread). */
    private static List<String> cards(JDialog dialog) {
        JList<?> list = find(dialog, JList.class, l -> true);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            labels.add(list.getModel().getElementAt(i).toString());
        }
        return labels;
    }

    private static void message(String title, String text) throws Exception {
        JOptionPane pane = optionPane(dialog(title, true));
        // Checks the modal message, then dismisses it with OK so the next step can go on.
        assertEquals(text, pane.getMessage());
        answer(pane, JOptionPane.OK_OPTION);
    }

    @Test
    @Order(1)
    void cardsAreAddedEditedCopiedCutMovedSavedAndReadBack() throws Exception {
        open(ProjectPanel.TITLE);
        JDialog project = dialog("Karty paneli - rtvpanels1.xml", false);
        click(project, "Dodaj kartę");
        click(project, "Dodaj kartę");
        await("two cards", () -> cards(project).size() == 2 ? true : null);
        // the second card is chosen: its label, image (a file to import) and entries
        BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Path png = dir.resolve("tv.png");
        ImageIO.write(picture, "png", png.toFile());
        set(project, 0, "Telewizory");
        set(project, 1, Paths.get("").toAbsolutePath().relativize(png).toString());
        onEdt(() -> {
            find(project, JTextArea.class, a -> true).setText("100;missing.png\n200");
            return null;
        });
        // Any unsaved change marks the title with a trailing asterisk.
        assertTrue(project.getTitle().endsWith(" *"));
        click(project, "Kopiuj");
        click(project, "Wklej");
        // After copy and paste, the chosen card appears twice.
        await("the copy", () -> cards(project).equals(List.of("Karta 1", "Telewizory", "Telewizory")) ? true : null);
        click(project, "Wytnij");
        click(project, "W górę");
        click(project, "Wklej");
        click(project, "W dół");
        click(project, "Usuń");
        await("cut, moved and deleted", () -> cards(project).equals(List.of("Telewizory", "Karta 1")) ? true : null);
        click(project, "Zapisz");
        // Saving removes the asterisk from the title.
        await("saved", () -> project.getTitle().equals("Karty paneli - rtvpanels1.xml") ? true : null);

        onEdt(() -> {
            project.dispatchEvent(new WindowEvent(project, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        gone(project);
        // This dialog was saved in its session and reports YES on closing. The reopened one below
        // is left unchanged and reports NO.
        assertEquals(DialogResult.YES, ((ProjectPanel) project).closeResult);

        open(ProjectPanel.TITLE);
        JDialog again = dialog("Karty paneli - rtvpanels1.xml", false);
        assertEquals(List.of("Telewizory", "Karta 1"), onEdt(() -> cards(again)));
        // The entries come back with a newline after the last one, 200.
        assertEquals("100;missing.png\n200\n", onEdt(() -> find(again, JTextArea.class, a -> true).getText()));
        onEdt(() -> {
            again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        gone(again);
        assertEquals(DialogResult.NO, ((ProjectPanel) again).closeResult);
    }

    @Test
    @Order(2)
    void panelsAreArrangedImagesImportedAndTheLayoutSavedAndReadBack() throws Exception {
        open(CardPanelsManager.TITLE);
        JDialog editor = dialog("Panele kart - rtvpanels1.xml", false);
        click(editor, "Dodaj panel");
        JComboBox<?> panels = onEdt(() -> find(editor, JComboBox.class, c -> true));
        await("a sub-panel", () -> panels.getItemCount() == 2 ? true : null);
        // The new panel is second in the list and indented by two spaces.
        assertEquals("  Panel 2", onEdt(() -> panels.getItemAt(1).toString()));
        click(editor, "W lewo");
        click(editor, "W górę");
        // W lewo removes the indent and W górę moves the panel first, so it is listed as Panel 2
        // with no spaces.
        await("moved to the top", () -> panels.getItemAt(0).toString().equals("Panel 2") ? true : null);

        set(editor, 1, "8");
        click(editor, "Zastosuj");
        // A scale of 8 is refused with this message.
        message(CardPanelsManager.TITLE, "Skala musi być liczbą większą od 8.");
        set(editor, 0, "Telewizja");
        set(editor, 1, "30");
        click(editor, "Zastosuj");
        await("applied", () -> panels.getItemAt(0).toString().equals("Telewizja") ? true : null);
        click(editor, "Tryb: obszar");
        // After the click, the mode button's label reads Tryb: karty, and the saved panel is read
        // back with EditMode.Manual.
        await("card mode", () -> button(editor, "Tryb: karty"));

        // Panel 1 holds the cards: one image file is there, the entries' file is not
        onEdt(() -> {
            panels.setSelectedIndex(1);
            return null;
        });
        click(editor, "Importuj obrazy");
        // Of Panel 1's image files, tv.png exists and missing.png does not, so one import fails.
        message(CardPanelsManager.TITLE, "Nie udało się zaimportować 1 / obrazków");
        click(dialog("Import obrazów", false), "Zamknij");
        click(editor, "Zapisz");
        message(CardPanelsManager.TITLE, "Zapisano układ rtvpanels1.xml.");
        ParamReader images = new ParamReader(TestDb.open(url));
        images.setGroup("CardPanels");
        // Imported images are kept in the database under the CardPanels group, keyed by file name.
        assertTrue(images.getValues().containsKey("tv.png"));
        click(editor, "Zamknij");
        gone(editor);

        LayoutPanel root = CardLayoutFile.read(layout.toFile());
        assertEquals("Telewizja", root.children().get(0).getName());
        assertEquals(30, root.children().get(0).getScale());
        assertEquals(EditMode.Manual, root.children().get(0).mode());
        // The card's image is saved with a leading ? before the file name, and its first entry
        // keeps the path typed, missing.png.
        assertEquals("?tv.png", root.children().get(1).cards().get(0).imagePath());
        assertEquals("missing.png", root.children().get(1).cards().get(0).entries().get(0).path());
        open(CardPanelsManager.TITLE);
        JDialog again = dialog("Panele kart - rtvpanels1.xml", false);
        JComboBox<?> read = onEdt(() -> find(again, JComboBox.class, c -> true));
        // The dialog is left open here; the next test looks it up instead of opening it.
        assertEquals("Telewizja Panel 1", onEdt(() -> read.getItemAt(0) + " " + read.getItemAt(1)));
    }

    @Test
    @Order(3)
    void theAreaSnapsToWholeUnitsStaysOnTheCanvasAndTheScaleAboveEight() throws Exception {
        JDialog editor = dialog("Panele kart - rtvpanels1.xml", false);
        CardCanvas canvas = onEdt(() -> find(editor, CardCanvas.class, c -> true));
        // The manager's state field gives the chosen panel, the same object the canvas edits.
        CardPanelsManager manager = canvas.manager;
        click(editor, "Dodaj panel");
        await("a new panel", () -> manager.state.getName().equals("Panel 3") ? true : null);
        LayoutPanel panel = manager.state;
        // a new panel: 4 x 3 units of 40 pixels at the corner; the resize handle at (160, 120)
        mouse(canvas, MouseEvent.MOUSE_PRESSED, 160, 120);
        // Dragging the handle to (95, 20) snaps the size to 2 by 1 units while the button is still
        // down.
        mouse(canvas, MouseEvent.MOUSE_DRAGGED, 95, 20);
        assertEquals(new Dimension(2, 1), panel.size());
        mouse(canvas, MouseEvent.MOUSE_RELEASED, 95, 20);
        mouse(canvas, MouseEvent.MOUSE_PRESSED, 10, 10);
        // Grabbed at (10, 10) and moved by (-30, +25): x is held at 0 so the panel stays on the
        // canvas, and y takes the 25.
        mouse(canvas, MouseEvent.MOUSE_DRAGGED, -20, 35);
        mouse(canvas, MouseEvent.MOUSE_RELEASED, -20, 35);
        assertEquals(new Point(0, 25), panel.offset());

        PanelLayout layout = (PanelLayout) canvas.getLayout();
        assertEquals(new Point(2, 0), layout.snapPoint(90, 40, 10, 10));
        // A negative x is held at 0.
        assertEquals(new Point(0, 1), layout.snapPoint(-30, 75, 0, 10));
        // Sizes of 1 by 2 units at 40 pixels each give the 40 by 80 rectangle.
        assertEquals(new java.awt.Rectangle(80, 25, 40, 80), layout.snapRect(90, 40, 1, 2, 10, 10));

        onEdt(() -> {
            panel.setScale(9);
            return null;
        });
        wheel(canvas, -1);
        // Scale 9 cannot step down because the scale must stay above 8; one notch the other way
        // gives 10.
        assertEquals(9, panel.getScale());
        wheel(canvas, 1);
        assertEquals(10, panel.getScale());
        click(editor, "Zamknij");
        gone(editor);
    }

    private static void mouse(CardCanvas canvas, int id, int x, int y) throws Exception {
        onEdt(() -> {
            // A drag carries the button-1 down mask with no button, as AWT reports drags; press
            // and release name BUTTON1.
            canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
                    id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            return null;
        });
    }

    private static void wheel(CardCanvas canvas, int rotation) throws Exception {
        onEdt(() -> {
            // One unit-scroll notch at (300, 300), whose direction is the sign of rotation.
            canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
                    300, 300, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
            return null;
        });
    }
}
