/*
 * An M3 packet parsed from received fields, where positions 2 to 6 hold the title, prompt, input
 * type, maximum length and timeout. All five are kept as raw strings. fillFields writes them back
 * after rebuildFields in the same order they were read, so re-encoding keeps the received layout.
 */
package unnamed;

import java.util.List;

/**
 * Wprowadzenie danych (M3): the terminal asks the operator for a value, numeric (N) or text;
 * answered with a ResultResponse holding what was typed.
 */
public class InputRequest extends Packet {

    private final String title;
    private final String prompt;
    private final String inputType;
    private final String maxLength;
    private final String timeout;

    public InputRequest(List<String> dane) {
        super(dane);
        this.title = getField(2);
        this.prompt = getField(3);
        this.inputType = getField(4);
        // Length and timeout stay text; any caller that needs numbers parses them itself.
        this.maxLength = getField(5);
        this.timeout = getField(6);
    }

    @Override
    protected void fillFields() {
        rebuildFields();
        addField(title);
        addField(prompt);
        addField(inputType);
        addField(maxLength);
        addField(timeout);
    }

    public String getTitle() {
        return title;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getInputType() {
        return inputType;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public String getTimeout() {
        return timeout;
    }
}
