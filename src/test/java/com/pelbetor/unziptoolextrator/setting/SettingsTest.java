/*
 * Runs the settings activity under Robolectric and checks what each row stores or starts, and what
 * the main screen does with the result. tapRow finds a preference row by key in the fragment's
 * list and clicks it. choose picks a row of the list dialog that the click opened, and both
 * helpers wait with Start.settle so posted work finishes. Preferences are read back through
 * Screen.prefs. install registers stand-alone apps with the package manager so that rows depending
 * on other apps can resolve their intents.
 */
package com.pelbetor.unziptoolextrator.setting;

import static com.pelbetor.unziptoolextrator.Screen.prefs;
import static com.pelbetor.unziptoolextrator.Screen.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvira.example.data.AppPaths;
import com.pelbetor.unziptoolextrator.GuideActivity;
import com.pelbetor.unziptoolextrator.LicenseActivity;
import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.ProductInfoActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.Screen;
import com.pelbetor.unziptoolextrator.SelectItemActivity;
import com.pelbetor.unziptoolextrator.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The settings screen as the main screen's menu opens it, and what the explorer takes back from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps the settings row of the preference with the key. */
    private static void tapRow(Activity settings, String key) throws InterruptedException {
        // The preference list lives in the fragment tagged "preferences", and its ListView adapter
        // has one item per row.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("preferences");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                // Child views exist only for rows on screen, so the child index is the position
                // minus the first visible position; a row scrolled off would give no view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, rows.getItemId(i));
                Start.settle();
                return;
            }
        }
        // Failing here keeps a mistyped or missing key from passing as a tap that did nothing.
        throw new AssertionError("no row " + key);
    }

    /** Picks the row of the list dialog the last tap opened. */
    private static void choose(int row) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        // The row number serves as child index, position and id, which assumes the dialog list is
        // shown from its first row.
        list.performItemClick(list.getChildAt(row), row, row);
        Start.settle();
    }

    @Test
    public void changedSettingsReachTheExplorer() throws Exception {
        File home = tmp.newFolder("home");
        // The dot-file is not listed at first, so seeing it after the settings round trip shows
        // that the hidden-file setting reached the explorer.
        new File(home, ".hidden").createNewFile();
        File other = tmp.newFolder("other");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screen.setHome(home);
        MainActivity main = Start.start(Start.launcherIntent()).get();
        assertFalse(shownTexts(main).contains(".hidden"));

        shadowOf(main).clickMenuItem(R.id.menu_setting);
        // Settings are opened for a result, and this same request intent is used later to deliver
        // the result back to the main screen.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric records the started activity without launching it, so the settings screen is
        // built from that recorded intent.
        FragmentPreferences settings = Robolectric.buildActivity(FragmentPreferences.class, open.intent).setup().get();
        Start.settle();

        tapRow(settings, "key_start_type");
        // Row 1 of the start-type dialog stores "last", and row 0 of the drag-and-drop dialog
        // stores "0".
        choose(1);
        assertEquals("last", prefs().getString("key_start_type", null));
        tapRow(settings, "key_drag_drop_type");
        choose(0);
        assertEquals("0", prefs().getString("key_drag_drop_type", null));
        // Tapping a checkbox row flips it: hidden files go from false to true, and the vibrate
        // row, read with a default of true, is false after its tap.
        tapRow(settings, "key_hidden_file");
        assertTrue(prefs().getBoolean("key_hidden_file", false));
        tapRow(settings, "key_select_mode_use_vibrator");
        assertFalse(prefs().getBoolean("key_select_mode_use_vibrator", true));

        // the home folder comes from the folder picker
        tapRow(settings, "key_home_path");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SelectItemActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker opens at the current home passed as "defaultpath", and the "selectedpath" it
        // returns becomes the stored home.
        assertEquals(home.getPath(), pick.intent.getStringExtra("defaultpath"));
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selectedpath", other.getPath()));
        Start.settle();
        assertEquals(other.getPath(), prefs().getString("key_home_path", null));

        // a picked picture becomes the list background
        tapRow(settings, "key_list_background");
        // Row 1 of the background dialog starts an ACTION_PICK activity instead of storing a
        // choice directly.
        choose(1);
        pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(tmp.getRoot(), "picture.png");
        // A real 40x30 PNG is written so that the returned file Uri points at something that
        // decodes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Start.settle();
        assertEquals("user", prefs().getString("key_list_background", null));
        // Accepting the picture sets the choice to "user" and writes a file at
        // AppPaths.getBackgroundDir().
        assertTrue(new File(AppPaths.getBackgroundDir()).isFile());

        // Up closes the screen; the explorer takes the changes
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // The settings result, with its code and intent, is handed to the main screen by hand
        // against the original request.
        shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Start.settle();
        // After the result, the explorer lists hidden files and shows the background image.
        assertTrue(shownTexts(main).contains(".hidden"));
        assertNotNull(((ImageView) Screen.explorer(main).getView().findViewById(R.id.backgroup)).getDrawable());
        main.getSlidingMenu().showMenu(false);
        Start.settle();
        main.getFragmentManager().findFragmentById(R.id.left_frame).getView().findViewById(R.id.shortcut).performClick();
        Start.settle();
        // The left menu's shortcut button opens a popup whose first list entry is the home
        // shortcut, and clicking it must go to the newly picked folder.
        View homeShortcut = ((android.view.ViewGroup) Screen.latestPopup().getContentView().findViewById(R.id.popup_list)).getChildAt(0);
        homeShortcut.performClick();
        Start.settle();
        assertEquals(other.getPath(), main.getCurrentPath());
    }

    @Test
    public void aBackgroundThatNoLongerDecodesIsDroppedWithANotice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screen.setHome(tmp.newFolder("home"));
        // The preference says a user background exists, but the file holds text, so decoding fails
        // when the main screen starts.
        prefs().edit().putString("key_list_background", "user").commit();
        File background = new File(AppPaths.getBackgroundDir());
        background.getParentFile().mkdirs();
        Files.write(background.toPath(), "not a picture".getBytes());
        MainActivity main = Start.start(Start.launcherIntent()).get();
        ImageView backgroundView = Screen.explorer(main).getView().findViewById(R.id.backgroup);
        // The view is left with a drawable whose bitmap is null, and a toast reports the failure.
        assertNull(((BitmapDrawable) backgroundView.getDrawable()).getBitmap());
        assertEquals(main.getString(R.string.error_msg_set_background), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoRowsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test builds the screen directly rather than through the menu, since it only checks
        // what each row starts.
        FragmentPreferences settings = Robolectric.buildActivity(FragmentPreferences.class, new Intent(app, FragmentPreferences.class)).setup().get();
        Start.settle();
        tapRow(settings, "key_setting_product");
        assertEquals(ProductInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, "key_setting_guide");
        assertEquals(GuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, "key_setting_license");
        assertEquals(LicenseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, "key_setting_media_scan");
        // In this environment the media scan row shows a toast rather than starting anything.
        assertEquals(app.getString(R.string.media_scanner_cannot_support_kitkat), ShadowToast.getTextOfLatestToast());
        // no mail app: the help row says so; with one it goes to that app
        tapRow(settings, "key_setting_help");
        // With no app resolving the mail intent, the help row only toasts. Once a package with a
        // text/plain send filter is installed, the row targets that package with the help address
        // as the first recipient.
        assertEquals(app.getString(R.string.fail_to_send_email), ShadowToast.getTextOfLatestToast());
        install("com.google.android.gm", "com.google.Compose", textShare());
        tapRow(settings, "key_setting_help");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals(app.getString(R.string.label_about_help_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // the share row is there only with the app it shares to
        assertEquals(null, ((PreferenceFragment) settings.getFragmentManager().findFragmentByTag("preferences")).findPreference("key_setting_facebook"));
    }

    private static IntentFilter textShare() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        return filter;
    }

    /** Installs an app whose one activity answers the filter. */
    private static void install(String packageName, String activity, IntentFilter filter) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package alone resolves no intents, so the activity and its filter are registered
        // too.
        shadowOf(pm).installPackage(info);
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(pm).addActivityIfNotPresent(component);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void recommendationSharesToTheMessengers() throws Exception {
        install("jp.naver.line.android", "jp.naver.line.android.Share", textShare());
        install("com.facebook.katana", "com.facebook.Share", textShare());
        IntentFilter link = new IntentFilter(Intent.ACTION_SEND);
        link.addCategory(Intent.CATEGORY_DEFAULT);
        // This filter matches by data scheme rather than MIME type, so only intents carrying a Uri
        // of that scheme resolve to it.
        link.addDataScheme("kakaolink");
        install("com.kakao.talk", "com.kakao.talk.Link", link);
        Application app = RuntimeEnvironment.getApplication();
        FragmentPreferences settings = Robolectric.buildActivity(FragmentPreferences.class, new Intent(app, FragmentPreferences.class)).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("preferences");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The recommendation row sits at the end of the list, so it is scrolled into view to get
        // its views created before findViewById.
        list.setSelection(list.getCount() - 1);
        Start.settle();
        String message = app.getString(R.string.send_recommendation_message);

        View row = settings.findViewById(R.id.recommendation_root);
        // Clicking the row body sends an ACTION_SEND with the recommendation text.
        row.performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.line).performClick();
        Intent line = shadowOf(settings).getNextStartedActivity();
        // The first messenger button targets the exact activity installed above and carries the
        // same message.
        assertEquals(new ComponentName("jp.naver.line.android", "jp.naver.line.android.Share"), line.getComponent());
        assertEquals(message, line.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.kakaotalk).performClick();
        // Here the message travels as the "text" query parameter of the Uri with the link scheme.
        Uri sent = shadowOf(settings).getNextStartedActivity().getData();
        assertEquals("kakaolink", sent.getScheme());
        assertEquals(app.getString(R.string.kakaotalk_link_message), sent.getQueryParameter("text"));

        // Unlike in the previous test, this row exists because its package is installed, and it
        // sends the share URL string to that package.
        tapRow(settings, "key_setting_facebook");
        Intent facebook = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
        assertEquals(app.getString(R.string.face_shard_url), facebook.getStringExtra(Intent.EXTRA_TEXT));
    }
}
