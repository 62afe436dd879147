/*
 * A left-aligned panel with an "RS-232:" label and a 40-column text field holding the connect
 * string. The text is stored and returned exactly as typed, without parsing, and getComponent
 * gives the panel for embedding.
 */
package unnamed;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The serial-port settings of a device: its connect string (e.g.
 * Port:COM4|Speed:BR_9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8).
 */
public class Rs232Panel {

    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JLabel label = new JLabel("RS-232:");
    private final JTextField connectString = new JTextField(40);

    public Rs232Panel(MainApplication.DeviceManager devices) {
        panel.add(label);
        panel.add(connectString);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setConnectString(String text) {
        connectString.setText(text);
    }

    public String getConnectString() {
        return connectString.getText();
    }

    /**
     * Greys out the label and the field together; the text can still be read through
     * getConnectString.
     */
    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        connectString.setEnabled(enabled);
    }
}
