/*
 * Immutable holder of a prompt's result and text; the screen passed to the constructor is not
 * kept.
 */
package unnamed;

/**
 * The answer a prompt of the prepaid and bill screen gives its session.
 */
class PromptAnswerImpl implements PromptAnswer {

    private final PromptResult result;
    private final String text;

    /**
     * Neither value is checked.
     */
    PromptAnswerImpl(PrepaidBillScreen screen, PromptResult result, String text) {
        this.result = result;
        this.text = text;
    }

    @Override
    public PromptResult getResult() {
        return result;
    }

    @Override
    public String getText() {
        return text;
    }
}
