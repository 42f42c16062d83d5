/*
 * Declares the display value and expiration date that a discount exposes.
 */
package ee.syrenor.network.api.markus.dto;

import java.math.BigDecimal;

public interface DiscountWithValueAndExpiration {

	BigDecimal getDisplayValue();

	String getDtExpiration();

}
