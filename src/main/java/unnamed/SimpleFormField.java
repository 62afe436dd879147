package unnamed;

/**
 * A field of a report's parameter summary: a label with its text, or a combo box with its option
 * labels and values and the index chosen. Its texts and value are joined with the report jobs.
 */
class SimpleFormField implements FormField {

    final String name;
    final String text;
    final String[] optionLabels;
    final Object[] values;
    final FieldType type;
    final FieldOption option;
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
        this.name = name;
        this.text = null;
        this.optionLabels = optionLabels;
        this.values = values;
        this.type = type;
        this.option = option;
    }

    @Override
    public String getLabel() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public String[] getOptions() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public Object getValue() {
        throw new UnsupportedOperationException("not joined yet");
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
