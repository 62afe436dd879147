/*
 * Checks that Icons returns an icon of exactly the requested pixel size when no picture is found,
 * for both the plain and the greyed variant; the second call uses another constant and size, so
 * the rule is not tied to one entry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcpos7.application.main.Icons;

class IconsTest {

    @Test
    void missingPictureGivesBlankIconOfTheAskedSize() {
        // No icon art ships, so the frame's image caches and the buttons get the stand-in; it
        // must take the size they ask for, greyed or not.
        ImageIcon icon = Icons.DEFAULT.getIcon(100, false);
        assertEquals(100, icon.getIconWidth());
        assertEquals(100, icon.getIconHeight());
        ImageIcon greyed = Icons.CONFIRM.getIcon(32, true);
        assertEquals(32, greyed.getIconWidth());
        assertEquals(32, greyed.getIconHeight());
    }
}
