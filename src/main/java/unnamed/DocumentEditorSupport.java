package unnamed;

/**
 * Support object of the document editor. Joined with the document editor job.
 */
public class DocumentEditorSupport {
}
