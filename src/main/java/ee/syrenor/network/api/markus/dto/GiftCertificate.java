/*
 * A Discount of the gift-certificate type that also carries a display value and an expiration
 * date. getCode, getDisplayName and getDisplaycode all return the same display code. Expiration
 * and creation times are kept as raw strings.
 */
package ee.syrenor.network.api.markus.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class GiftCertificate extends Discount implements DiscountWithValueAndExpiration {

	private static final long serialVersionUID = 8522407644281167654L;

	@SerializedName("ID")
	private long   id;

	@SerializedName("Barcode")
	private String barcode;

	@SerializedName("DisplayCode")
	private String displaycode;

	private String dtExpiration;

	private String dttmCreatedUTC;

	/**
	 * BigDecimal holds the value exactly as sent, without the rounding a double would bring.
	 */
	@SerializedName("DisplayValue")
	private BigDecimal displayValue;

	// =============================Getters & setters==================================================================

	public String getBarcode() {
		return barcode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCode() {
		return displaycode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDiscountType() {
		// A fixed type. Discount.getTypeIndex(TYPE_GIFT_CERTIFICATE) returns 0, because it is
		// first in SORT_ORDER, so gift certificates sort ahead of every other listed type.
		return TYPE_GIFT_CERTIFICATE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayName() {
		return displaycode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BigDecimal getDisplayValue() {
		return displayValue;
	}

	public String getDisplaycode() {
		return displaycode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDtExpiration() {
		return dtExpiration;
	}

	public String getDttmCreatedUTC() {
		return dttmCreatedUTC;
	}

	public long getId() {
		return id;
	}

	// =============================Public methods=====================================================================

	@Override
	public String toString() {
		return "GiftCertificate{" +
				"id=" + id +
				", barcode='" + barcode + '\'' +
				", displaycode='" + displaycode + '\'' +
				", dtExpiration='" + dtExpiration + '\'' +
				", dttmCreatedUTC='" + dttmCreatedUTC + '\'' +
				", displayValue=" + displayValue +
				'}';
	}
}
