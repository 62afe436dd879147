package unnamed;

/**
 * A source of parameters of the image editors.
 */
public interface ParamSource {
}
