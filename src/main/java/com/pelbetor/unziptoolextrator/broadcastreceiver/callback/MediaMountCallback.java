package com.pelbetor.unziptoolextrator.broadcastreceiver.callback;

/**
 * path is the broadcast's "path" extra, empty without extras.
 */
public interface MediaMountCallback 
{
	void onMediaMounted(String path);
	void onMediaUnmounted(String path);
}
