package com.dorvira.vvave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvira.vvave.service.message.MessageActivity;
import com.dorvira.vvave.service.message.Params;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** The notice client against the stand-in notice server, driven as the app binds it. */
@RunWith(RobolectricTestRunner.class)
public class VVaveServiceTest {
    private static final String VERSION = "2.1.0";
    private Application app;
    private NoticeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a0c9e11d4b7a3");
        server = new NoticeServer("[]");
        System.setProperty("vvave.url", server.getNoticeUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("vvave.url");
    }

    /** A notice as the server sends it: type 2 dialog or 3 web, shown for versions sver..ever. */
    private String notice(int id, int type, String sver, String ever, String contents) {
        return "{\"id\":" + id + ",\"type\":" + type + ",\"status\":2,\"layout\":2,\"title\":\"Notice " + id + "\","
                + "\"sver\":\"" + sver + "\",\"ever\":\"" + ever + "\",\"contents\":\"" + contents + "\","
                + "\"ping\":\"" + server.getUrl() + "ping?id={ID}&app={APP}&ver={VER}&b={BUTTON}&a={ACTION}\","
                + "\"buttons\":[{\"name\":\"Later\",\"align\":0,\"action\":1,\"option\":3,\"link\":\"\"}],"
                + "\"installed\":[]}";
    }

    /** Creates and binds a VVaveService and sends applyNamed(258, version), as the app's connection does. */
    private VVaveAction startApp(String messages) throws Exception {
        VVaveAction action = bind(messages);
        assertEquals(0, action.applyNamed(258, VERSION));
        return action;
    }

    private VVaveAction bind(String messages) {
        server.setMessages(messages);
        IBinder binder = Robolectric.buildService(VVaveService.class).create().get().onBind(new Intent(app, VVaveService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VVaveService.class), binder);
        return VVaveActionStub.asInterface(binder);
    }

    /** Waits for the fetch thread to start MessageActivity. */
    private Intent awaitMessage() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no notice shown");
    }

    private static int shownId(Intent intent) {
        intent.setExtrasClassLoader(Params.class.getClassLoader());
        return ((Params) intent.getParcelableExtra("params")).getMessageId();
    }

    private MessageActivity show(Intent intent) {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dialogNoticeIsFetchedAndShown() throws Exception {
        startApp("[" + notice(7, 2, "1.0.0", "9.9.9", "First line<br>second line") + "]");
        Intent intent = awaitMessage();
        assertEquals(258, intent.getIntExtra("id", 0));
        assertEquals(VERSION, intent.getStringExtra("version"));
        assertEquals(32, intent.getStringExtra("user").length());
        assertEquals(7, shownId(intent));

        show(intent);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("First line\nsecond line", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void noticeForAnotherVersionRangeIsNotShown() throws Exception {
        startApp("[" + notice(5, 2, "3.0.0", "3.5.0", "old") + "," + notice(6, 2, "2.0.0", "2.9.9", "current") + "]");
        assertEquals(6, shownId(awaitMessage()));
    }

    @Test
    public void laterPostponesTheNoticeAndPingsTheServer() throws Exception {
        VVaveAction action = startApp("[" + notice(7, 2, "1.0.0", "9.9.9", "Update") + "]");
        MessageActivity activity = show(awaitMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        for (int i = 0; i < 500 && server.getPings().isEmpty(); i++) {
            Thread.sleep(10);
        }
        List<String> pings = server.getPings();
        assertEquals(1, pings.size());
        assertEquals("/ping?id=7&app=258&ver=2.1.0&b=1&a=1", pings.get(0));

        // The state is saved (as on the app's resume), and the next start skips the postponed notice.
        assertEquals(0, action.saveData());
        JSONObject state = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new File(app.getFilesDir(), "wv1a0258.ws").toPath())));
        assertEquals(7, state.getJSONArray("later").getJSONObject(0).getInt("pid"));
        startApp("[" + notice(7, 2, "1.0.0", "9.9.9", "Update") + "," + notice(8, 2, "1.0.0", "9.9.9", "Other") + "]");
        assertEquals(8, shownId(awaitMessage()));
    }

    @Test
    public void webNoticeShowsItsPage() throws Exception {
        String page = server.getUrl() + "notice.html";
        startApp("[" + notice(9, 3, "1.0.0", "9.9.9", page) + "]");
        MessageActivity activity = show(awaitMessage());
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNotNull(layout.getChildAt(1));
    }

    @Test
    public void emptyStateFileDoesNotStopTheFetch() throws Exception {
        app.openFileOutput("wv1a0258.ws", 0).close();
        final VVaveAction action = bind("[" + notice(7, 2, "1.0.0", "9.9.9", "Update") + "]");
        Thread start = new Thread(() -> {
            try {
                action.applyNamed(258, VERSION);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        start.setDaemon(true);
        start.start();
        start.join(5000);
        assertFalse("reading the empty state file never ends", start.isAlive());
        assertEquals(7, shownId(awaitMessage()));
    }
}
