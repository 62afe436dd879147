/*
 * Read access to a form field, plus a selected index that can be set.
 */
package unnamed;

public interface FormField {
	
	String getLabel();
	
	String getName();
	
	String[] getOptions();
	
	Object getValue();

	FieldType getType();

	FieldOption getOption();
	
	void setIndex(int cashierSelectedIndex);

	int getIndex();
}
