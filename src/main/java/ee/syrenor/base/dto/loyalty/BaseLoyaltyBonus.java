/*
 * Base for loyalty bonus records. It adds a mutable integer base type to Discount2 and answers
 * every discount getter with null or 0; subclasses that carry discount data, such as
 * LoyaltyVoucher, override them. The TYPE_ constants 0 to 4 are the base type values that
 * LoyaltyStatus stamps on each bonus group.
 */
package ee.syrenor.base.dto.loyalty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

public class BaseLoyaltyBonus extends Discount2 {

    public static final int TYPE_PURCHASE = 0;
    public static final int TYPE_TICKET = 1;
    public static final int TYPE_BLENDER = 2;
    public static final int TYPE_ICE_CAFE = 3;
    public static final int TYPE_O_LEARYS = 4;
    /**
     * -1 lies outside the 0 to 4 range that LoyaltyStatus assigns.
     */
    public static final int TYPE_NONE = -1;

    public static final String PRODUCT_CODE_OTHER = null;
    public static final String PRODUCT_CODE_BKK = "BKK5";
    public static final String PRODUCT_CODE_APOLLO = "APOLLOKK";
    public static final String PRODUCT_CODE_POCO = "POCOKK";

    private static final long serialVersionUID = -496499420557941197L;
    private int baseType;

    public BaseLoyaltyBonus() {
    }

    public int getBaseType() {
        return this.baseType;
    }

    @Override
    public String getDiscountCode() {
        return null;
    }

    @Override
    public String getDiscountItemId() {
        return null;
    }

    @Override
    public int getDiscountType() {
        // 0 equals TYPE_DISCOUNT_UNKNOWN, which getTypeIndex ranks after vouchers and loyalty
        // discounts.
        return 0;
    }

    @Override
    public BigDecimal getDiscountValue() {
        return null;
    }

    @Override
    public String getDiscountDisplayName() {
        return null;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    /**
     * Source retention means the marker is dropped at compile time and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoyaltyBaseType {
    }
}
