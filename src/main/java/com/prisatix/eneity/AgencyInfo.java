package com.prisatix.eneity;

import java.io.Serializable;

/** A dealer; returned from the dealer picker as an extra. */
public class AgencyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id, Name, Address, Phone;
	public String getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
	public String getAddress() {
		return Address;
	}
	public String getPhone() {
		return Phone;
	}
}
