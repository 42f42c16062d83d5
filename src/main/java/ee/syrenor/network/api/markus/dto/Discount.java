package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

/**
 * Base for the discounts a cart can use. Subclasses supply the code, type and display name, and
 * the type decides the sort position.
 */
public abstract class Discount extends BaseObject {

	// -----------------------------Serialized fields-------------------------------------------------------------------

	private static final long serialVersionUID = -724474447814913324L;

	// Constants for known discount types
	public static final int TYPE_UNKNOWN              = 0;
	public static final int TYPE_VOUCHER_E_MONEY      = 1;
	public static final int TYPE_VOUCHER_SINGLE_TICKET = 2;
	public static final int TYPE_GIFT_CERTIFICATE      = 3;
	/**
	 * Type value kept outside the 1 to 3 range of known kinds.
	 */
	public static final int TYPE_AUTO_DETECT          = 100;

	// Values used for sorting
	public static final int[] SORT_ORDER = {TYPE_GIFT_CERTIFICATE,
	                                        TYPE_VOUCHER_E_MONEY,
	                                        TYPE_UNKNOWN,
	                                        TYPE_VOUCHER_SINGLE_TICKET,
	                                        TYPE_AUTO_DETECT};

	// ============================= Abstract methods =================================================================

	public abstract String getCode();

	public abstract int getDiscountType();

	public abstract String getDisplayName();

	// =============================Public & static methods============================================================

	/**
	 * Returns the position of the given type in {@link #SORT_ORDER}, or {@link Integer#MAX_VALUE} if it is not listed.
	 */
	public static int getTypeIndex(int type) {

		for (int i = 0; i < SORT_ORDER.length; i++) {
			if (type == SORT_ORDER[i]) {
				return i;
			}
		}

		// Types that are not listed sort after all listed ones. For example, type 5 gives
		// MAX_VALUE while TYPE_GIFT_CERTIFICATE gives 0.
		return Integer.MAX_VALUE;
	}

}
