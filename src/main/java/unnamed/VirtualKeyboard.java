/*
 * On-screen keyboard of buttons in a ten-column grid that edit one target text field. The target
 * can be swapped, so one keyboard can serve several fields.
 */
package unnamed;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The on-screen keyboard of a view: its keys type into the field it targets; "←" deletes the last
 * character, "C" clears the field.
 */
public class VirtualKeyboard {

    private final JPanel panel = new JPanel(new GridLayout(0, 10, 2, 2));
    private JTextField target;

    /** @param letters whether the keyboard has the letters' keys besides the digits' */
    VirtualKeyboard(JTextField target, boolean letters) {
        this.target = target;
        // Digits come first, the letters only when asked for, then the dash, backspace and clear
        // keys.
        String keys = "1234567890" + (letters ? "QWERTYUIOPASDFGHJKLZXCVBNM" : "") + "-←C";
        for (int i = 0; i < keys.length(); i++) {
            char key = keys.charAt(i);
            // The index check keeps the final "C" out of the letters so that it clears the field.
            // The "C" in the letter row still types a C directly.
            boolean letter = Character.isLetter(key) && i < keys.length() - 1;
            JButton button = new JButton(String.valueOf(key));
            // Unfocusable buttons leave the focus, and with it the caret, in the target field.
            button.setFocusable(false);
            button.addActionListener(e -> {
                if (letter) {
                    this.target.replaceSelection(String.valueOf(key));
                } else {
                    type(String.valueOf(key));
                }
            });
            panel.add(button);
        }
    }

    public JPanel getPanel() {
        return panel;
    }

    public void setTarget(JTextField target) {
        this.target = target;
    }

    public void setVisible(boolean visible) {
        panel.setVisible(visible);
    }

    /** Types the key's text into the field. */
    void type(String key) {
        String text = target.getText();
        if (key.equals("←")) {
            // Backspace on an empty field leaves it empty instead of calling substring with a
            // negative end.
            target.setText(text.isEmpty() ? text : text.substring(0, text.length() - 1));
        } else if (key.equals("C")) {
            target.setText("");
        } else {
            target.replaceSelection(key);
        }
    }
}
