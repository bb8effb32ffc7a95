/*
 * Read-only profile data with the user's cars in elements. Both this class and CarInfo implement
 * Serializable so that a whole UserInfo, cars included, can be written into an Intent extra.
 */
package com.prisatix.eneity;

import java.io.Serializable;
import java.util.List;

/** The user from Pinformation, with its cars; travels between screens as an extra. */
public class UserInfo implements Serializable {
	/**
	 * Serialized forms are read back only when this number matches.
	 */
	private static final long serialVersionUID = 1L;
	private String UName, Nick, Phone, Dealer, FName, LName, Hander, BgPic;
	/**
	 * Null when no cars were set; getElements hands out the list itself, not a copy.
	 */
	private List<CarInfo> elements;
	public String getUName() {
		return UName;
	}
	public String getNick() {
		return Nick;
	}
	public String getPhone() {
		return Phone;
	}
	public String getDealer() {
		return Dealer;
	}
	public String getFName() {
		return FName;
	}
	public String getLName() {
		return LName;
	}
	public String getHander() {
		return Hander;
	}
	public String getBgPic() {
		return BgPic;
	}
	public List<CarInfo> getElements() {
		return elements;
	}
	/** One car of the user, with its check status. */
	public static class CarInfo implements Serializable {
		/**
		 * Needed because each car is written out together with its UserInfo.
		 */
		private static final long serialVersionUID = 1L;
		private String Id, Name, CarNumber, Status;
		public String getId() {
			return Id;
		}
		public String getName() {
			return Name;
		}
		public String getCarNumber() {
			return CarNumber;
		}
		public String getStatus() {
			return Status;
		}
	}
}
