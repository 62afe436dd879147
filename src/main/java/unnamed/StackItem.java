/*
 * Holds one prompt and its answer as two final strings, fixed by the constructor.
 */
package unnamed;

/**
 * A step a prepaid or bill session has taken: the prompt and the answer given.
 */
public class StackItem {

    final String prompt;
    final String answer;

    StackItem(String prompt, String answer) {
        this.prompt = prompt;
        this.answer = answer;
    }
}
