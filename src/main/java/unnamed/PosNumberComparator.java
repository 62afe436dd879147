/*
 * Orders devices by ascending getNumber() through a raw Comparator that casts both arguments to
 * PosDevice.
 */
package unnamed;

import java.util.Comparator;

final class PosNumberComparator implements Comparator {

    /**
     * Returns only -1, 0 or 1 by comparing the numbers, with no subtraction, so the result cannot
     * overflow.
     */
    public int compareNumbers(PosDevice n1, PosDevice n2) {
        if (n1.getNumber() < n2.getNumber()) {
            return -1;
        } else if (n1.getNumber() == n2.getNumber()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNumbers((PosDevice) o1, (PosDevice) o2);
    }

}
