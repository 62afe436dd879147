/*
 * Spells a złoty amount in Polish words by splitting the whole złoty into groups of three digits.
 * Each group is worded by hundreds, and form chooses the noun form of thousand or million for it.
 * The grosze are appended as digits over 100.
 */
package unnamed;

/**
 * An amount of złoty in Polish words, as an invoice writes it ("słownie"): the złoty in words, the
 * grosze as a fraction, e.g. 1234.50 - "jeden tysiąc dwieście trzydzieści cztery zł 50/100".
 */
final class AmountWords {

    private static final String[] UNITS = {"", "jeden", "dwa", "trzy", "cztery", "pięć", "sześć", "siedem", "osiem",
        "dziewięć", "dziesięć", "jedenaście", "dwanaście", "trzynaście", "czternaście", "piętnaście", "szesnaście",
        "siedemnaście", "osiemnaście", "dziewiętnaście"};
    private static final String[] TENS = {"", "", "dwadzieścia", "trzydzieści", "czterdzieści", "pięćdziesiąt",
        "sześćdziesiąt", "siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt"};
    private static final String[] HUNDREDS = {"", "sto", "dwieście", "trzysta", "czterysta", "pięćset", "sześćset",
        "siedemset", "osiemset", "dziewięćset"};
    /** The forms of a thousand and a million: one, two to four, five and more. */
    private static final String[][] GROUPS = {{"", "", ""}, {"tysiąc", "tysiące", "tysięcy"},
        {"milion", "miliony", "milionów"}};

    private AmountWords() {
    }

    static String of(CashbackAmount amount) {
        // abs drops the sign, so -12.30 gives the same words as 12.30; at two decimals, moving the
        // point twice leaves a whole number, e.g. 1234.50 gives 123450.
        long grosze = amount.setScale(2).toBigDecimal().abs().movePointRight(2).longValueExact();
        long zloty = grosze / 100;
        StringBuilder words = new StringBuilder();
        for (int group = 2; group >= 0; group--) {
            // Group 2 is millions, 1 thousands and 0 units; e.g. 1234 gives the parts 0, 1 and
            // 234, so "jeden tysiąc" comes first, then "dwieście trzydzieści cztery" with the
            // empty noun of group 0.
            int part = (int) (zloty / (long) Math.pow(1000, group) % 1000);
            if (part > 0) {
                words.append(hundreds(part)).append(' ').append(GROUPS[group][form(part)]).append(' ');
            }
        }
        // The empty noun of group 0 leaves double blanks, which are collapsed here; zero złoty is
        // written "zero", and the grosze always take two digits, so 5 gives "05/100".
        return (zloty == 0 ? "zero " : words.toString().replaceAll(" +", " ")) + "zł "
                + String.format("%02d", grosze % 100) + "/100";
    }

    private static String hundreds(int number) {
        int rest = number % 100;
        // Below 20 the units table holds the whole word, e.g. 15; above that, tens and units are
        // joined; trim removes the blanks left by empty entries, as for 100 or 20.
        String text = HUNDREDS[number / 100] + " " + (rest < 20 ? UNITS[rest] : TENS[rest / 10] + " " + UNITS[rest % 10]);
        return text.trim();
    }

    /** 0 for one, 1 for 2-4 (not 12-14), 2 for the others. */
    private static int form(int number) {
        if (number == 1) {
            return 0;
        }
        int units = number % 10;
        int tens = number % 100 / 10;
        // E.g. 22 gives 1 (tysiące), 12 gives 2 (tysięcy).
        return units >= 2 && units <= 4 && tens != 1 ? 1 : 2;
    }
}
