/*
 * Question-typed message carrying a title and a text, sent under the name QuestionMessage, which
 * is taken from its class name.
 */
package pl.com.galnolix.posvimana;

/** A yes/no question put to the customer; the peer answers with setResponse (Enter: yes). */
public class QuestionMessage extends VimanaMessage {

    public QuestionMessage() {
        super(MessageType.Question);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setText(String text) {
        put("text", text);
    }
}
