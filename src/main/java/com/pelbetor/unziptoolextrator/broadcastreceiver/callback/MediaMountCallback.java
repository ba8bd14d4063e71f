package com.pelbetor.unziptoolextrator.broadcastreceiver.callback;

/**
 * path is the mounted or unmounted volume, the path of the broadcast's data Uri; empty without one.
 */
public interface MediaMountCallback 
{
	void onMediaMounted(String path);
	void onMediaUnmounted(String path);
}
