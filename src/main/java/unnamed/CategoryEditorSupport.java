package unnamed;

/**
 * Support object of the category editor.
 */
public class CategoryEditorSupport {
}
