/*
 * Carries one message string, set by the constructor and read back through getMsg.
 */
package com.prisatix.help;

public class HandleEvent {
	private String mMsg;

	public HandleEvent(String msg) {
		mMsg = msg;
	}
	public String getMsg() {
		return mMsg;
	}
}
