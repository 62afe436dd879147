/*
 * Turns an item kind into a pair of ints, a group code and a sub code, chosen in the constructor's
 * switch. The int constructor first converts a stored code back to an ItemKind through
 * ItemKindResolver.fromCode. resolveItemKind picks the stored code for a goods type, and for type
 * 0 it uses the fuel type to choose between kinds.
 */
package unnamed;

public class ItemKindCodes {
	private int groupCode;
	private int subCode;
	
	public ItemKindCodes(final ItemKind kind) {
		super();
		this.groupCode = 0;
		this.subCode = 0;
		// Any kind not listed keeps the 0/0 pair set above, the same pair ARTICLE gets.
		switch (kind) {
			case ARTICLE:
				this.groupCode = 0;
				this.subCode = 0;
				break;
			case FUEL:
				this.groupCode = 0;
				this.subCode = 2;
				break;
			case PACKAGE:
				this.groupCode = 1;
				this.subCode = 0;
				break;
			case PREPAID:
				this.groupCode = 3;
				this.subCode = 0;
				break;
			case SERVICE:
				this.groupCode = 2;
				this.subCode = 0;
				break;
			case VIGNETTE:
				this.groupCode = 0;
				this.subCode = 4;
				break;
			case GASTROSET:
				this.groupCode = 0;
				this.subCode = 5;
				break;
			default:
				break;
		}
	}
	
	/**
	 * A non-zero goodsType is returned unchanged, so 3 gives 3. For 0, fuelType decides: 2 gives
	 * the FUEL code, 4 gives VIGNETTE, 5 gives GASTROSET, and 0, 1, 3 or any other value gives
	 * ARTICLE.
	 */
	public static int resolveItemKind(final int goodsType, final int fuelType) {
		int itemKind = goodsType;
		if (goodsType == 0) {
			switch (fuelType) {
				case 0: {
					itemKind = ItemKindResolver.toCode(ItemKind.ARTICLE);
					break;
				}
				case 1: {
					itemKind = ItemKindResolver.toCode(ItemKind.ARTICLE);
					break;
				}
				case 2: {
					itemKind = ItemKindResolver.toCode(ItemKind.FUEL);
					break;
				}
				case 3: {
					itemKind = ItemKindResolver.toCode(ItemKind.ARTICLE);
					break;
				}
				case 4: {
					itemKind = ItemKindResolver.toCode(ItemKind.VIGNETTE);
					break;
				}
				case 5: {
					itemKind = ItemKindResolver.toCode(ItemKind.GASTROSET);
					break;
				}
				default: {
					itemKind = ItemKindResolver.toCode(ItemKind.ARTICLE);
					break;
				}
			}
		}
		return itemKind;
	}
	
	public ItemKindCodes(final int itemKindId) {
		this(ItemKindResolver.fromCode(itemKindId));
	}
	
	public int getGroupCode() {
		return this.groupCode;
	}
	
	public int getSubCode() {
		return this.subCode;
	}
}
