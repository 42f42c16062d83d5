/*
 * Abstract serializable discount that exposes a code, display name, item id, type and value, plus
 * a static rank used to order discounts by type.
 */
package ee.syrenor.base.dto.loyalty;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class Discount2 implements Serializable {

    public static final int TYPE_DISCOUNT_UNKNOWN = 0;
    public static final int TYPE_DISCOUNT_VOUCHER = 1;
    public static final int TYPE_DISCOUNT_LOYALTY = 2;
    private static final long serialVersionUID = -724474447814913324L;
    /**
     * The position of a type here is its rank: voucher (1) first, loyalty (2) second, unknown (0)
     * third.
     */
    private static final int[] SORT_ORDER = {1, 2, 0};

    /**
     * Linear search of SORT_ORDER for the type's position. For example, type 2 returns 1, type 0
     * returns 2, and type 7 falls through to the final return.
     */
    public static int getTypeIndex(int type) {
        int Size = SORT_ORDER.length;
        int i = 0;
        while (i < Size) {
            if (type == SORT_ORDER[i]) {
                return i;
            }
            i++;
        }
        // Unknown types sort last
        return Integer.MAX_VALUE;
    }

    public abstract String getDiscountCode();

    public abstract String getDiscountDisplayName();

    public abstract String getDiscountItemId();

    public abstract int getDiscountType();

    public abstract BigDecimal getDiscountValue();
}
