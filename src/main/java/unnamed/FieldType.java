/*
 * A form field is either a label or a combo box.
 */
package unnamed;

public enum FieldType {

	LABEL,
	COMBOBOX;
}
