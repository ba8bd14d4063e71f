package com.pelbetor.unziptoolextrator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The guide window the SD-card access flow shows over the system folder picker. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    @Test
    public void showsTheGuideAndClosesItWhenThePickerIsNotOnTop() {
        Application app = RuntimeEnvironment.getApplication();
        // the intent the explorer starts the service with before it opens the folder picker
        FloatingWindow.startFloating(app, FloatingWindow.class);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("SHOW", started.getAction());

        FloatingWindow window = Robolectric.buildService(FloatingWindow.class, started).create().startCommand(0, 1).get();
        assertTrue(window.step1View.isAttachedToWindow());
        assertTrue(window.step2View.isAttachedToWindow());
        assertEquals(app.getString(R.string.floating_lollipop_step1), ((TextView) window.step1View.findViewById(R.id.content)).getText().toString());
        assertEquals(app.getString(R.string.floating_lollipop_step2), ((TextView) window.step2View.findViewById(R.id.content)).getText().toString());

        // the guide stays only while the system folder picker is on top
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(window.step1View.isAttachedToWindow());
        assertFalse(window.step2View.isAttachedToWindow());
    }
}
