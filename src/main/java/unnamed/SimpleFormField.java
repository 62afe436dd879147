/*
 * Holds one field of a report's parameter summary, built either as a label with text or as a combo
 * box with parallel label and value arrays; after construction only the chosen index can change,
 * through setIndex.
 */
package unnamed;

/**
 * A field of a report's parameter summary: a label with its text, or a combo box with its option
 * labels and values and the index chosen.
 */
class SimpleFormField implements FormField {

    final String name;
    final String text;
    final String[] optionLabels;
    final Object[] values;
    final FieldType type;
    final FieldOption option;
    /**
     * Starts at 0, so a combo box field whose index was never set returns its first value.
     */
    private int index;

    /** A field showing text under the name. */
    SimpleFormField(String name, String text, FieldType type, FieldOption option) {
        this.name = name;
        this.text = text;
        this.optionLabels = null;
        this.values = null;
        this.type = type;
        this.option = option;
    }

    /** A field choosing one of values, shown by the option labels of the same index. */
    SimpleFormField(String name, String[] optionLabels, Object[] values, FieldOption option, FieldType type) {
        // The two constructors take type and option in opposite orders; the compiler tells them
        // apart by String or String[] in the second place.
        this.name = name;
        this.text = null;
        this.optionLabels = optionLabels;
        this.values = values;
        this.type = type;
        this.option = option;
    }

    /** The text a label shows. */
    @Override
    public String getLabel() {
        return text;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String[] getOptions() {
        return optionLabels;
    }

    /** The value chosen in a combo box; a label's text. */
    @Override
    public Object getValue() {
        // The type alone picks the branch, so a COMBOBOX field needs the array constructor; an
        // index outside the values array throws ArrayIndexOutOfBoundsException here.
        return type == FieldType.COMBOBOX ? values[index] : text;
    }

    @Override
    public FieldType getType() {
        return type;
    }

    @Override
    public FieldOption getOption() {
        return option;
    }

    @Override
    public void setIndex(int cashierSelectedIndex) {
        index = cashierSelectedIndex;
    }

    @Override
    public int getIndex() {
        return index;
    }
}
