package unnamed;

/**
 * The model of the operator list editor, made by OperatorLists and shown by the view factory's
 * editor.
 */
public class OperatorList {
}
