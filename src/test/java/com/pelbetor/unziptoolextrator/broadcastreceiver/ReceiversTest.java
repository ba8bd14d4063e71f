package com.pelbetor.unziptoolextrator.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.LocaleChangeCallback;
import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.MediaMountCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The receivers the explorers register turn the system's broadcasts into their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Test
    public void systemMountAndLocaleBroadcastsReachTheCallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        new MediaMountListener(context, new MediaMountCallback() {
            @Override public void onMediaMounted(String path) { calls.add("mounted " + path); }
            @Override public void onMediaUnmounted(String path) { calls.add("unmounted " + path); }
        });
        new LocaleChangedListener(context, new LocaleChangeCallback() {
            @Override public void onLocaleChanged() { calls.add("locale"); }
        });

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1A2B-3C4D")));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/1A2B-3C4D")));
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        expected.add("mounted /storage/1A2B-3C4D");
        expected.add("unmounted /storage/1A2B-3C4D");
        expected.add("locale");
        assertEquals(expected, calls);
    }
}
