/*
 * Represents a single order line: a quantity (Amount) of a Product with its ticket category, seat
 * and tax, plus BigDecimal unit prices and sums in net and gross form. The class only exposes the
 * values it holds and computes no totals, so any relation between unit price, Amount and sum comes
 * from whatever filled the fields.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

import java.math.BigDecimal;

public class Line extends BaseObject {
	
	private static final long serialVersionUID = -3980414982873208459L;

	private long ID;
	private int ShowID;
	private int Amount;
	private Product Product;
	private TicketCategory TicketCategory;
	private Seat Seat;
	private BigDecimal NetUnitPrice;
	private BigDecimal GrossUnitPrice;
	private BigDecimal NetSum;
	private BigDecimal GrossSum;
	private Tax Tax;
	private long LoyaltyProgramMembershipID;

	public int getAmount(){
		return Amount;
	}

	public BigDecimal getGrossSum(){
		return GrossSum;
	}

	public BigDecimal getGrossUnitPrice(){
		return GrossUnitPrice;
	}

	public long getID(){
		return ID;
	}

	public long getLoyaltyProgramMembershipID(){
		return LoyaltyProgramMembershipID;
	}

	public BigDecimal getNetSum(){
		return NetSum;
	}

	public BigDecimal getNetUnitPrice(){
		return NetUnitPrice;
	}

	public Product getProduct(){
		return Product;
	}

	public Seat getSeat(){
		return Seat;
	}

	public int getShowID(){
		return ShowID;
	}

	public Tax getTax(){
		return Tax;
	}

	public TicketCategory getTicketCategory(){
		return TicketCategory;
	}
}
