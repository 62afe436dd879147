/*
 * The two outcomes PromptAnswer.getResult can report.
 */
package unnamed;

/**
 * The answer of a prompt of a prepaid or bill session: confirmed or cancelled.
 */
public enum PromptResult {
    OK, CANCEL
}
