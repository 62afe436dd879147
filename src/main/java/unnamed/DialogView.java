/*
 * A template for small dialogs. attach stores the host and sets its title. It then lays out the
 * subclass's form in the centre and the buttons along the bottom. Subclasses override build, and
 * optionally addButtons or confirm. Every way out goes through close, which records whether the
 * dialog was confirmed and closes the host once.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * A small dialog of a view: a title, a form the subclass builds, and its buttons at the bottom; a
 * button that confirms closes it confirmed, Anuluj (or closing the window) closes it cancelled.
 */
abstract class DialogView implements ContentView {

    final ButtonFactory buttonFactory;
    final String title;
    /**
     * Null before attach and again after close, so a second close does not close the host again.
     */
    private ViewHost host = null;
    /**
     * Read through isConfirmed after the dialog closes; it stays false if the dialog is never
     * closed.
     */
    private boolean confirmed = false;

    DialogView(ButtonFactory buttonFactory, String title) {
        this.buttonFactory = buttonFactory;
        this.title = title;
    }

    /** Puts the form into the panel. */
    abstract void build(JPanel content);

    /** The buttons under the form; by default Zatwierdź and Anuluj. */
    void addButtons(JPanel buttons) {
        // confirm is overridable, so a subclass can check the form first and call close(true) only
        // when it is valid.
        buttons.add(button("Zatwierdź", Icons.CONFIRM, this::confirm));
        buttons.add(button("Anuluj", Icons.CANCEL, () -> close(false)));
    }

    /** Confirms the form; by default it closes confirmed. */
    void confirm() {
        close(true);
    }

    final ActionButton button(String text, Icons icon, Runnable action) {
        // Wraps the Runnable as an action listener and discards the event, so actions need no
        // parameter.
        return buttonFactory.createButton(text, icon, true, null, IconPosition.ICON_ON_LEFT, e -> action.run());
    }

    @Override
    public void attach(ViewHost host) {
        // Stored first, so a build that closes the dialog can reach the host.
        this.host = host;
        host.setTitle(title);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        JPanel form = new JPanel(new BorderLayout(4, 4));
        // The form is built before it is placed in the centre of the host's panel.
        build(form);
        content.add(form, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        // The buttons are added after the form is built, so they can use the fields the form
        // created.
        addButtons(buttons);
        content.add(buttons, BorderLayout.SOUTH);
    }

    /** Whether the dialog was closed confirmed. */
    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void close(boolean ok) {
        // Set even when the host is already gone, so a later close(false) turns an earlier
        // confirmation into a cancel.
        confirmed = ok;
        if (host != null) {
            // Closing the host ends the dialog; nulling the field keeps that to one call.
            host.close();
            host = null;
        }
    }
}
