/*
 * Read-only description of a payment option: id, name, image URL, promotion code, a SortOrder
 * integer and the URL where payment begins. Nothing in the class sorts gateways or opens URLs;
 * SortOrder is only exposed through getSortOrder.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class PaymentGateway extends BaseObject {
	
	private static final long serialVersionUID = -4247435827853442020L;

	private long ID;
	private String Name;
	private String ImageUrl;
	private String PromotionCode;
	private int SortOrder;
	private String PaymentBeginUrl;

	public long getID(){
		return ID;
	}

	public String getImageUrl(){
		return ImageUrl;
	}

	public String getName(){
		return Name;
	}

	public String getPaymentBeginUrl(){
		return PaymentBeginUrl;
	}

	public String getPromotionCode(){
		return PromotionCode;
	}

	public int getSortOrder(){
		return SortOrder;
	}

	@Override
	public String toString() {
		return "PaymentGateway{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ ", ImageUrl='" + ImageUrl + '\''
				+ ", PromotionCode='" + PromotionCode + '\''
				+ ", SortOrder=" + SortOrder
				+ ", PaymentBeginUrl='" + PaymentBeginUrl + '\''
				+ '}';
	}
}
