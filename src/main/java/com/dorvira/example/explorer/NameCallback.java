/*
 * Receives a chosen name through onNameChosen and the end of the step through onDone.
 */
package com.dorvira.example.explorer;

public interface NameCallback {
	void onNameChosen(String name);
	void onDone();
}
