/*
 * Static builders of SimpleFormField. Labels take a text and an option, which defaults to Label.
 * Combo boxes pair option labels with their values.
 */
package unnamed;

public class LabelFactory {
	
	public static FormField createLabel(String name, String text) {
		return new SimpleFormField(name, text, FieldType.LABEL, FieldOption.Label);
	}

	public static FormField createLabel(String name, String text, FieldOption option) {
		return new SimpleFormField(name, text, FieldType.LABEL, option);
	}

	public static FormField createComboBox(String name, String[] optionLabels, Object[] values , FieldOption option) {
		return new SimpleFormField(name, optionLabels, values, option, FieldType.COMBOBOX);
	}
}
