/*
 * Receives a call when a media scan is reported as started.
 */
package com.pelbetor.unziptoolextrator.broadcastreceiver.callback;

public interface MediaScanStartedCallback 
{

	void onMediaScanStarted();

}
