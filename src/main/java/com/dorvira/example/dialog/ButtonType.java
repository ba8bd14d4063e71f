/*
 * Enumerates three button sets, each carrying a fixed integer code.
 */
package com.dorvira.example.dialog;

public enum ButtonType {
	OK_CANCEL(1),
	YES_NO(2),
	OK(3);
	
	private final int value;
	private ButtonType(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
