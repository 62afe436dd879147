/*
 * The read-only result that each PromptScreen prompt hands back.
 */
package unnamed;

/**
 * The answer of a prompt of the prepaid and bill screen: the button pressed and the text typed.
 */
public interface PromptAnswer {

    PromptResult getResult();

    String getText();
}
