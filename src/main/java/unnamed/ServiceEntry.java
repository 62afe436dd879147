/*
 * Pairs a ServiceParameter with a label and a text field filled from it, and carries the key as
 * the field's component name. The original parameter is never changed.
 */
package unnamed;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The line of a service's parameter on its settings panel: the key's name and the field of its
 * value.
 */
public class ServiceEntry {

    private final ServiceParameter parameter;
    final JLabel label;
    final JTextField field;

    ServiceEntry(ServiceParameter parameter) {
        this.parameter = parameter;
        this.label = new JLabel(parameter.getName());
        this.field = new JTextField(parameter.getStringValue());
        field.setName(parameter.getName());
    }

    /** The parameter with the value the field holds now. */
    public ServiceParameter getParameter() {
        // Section and key come from the original, so each call returns a new object that reflects
        // the edits made so far.
        return new ServiceParameter(parameter.getSection(), parameter.getName(), field.getText());
    }
}
