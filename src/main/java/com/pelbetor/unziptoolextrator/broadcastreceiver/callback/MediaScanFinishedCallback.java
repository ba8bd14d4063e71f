/*
 * Receives a call when the media scanner reports a finished scan.
 */
package com.pelbetor.unziptoolextrator.broadcastreceiver.callback;

public interface MediaScanFinishedCallback
{
	void onMediaScanFinished();
}
