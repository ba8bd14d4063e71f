/*
 * Receives a call when the system locale changes.
 */
package com.pelbetor.unziptoolextrator.broadcastreceiver.callback;

public interface LocaleChangeCallback 
{
	void onLocaleChanged();
}
