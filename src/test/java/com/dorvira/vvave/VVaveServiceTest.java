/*
 * Runs the notice flow from start to finish against a local NoticeServer that serves a JSON list
 * of notices. MainActivity is launched as a launcher would, and the test waits for MessageActivity
 * to be started with a notice. The tests check five things. The first launch shows nothing. A
 * dialog notice shows its lines and pings the server when its button is tapped. A web notice loads
 * its page. Version ranges filter notices. An empty state file does not block the fetch.
 */
package com.dorvira.vvave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvira.vvave.service.message.MessageActivity;
import com.dorvira.vvave.service.message.Params;
import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.Screen;
import com.pelbetor.unziptoolextrator.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notice client from the program's start (a launch after the first, which binds nothing),
 * against the stand-in notice server. The app's version is the manifest's 1.0.0.
 */
@RunWith(RobolectricTestRunner.class)
public class VVaveServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private NoticeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every run sees the same ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a0c9e11d4b7a3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen.setHome(tmp.getRoot());
        // The server starts with an empty list, and each launch replaces the list.
        server = new NoticeServer("[]");
        // The system property carries the server's notice URL into the run; tearDown clears it so
        // later tests do not see it.
        System.setProperty("vvave.url", server.getNoticeUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("vvave.url");
    }

    /** A notice as the server sends it: type 2 dialog or 3 web, shown for versions sver..ever. */
    private String notice(int id, int type, String sver, String ever, String contents) {
        // Every notice has status 2, layout 2 and one Later button with action 1 and option 3. Its
        // ping URL holds placeholders for id, app, version, button and action, which come back
        // filled in the recorded ping.
        return "{\"id\":" + id + ",\"type\":" + type + ",\"status\":2,\"layout\":2,\"title\":\"Notice " + id + "\","
                + "\"sver\":\"" + sver + "\",\"ever\":\"" + ever + "\",\"contents\":\"" + contents + "\","
                + "\"ping\":\"" + server.getUrl() + "ping?id={ID}&app={APP}&ver={VER}&b={BUTTON}&a={ACTION}\","
                + "\"buttons\":[{\"name\":\"Later\",\"align\":0,\"action\":1,\"option\":3,\"link\":\"\"}],"
                + "\"installed\":[]}";
    }

    /** Launches the program as a launcher does while the server serves the given notices. */
    private ActivityController<MainActivity> launch(String... notices) throws Exception {
        // Joins the given notices into a JSON array, which is "[]" when no notice is given.
        server.setMessages("[" + String.join(",", notices) + "]");
        return Start.start(Start.launcherIntent());
    }

    /** Waits for the service to start MessageActivity and returns the notice it was given. */
    private Intent awaitNotice() throws InterruptedException {
        // Tries up to 500 looper rounds; the first activity started must be MessageActivity.
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Start.runLooper();
        }
        throw new AssertionError("no notice shown");
    }

    private static int noticeId(Intent intent) {
        // The Params parcelable is read with the class loader that defines it.
        intent.setExtrasClassLoader(Params.class.getClassLoader());
        return ((Params) intent.getParcelableExtra("params")).getMessageId();
    }

    /** Opens the notice over the main screen, which pauses under it. */
    private MessageActivity open(ActivityController<MainActivity> main, Intent notice) throws Exception {
        // Pauses main first, as happens when a new activity opens over it.
        main.pause();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, notice).setup().get();
        Start.settle();
        return activity;
    }

    @Test
    public void dialogNoticeShowsAndLaterPostponesIt() throws Exception {
        String update = notice(7, 2, "1.0.0", "9.9.9", "First line<br>second line");
        // The first launch runs through to destroy, so the next launch counts as a later one.
        launch(update).pause().stop().destroy();
        assertNull("the first start shows no notice", shadowOf(app).getNextStartedActivity());
        // The second launch serves the same notice and is expected to show it.
        ActivityController<MainActivity> main = launch(update);

        MessageActivity message = open(main, awaitNotice());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The <br> in the contents becomes a line break in the dialog message.
        assertEquals("First line\nsecond line", shadowOf(dialog).getMessage().toString());
        // The positive button is tapped; the ping below records this as b=1 with action a=1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertTrue(message.isFinishing());
        // The main screen comes back (saving the state) and the user leaves it.
        main.resume();
        // Polls up to 500 times at 10 ms for the server to record a ping, without idling the
        // looper.
        for (int i = 0; i < 500 && server.getPings().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // These are the placeholders filled for notice 7: app 258, version 1.0.0, button 1 and
        // action 1.
        assertEquals("[/ping?id=7&app=258&ver=1.0.0&b=1&a=1]", server.getPings().toString());

        main.pause().stop().destroy();
        // The next start skips the postponed notice and shows the next one.
        launch(update, notice(8, 2, "1.0.0", "9.9.9", "Other"));
        assertEquals(8, noticeId(awaitNotice()));
    }

    @Test
    public void webNoticeShowsItsPage() throws Exception {
        // An empty first launch uses up the first-start case.
        launch().pause().stop().destroy();
        // For type 3, the contents field carries the page URL.
        String page = server.getUrl() + "notice.html";
        ActivityController<MainActivity> main = launch(notice(9, 3, "1.0.0", "9.9.9", page));
        MessageActivity message = open(main, awaitNotice());
        // The content root holds one layout, and the layout's first child is the WebView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void noticeForAnotherVersionRangeIsNotShown() throws Exception {
        launch().pause().stop().destroy();
        // Notice 5 needs 2.0.0 or later. Notice 6's range 0.9.0..1.0.0 includes 1.0.0 at its upper
        // end, so 6 is the first notice started.
        launch(notice(5, 2, "2.0.0", "2.9.9", "newer"), notice(6, 2, "0.9.0", "1.0.0", "current"));
        assertEquals(6, noticeId(awaitNotice()));
    }

    @Test
    public void emptyStateFileDoesNotStopTheFetch() throws Exception {
        // Creates the state file with no content in app storage before the service runs.
        app.openFileOutput("wv1a0258.ws", 0).close();
        server.setMessages("[" + notice(7, 2, "1.0.0", "9.9.9", "Update") + "]");
        // Binds to the service directly instead of launching the main screen.
        IBinder binder = Robolectric.buildService(VVaveService.class).create().get().onBind(new Intent(app, VVaveService.class));
        final VVaveAction action = VVaveActionStub.asInterface(binder);
        // Runs applyNamed on a daemon thread, so a hang shows as a thread still alive after the
        // join instead of a stuck test. 258 and 1.0.0 are the same values the ping carries.
        Thread start = new Thread(() -> {
            try {
                action.applyNamed(258, "1.0.0");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        start.setDaemon(true);
        start.start();
        // Waits at most five seconds.
        start.join(5000);
        assertFalse("reading the empty state file never ends", start.isAlive());
        // Even with the empty file, notice 7 is fetched and shown.
        assertEquals(7, noticeId(awaitNotice()));
    }
}
