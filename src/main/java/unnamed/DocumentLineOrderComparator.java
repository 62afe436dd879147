/*
 * Orders DocumentLine objects by ascending Kolejnosc; findByDocument uses it to sort the loaded
 * lines.
 */
package unnamed;

import java.util.Comparator;

final class DocumentLineOrderComparator implements Comparator {
	public int compareByOrder(final DocumentLine line1, final DocumentLine line2) {
		// Returns -1, 0 or 1 from direct int comparisons, so order 2 against 7 gives -1.
		return line1.getOrder() < line2.getOrder() ? -1 : (line1.getOrder() == line2.getOrder() ? 0 : 1);
	}
	
	@Override
	public int compare(final Object o1, final Object o2) {
		final DocumentLine line1 = (DocumentLine)o1;
		final DocumentLine line2 = (DocumentLine)o2;
		return this.compareByOrder(line1, line2);
	}
}
