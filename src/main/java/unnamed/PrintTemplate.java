package unnamed;

/**
 * A loaded print template, graphic or text.
 */
public interface PrintTemplate {
}
