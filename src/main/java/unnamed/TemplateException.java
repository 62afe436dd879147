/*
 * Checked exception that carries only a message and never a cause.
 */
package unnamed;

/**
 * There is no print template of the name, or it cannot be used.
 */
public class TemplateException extends Exception {

    public TemplateException(String message) {
        super(message);
    }
}
