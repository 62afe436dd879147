package unnamed;

import java.util.List;

/** The items a card lists: the product codes of its entries. */
public record ItemQuery(List<String> codes) {
}
