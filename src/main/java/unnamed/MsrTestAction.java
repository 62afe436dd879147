/*
 * A menu action that opens a dialog testing the station's magnetic stripe reader. When attached,
 * the dialog starts a daemon thread that blocks in readTrack2. The result is handed back to the
 * Swing event thread, which shows the raw track and the card number and expiry parsed from it. The
 * close button closes the host once; the reader thread is not stopped by closing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Kontrola > Test czytnika kart magnetycznych MSR: waits for a card swiped through the
 * station's reader and shows what it read from track 2.
 */
class MsrTestAction implements ActionListener {

    final MainAppFrame frame;

    MsrTestAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog's attach method builds the window and starts the read.
        frame.showDialog(new TestView(), true);
    }

    /** The test's window: the prompt, then the track read. */
    private final class TestView implements ContentView {

        private final JLabel prompt = new JLabel("Przeciągnij kartę przez czytnik...");
        /**
         * Starts as a single space rather than empty text, so the grid row keeps a label's height
         * before the result arrives.
         */
        private final JLabel track = new JLabel(" ");
        private final JLabel card = new JLabel(" ");
        /**
         * Set in attach and cleared in close; null means the dialog is not shown.
         */
        private ViewHost host = null;

        @Override
        public void attach(ViewHost host) {
            this.host = host;
            host.setTitle("Test czytnika kart magnetycznych MSR");
            JPanel content = host.getContentPanel();
            content.setLayout(new BorderLayout(8, 8));
            content.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
            JPanel lines = new JPanel(new java.awt.GridLayout(0, 1, 4, 4));
            lines.add(prompt);
            lines.add(track);
            lines.add(card);
            content.add(lines, BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(frame.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT,
                    event -> close(false)));
            content.add(buttons, BorderLayout.SOUTH);
            // readTrack2 blocks until a card is swiped or the reader's wait ends, so it runs off
            // the event thread to keep the window responsive.
            Thread reader = new Thread(() -> {
                String read = MainApplication.getMsrReader().readTrack2();
                // Swing components may only be changed on the event thread, so the result is
                // passed there with invokeLater.
                SwingUtilities.invokeLater(() -> show(read));
            }, "MSR test");
            // As a daemon, an unfinished wait for a card does not keep the JVM running at exit.
            reader.setDaemon(true);
            reader.start();
        }

        /** Track 2 is ";PAN=YYMM...?": the card number, then its expiry year and month. */
        private void show(String read) {
            // An empty result is how the reader reports that no card was swiped in time.
            if (read.isEmpty()) {
                prompt.setText("Nie odczytano karty");
                return;
            }
            prompt.setText("Odczytano kartę");
            track.setText("Ścieżka 2: " + read);
            // Strips the leading start sentinel and the trailing end sentinel, leaving e.g.
            // 4111111111111111=2512101.
            String data = read.replaceAll("^;|\\?$", "");
            int separator = data.indexOf('=');
            // Needs a non-empty card number before the separator and at least four characters
            // after it. For 4111111111111111=2512101 the separator is at 16, the year is 25 and
            // the month is 12, so "ważna do: 12/25" is shown.
            if (separator > 0 && data.length() >= separator + 5) {
                card.setText("Numer karty: " + data.substring(0, separator) + ", ważna do: "
                        + data.substring(separator + 3, separator + 5) + "/" + data.substring(separator + 1, separator + 3));
            } else {
                card.setText("Nieczytelna ścieżka 2");
            }
        }

        @Override
        public void close(boolean ok) {
            // Clearing host after closing makes a second close do nothing.
            if (host != null) {
                host.close();
                host = null;
            }
        }
    }
}
