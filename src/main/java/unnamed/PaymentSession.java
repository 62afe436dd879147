/*
 * Runs a line-based exchange with the prepaid service until the provider ends it. After START,
 * each line read is a command and "|"-separated fields. DONE and FAIL end the loop, and any other
 * command is a prompt shown on the screen. Every prompt's answer is added to the screen's step
 * stack and sent back as OK with the text, or CANCEL. The connection is closed when the loop ends
 * or fails, and only then is the final message shown. onEnd runs after the cashier accepts that
 * message.
 */
package unnamed;

import java.awt.Image;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A session with a prepaid or bill-payment provider: the provider sends its prompts, the screen
 * asks them, and the answers go back, until the provider has taken the payment (DONE code|amount|
 * issued code: a paid line of the provider's product goes on the receipt) or the session ends
 * without one (FAIL, a cancelled prompt, a lost connection).
 */
public abstract class PaymentSession {

    private final String provider;
    private final Runnable onEnd;

    /** @param onEnd run when the session has ended and its last message is confirmed */
    PaymentSession(String provider, Runnable onEnd) {
        this.provider = provider;
        this.onEnd = onEnd;
    }

    /** The provider: its name (the type of the session) and icon. */
    public Info getInfo() {
        return new Info(provider);
    }

    public abstract BillKind getBillKind() throws PromptException;

    /** Runs the session with the screen's prompts; the paid line goes on the receipt. */
    void run(PromptScreen prompts, ScreenState state, Receipt receipt) {
        List<StackItem> steps = new ArrayList<>();
        String end;
        try (PrepaidService.Connection connection = MainApplication.getPrepaidService().open()) {
            // The session kind comes from getBillKind: st_Bill sends "START BILL name", and any
            // other kind sends "START PREPAID name".
            connection.send("START " + (getBillKind() == BillKind.st_Bill ? "BILL" : "PREPAID") + " " + provider);
            while (true) {
                String line = connection.read();
                // The command runs up to the first space and the fields follow it. "CHOICE
                // Plan|A|B" gives command CHOICE and fields Plan, A, B. A line with no space gives
                // a single empty field.
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String[] parts = (space < 0 ? "" : line.substring(space + 1)).split("\\|");
                PromptAnswer answer;
                if (command.equals("DONE")) {
                    // DONE carries the product code, the amount and the provider's issued code,
                    // for example "DONE 123|25.00|XYZ".
                    CashbackAmount amount = Amount.of(new BigDecimal(parts[1]));
                    Product[] found = new ProductRepository(MainApplication.getDatabase().getSession()).findByCode(parts[0]);
                    // Without a product of that code the receipt gets nothing and the message
                    // tells the cashier to import the codes. Only the first product found is used,
                    // with quantity 1 at the provider's amount.
                    if (found.length == 0) {
                        end = "Brak towaru " + parts[0] + " - zaimportuj kody doładowań. Kod dostawcy: " + parts[2];
                    } else {
                        receipt.addItem(found[0], Amount.ONE, amount);
                        state.setItems(new PromptItem[] {new PromptItem(parts[0], amount, parts[2])});
                        end = "Zapłacono " + amount.format(2) + " zł. Kod: " + parts[2];
                    }
                    break;
                } else if (command.equals("FAIL")) {
                    // FAIL's first field is the provider's own message, shown as the session's
                    // end.
                    end = parts[0];
                    break;
                } else if (command.equals("WAIT")) {
                    prompts.setMessage(parts[0]);
                    prompts.waitForAccept();
                    // WAIT only shows a message. Once the cashier accepts, it is answered OK with
                    // empty text.
                    answer = new PromptAnswerImpl(null, PromptResult.OK, "");
                } else if (command.equals("CHOICE")) {
                    // The first field is the question and the rest are the choices.
                    answer = prompts.askChoice(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                } else if (command.equals("PHONE")) {
                    answer = prompts.askPhoneNumber(parts[0]);
                } else if (command.equals("YESNO")) {
                    answer = prompts.askYesNo(parts[0]);
                } else {
                    // Any other command is taken as a required free-text input.
                    answer = prompts.askInputRequired(parts[0], false);
                }
                steps.add(new StackItem(parts[0], answer.getText()));
                state.setStack(steps.toArray(new StackItem[0]));
                // A cancelled prompt is sent as CANCEL and the loop keeps reading, so only DONE,
                // FAIL or an error ends the session.
                connection.send(answer.getResult() == PromptResult.OK ? "OK " + answer.getText() : "CANCEL");
            }
        } catch (IOException | PromptException | ItemException | DbException e) {
            // Every caught failure is recorded on the screen state as a PromptException, and the
            // cashier sees it as a connection error.
            state.setError(new PromptException(e.getMessage(), e));
            end = "Błąd połączenia z dostawcą: " + e.getMessage();
        }
        // The final message is shown without the prompt buttons, and onEnd waits until the cashier
        // accepts it.
        prompts.hideAllButtons();
        prompts.setMessage(end);
        prompts.waitForAccept();
        onEnd.run();
    }

    /** The provider of a session. */
    public static final class Info {

        private final String type;

        Info(String type) {
            this.type = type;
        }

        /** The provider's name, e.g. BillBird or PeP. */
        public String getType() {
            return type;
        }

        /** The provider's own icon: the picture [Prepaid] IconDir/name.png, or null when there is none. */
        public Image getIcon() {
            // The directory is the Prepaid section's IconDir parameter, with "." as the default.
            // Type PeP looks for IconDir/PeP.png.
            java.io.File file = new java.io.File(MainApplication.getParams().getString("Prepaid", "IconDir", "."), type
                    + ".png");
            return file.isFile() ? java.awt.Toolkit.getDefaultToolkit().getImage(file.getPath()) : null;
        }
    }
}
