package com.prisatix.eneity;

import java.io.Serializable;

/** A voucher of the user; handed to the detail screen as an extra. */
public class VoucherInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name, Money, Pic, Yes, Time, Desc, Status;
	public String getName() {
		return Name;
	}
	public String getMoney() {
		return Money;
	}
	public String getPic() {
		return Pic;
	}
	public String getYes() {
		return Yes;
	}
	public String getTime() {
		return Time;
	}
	public String getDesc() {
		return Desc;
	}
	public String getStatus() {
		return Status;
	}
}
