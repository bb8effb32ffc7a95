/*
 * Pairs an id with a display name; STypeAdapter shows the name in its rows.
 */
package com.prisatix.eneity;

/** A car model. */
public class TypeInfo {
	private String Id, Name;
	public String getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
}
