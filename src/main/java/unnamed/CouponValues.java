/*
 * Holds five coupon amounts, each passed through Amount.of by the full constructor, while the
 * no-argument constructor leaves every amount at Amount.ZERO and flags the object as a
 * placeholder.
 */
package unnamed;

public class CouponValues {
	private CashbackAmount basic = Amount.ZERO;
	private CashbackAmount rebate = Amount.ZERO;
	private CashbackAmount cash = Amount.ZERO;
	private CashbackAmount points = Amount.ZERO;
	private CashbackAmount total = Amount.ZERO;
	/**
	 * True only for objects built without arguments, whose amounts all stay zero.
	 */
	private boolean placeholder = false;
	
	public CouponValues(){
		this.placeholder = true;
	}
	
	public CouponValues(CashbackAmount basic, CashbackAmount rebate, CashbackAmount cash, CashbackAmount points, CashbackAmount total){
		this.basic = Amount.of(basic);
		this.rebate = Amount.of(rebate);
		this.cash = Amount.of(cash);
		this.points = Amount.of(points);
		this.total = Amount.of(total);
	}
	
	public CashbackAmount getBase(){
		return basic;
	}
	
	public CashbackAmount getRebate(){
		return rebate;
	}
	
	public boolean isPlaceholder(){
		return placeholder;
	}
	
	public CashbackAmount getPoints(){
		return points;
	}
	
	public CashbackAmount getTotal(){
		return total;
	}
}
