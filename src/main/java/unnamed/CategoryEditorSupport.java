package unnamed;

/**
 * Support object of the category editor. Joined with the list editors job.
 */
public class CategoryEditorSupport {
}
