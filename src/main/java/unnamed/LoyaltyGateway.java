/*
 * Speaks a line protocol to the loyalty server through a LoyaltyConnection. Each public call sends
 * one command, and ask turns the reply into either the text after OK or an exception. Replies are
 * split on spaces and their parts are parsed by position, so a reply with too few fields fails
 * with a runtime index or number error. lookupCard and sale store each card's latest point balance
 * in a map, and getPoints reads that map without contacting the server.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client of the PC-Loyalty online server (over its connection {@link #client}): the card's
 * discount, limit and points, a sale's points and coupons, the rules, and a greeting with the
 * shop's number. It keeps the points the server last told of each card.
 */
public class LoyaltyGateway {

    final LoyaltyConnection client;
    /**
     * Maps a card number to the balance the server last reported for it; entries are overwritten
     * and never removed.
     */
    private final Map<String, Integer> points = new ConcurrentHashMap<>();

    public LoyaltyGateway(LoyaltyConnection client) {
        this.client = client;
    }

    /**
     * @throws CardValidationException when the server refuses the card
     * @throws ServerOfflineException when the server cannot be reached
     * @throws SocketTimeoutException when its answer does not come in time
     */
    public CardInfo lookupCard(String number) throws CardValidationException, ServerOfflineException,
            SocketTimeoutException {
        // The reply's three fields go to the CardInfo constructor in order: an amount, then two
        // integers. The points that card reports are then cached.
        String[] answer = ask("LOOKUP " + number).split(" ");
        CardInfo card = new CardInfo(Amount.parse(answer[0]), Integer.parseInt(answer[1]), Integer.parseInt(answer[2]));
        points.put(number, card.getPoints());
        return card;
    }

    /** The points of the card as the server last told them (0 before it did). */
    public int getPoints(String number) {
        return points.getOrDefault(number, 0);
    }

    /**
     * Sends the sale of the card: the coupons it earned go to the buffer, the points it earned are
     * returned.
     */
    public int sale(String number, CashbackAmount total, CouponBuffer coupons) throws CardValidationException,
            ServerOfflineException, SocketTimeoutException {
        // Example: the reply "OK 15 240 A1:10.00 B2:5.00" returns 15 earned points and caches a
        // balance of 240. It also adds two coupons, A1 worth 10.00 and B2 worth 5.00. The total is
        // sent with two decimals.
        String[] answer = ask("SALE " + number + " " + total.format(2)).split(" ");
        points.put(number, Integer.parseInt(answer[1]));
        // When the reply has only two fields, an empty coupon array is passed to the buffer.
        Coupon[] earned = new Coupon[answer.length - 2];
        for (int i = 2; i < answer.length; i++) {
            String[] coupon = answer[i].split(":");
            earned[i - 2] = new Coupon(coupon[0], Amount.parse(coupon[1]), false, CouponValueType.kwota, CouponKind.kupon);
        }
        coupons.add(earned);
        return Integer.parseInt(answer[0]);
    }

    /** The promotion rules of the server: id, name and type of each. */
    public List<String[]> getRules() throws CardValidationException, ServerOfflineException, SocketTimeoutException {
        List<String[]> rules = new ArrayList<>();
        // Rules are separated by "|", and each rule's id, name and type are separated by ";".
        // Blank segments are skipped.
        for (String rule : ask("RULES").split("\\|")) {
            if (!rule.isBlank()) {
                rules.add(rule.split(";"));
            }
        }
        return rules;
    }

    /** Greets the server with the shop's number; its answer tells it speaks PC-Loyalty. */
    public String hello(String shopNumber) throws CardValidationException, ServerOfflineException,
            SocketTimeoutException {
        return ask("HELLO " + shopNumber);
    }

    /** The answer of the server after its OK. */
    private String ask(String request) throws CardValidationException, ServerOfflineException,
            SocketTimeoutException {
        String answer;
        try {
            answer = client.exchange(request);
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw new ServerOfflineException("Serwer PC-Loyalty jest niedostępny: " + e.getMessage());
        }
        // "REFUSED " followed by a reason means the server rejected the card; only the reason
        // becomes the exception's message.
        if (answer.startsWith("REFUSED ")) {
            throw new CardValidationException(answer.substring(8));
        }
        // Any other reply that does not start with OK counts as a server failure. After OK, the
        // two letters are cut and the rest is trimmed, so a bare "OK" yields an empty result.
        if (!answer.startsWith("OK")) {
            throw new ServerOfflineException("Serwer PC-Loyalty: " + answer);
        }
        return answer.substring(2).trim();
    }
}
