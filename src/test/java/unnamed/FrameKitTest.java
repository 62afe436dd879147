/*
 * Unit tests of three frame utilities, each run without starting the program. One test feeds mouse
 * input to IdleTimer and waits for it to fire after the idle time. One checks how
 * LayoutUtil.makeCompactGrid sizes a SpringLayout grid. One checks how ActionButton's shortcut
 * reaches it through ActionHandler. The components are built directly, and only the timer test
 * sleeps and waits on a latch.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

import org.junit.jupiter.api.Test;

class FrameKitTest {

    @Test
    void idleTimerFiresOnlyAfterTheIdleTimeWithoutInput() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        // The idle time here is 300 ms.
        IdleTimer timer = new IdleTimer(Toolkit.getDefaultToolkit(), 300);
        timer.setListener(e -> fired.countDown());

        // mouse moves every 50 ms for a second keep starting the time again
        JPanel panel = new JPanel();
        // Twenty moves 50 ms apart take about a second, each well inside the 300 ms. So the timer
        // must keep restarting and never fire during the loop.
        for (int i = 0; i < 20; i++) {
            // dispatchEvent also passes the event to the toolkit's AWT event listeners, which is
            // how the timer sees input on a panel it was never given.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 1, 1, 0,
                    false));
            Thread.sleep(50);
        }
        assertEquals(1, fired.getCount());
        // Once the input stops, the timer must fire within the 3 seconds allowed.
        assertTrue(fired.await(3, TimeUnit.SECONDS));
    }

    @Test
    void compactGridSizesColumnsAndRowsByTheirLargestCell() {
        JPanel parent = new JPanel(new SpringLayout());
        parent.add(label(10, 5));
        parent.add(label(30, 5));
        parent.add(label(20, 7));
        parent.add(label(5, 3));

        // The arguments are 2 rows, 2 columns, a start of x 1 and y 2, and padding of 3 and 4. The
        // cells fill row by row, so the columns are max(10, 20) = 20 and max(30, 5) = 30 wide, and
        // the rows are max(5, 5) = 5 and max(7, 3) = 7 high.
        LayoutUtil.makeCompactGrid(parent, 2, 2, 1, 2, 3, 4);
        parent.setSize(parent.getPreferredSize());
        parent.doLayout();

        // A padding follows each column and row, the last included. The width is 1 + 20 + 3 + 30 +
        // 3 = 57 and the height is 2 + 5 + 4 + 7 + 4 = 22.
        assertEquals(new Dimension(1 + 20 + 3 + 30 + 3, 2 + 5 + 4 + 7 + 4), parent.getPreferredSize());
        // The fourth label sits at row 1, column 1: x = 1 + 20 + 3 = 24 and y = 2 + 5 + 4 = 11. It
        // is stretched to its cell's 30 × 7, not its own 5 × 3.
        assertEquals(new Rectangle(24, 11, 30, 7), parent.getComponent(3).getBounds());
    }

    @Test
    void shortcutPressesOnlyAnEnabledButtonOnItsExactStroke() {
        ActionHandler keys = new ActionHandler();
        ActionButton button = new ActionButton();
        AtomicInteger pressed = new AtomicInteger();
        button.addActionListener(e -> pressed.incrementAndGet());
        button.bindShortcut(KeyEvent.VK_F2, keys, InputEvent.CTRL_DOWN_MASK);

        // F2 without Ctrl differs from the bound stroke, so the handler reports it unhandled.
        assertFalse(keys.handle(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), this));
        assertTrue(keys.handle(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK), this));
        assertEquals(1, pressed.get());

        button.setEnabled(false);
        // The stroke still matches, but a disabled button is not pressed, so the count stays at 1.
        keys.handle(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK), this);
        assertEquals(1, pressed.get());
    }

    /**
     * Preferred, minimum and maximum size are the same, so the label's size is fixed and only the
     * grid's cell size can change its bounds.
     */
    private static JLabel label(int width, int height) {
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(width, height));
        label.setMinimumSize(new Dimension(width, height));
        label.setMaximumSize(new Dimension(width, height));
        return label;
    }
}
