/*
 * A DialogView subclass. The constructor stores the prompt, the two icons and a 20-column field
 * preset with the given text; build and addButtons place them into the content and button panels.
 * Both Enter in the field and the confirm button run confirm, while cancel closes with false.
 * getFocusComponent puts the caret into the field, and getText reads what was typed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;

/**
 * Dialog asking for one line of text, such as a licence plate or a tax number: the prompt, the text
 * field (Enter confirms), and the confirm and cancel buttons of the icons given.
 */
public class InputDialog extends DialogView {

    private final Icons confirmIcon;
    private final Icons cancelIcon;
    private final String prompt;
    private final JTextField field;

    /**
     * @param confirmKey, cancelKey the keys of the buttons (Enter in the field confirms)
     * @param layout the keypad's layout and inputMode its input, of the touch keypad this dialog
     *        has no use for
     * @param hint a text the field shows no more than its text
     */
    public InputDialog(ButtonFactory buttonFactory, KeyBinding confirmKey, Icons confirmIcon,
            KeyBinding cancelKey, Icons cancelIcon, Object layout, String prompt, String text,
            String hint, InputMode inputMode) {
        // The prompt is passed to the base class and is also shown as the label above the field.
        super(buttonFactory, prompt);
        this.confirmIcon = confirmIcon;
        this.cancelIcon = cancelIcon;
        this.prompt = prompt;
        // The 20 is a column count that sets the field's preferred width; it does not limit how
        // much text can be typed.
        this.field = new JTextField(text, 20);
    }

    @Override
    void build(JPanel content) {
        content.add(new JLabel(prompt), BorderLayout.NORTH);
        content.add(field, BorderLayout.CENTER);
        // Enter in a JTextField fires its action event, so pressing Enter confirms just as the
        // button does.
        field.addActionListener(e -> confirm());
    }

    @Override
    void addButtons(JPanel buttons) {
        buttons.add(button("Zatwierdź", confirmIcon, this::confirm));
        // Cancel closes with false; getText still returns whatever had been typed.
        buttons.add(button("Anuluj", cancelIcon, () -> close(false)));
    }

    /**
     * Returns the field's text as typed, with no trimming.
     */
    public String getText() {
        return field.getText();
    }

    @Override
    public Component getFocusComponent() {
        return field;
    }
}
