/*
 * Holds the e-mail, the category code from the CATEGORY_ constants and the address for a purchase
 * confirmation. All three are set only through the three-argument constructor.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class PurchaseConfirmation extends BaseObject {

	public static final int CATEGORY_UNKNOWN = 0;
	public static final int CATEGORY_NONE = 1;
	public static final int CATEGORY_SMS = 2;

	private static final long serialVersionUID = -5089187571495725315L;

	private String EMail;
	private int Category;
	private String Address;

    /**
     * The no-argument constructor leaves Category at 0 (CATEGORY_UNKNOWN) and both strings null,
     * and there are no setters to fill them later.
     */
    public PurchaseConfirmation() {}

    public PurchaseConfirmation(String email, int category, String address) {
        this.EMail = email;
        this.Category = category;
        this.Address = address;
    }

	public String getAddress(){
		return Address;
	}

	public int getCategory(){
		return Category;
	}

	public String getEMail(){
		return EMail;
	}

	@Override
	public String toString() {
		return "PurchaseConfirmation{"
				+ "EMail='" + EMail + '\''
				+ ", Category=" + Category
				+ ", Address='" + Address + '\''
				+ '}';
	}
}
