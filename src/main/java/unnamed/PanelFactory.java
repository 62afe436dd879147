package unnamed;

/**
 * Makes the confirmation a guarded action shows before it runs.
 */
public interface PanelFactory {
}
