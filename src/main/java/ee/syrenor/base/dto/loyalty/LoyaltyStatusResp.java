/*
 * Response wrapper that pairs a LoyaltyStatus with the string passed to BaseRespDto. The status is
 * fixed at construction and nothing here rejects null.
 */
package ee.syrenor.base.dto.loyalty;

import ee.syrenor.base.dto.BaseRespDto;

public class LoyaltyStatusResp extends BaseRespDto {
    private static final long serialVersionUID = 304038934666352143L;
    private final LoyaltyStatus loyaltyStatus;

    public LoyaltyStatusResp(LoyaltyStatus loyaltyStatus, String str) {
        super(str);
        this.loyaltyStatus = loyaltyStatus;
    }

    public LoyaltyStatus getLoyaltyStatus() {
        return this.loyaltyStatus;
    }

    @Override
    public String toString() {
        // Prints only the status, not the string given to the base class.
        return "LoyaltyStatusResp{loyaltyStatus=" + this.loyaltyStatus + '}';
    }
}
