/*
 * Robolectric tests for the smaller activities: search texts in the explorer that open the
 * easter-egg and proposal screens, the exit menu item, product info's version text and support
 * mail link, the licence screen against the app's assets, and the guide pager's start button. Each
 * test builds its activity with Robolectric, then checks views and the next started activity.
 */
package com.pelbetor.unziptoolextrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The small screens: product info, licences, the guide, the two search surprises, and exit. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, used for resources, assets, permissions and the shadow package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void search(MainActivity main, String text) throws InterruptedException {
        // The search box's children are used by position: 0 opens the box, 1 is the text field and
        // 2 submits.
        ViewGroup box = main.getSearchMenu();
        ((EditText) box.getChildAt(1)).setText(text);
        box.getChildAt(2).performClick(); // submit
        Start.settle();
    }

    @Test
    public void searchTextsShowTheSurprisesAndExitCloses() throws Exception {
        // Both storage permissions are granted before the explorer starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screen.setHome(tmp.newFolder("home"));
        MainActivity main = Start.start(Start.launcherIntent()).get();
        main.getSearchMenu().getChildAt(0).performClick();
        Start.settle();

        String[] eggTexts = app.getResources().getStringArray(R.array.ester_egg_text);
        // The fourth text of the array must open the easter-egg screen with easter_egg_3, so array
        // position and drawable number match.
        search(main, eggTexts[3]);
        Intent egg = shadowOf(main).getNextStartedActivity();
        assertEquals(EasterEggActivity.class.getName(), egg.getComponent().getClassName());
        EasterEggActivity eggScreen = Robolectric.buildActivity(EasterEggActivity.class, egg).setup().get();
        ImageView image = eggScreen.findViewById(R.id.easter_egg_image);
        // getCreatedFromResId names the resource the drawable was loaded from.
        assertEquals(R.drawable.easter_egg_3, shadowOf(image.getDrawable()).getCreatedFromResId());
        long now = SystemClock.uptimeMillis();
        // A down event at (5, 5) on the image is enough to finish the screen.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(eggScreen.isFinishing());

        search(main, app.getString(R.string.ester_egg_propose_text));
        Intent propose = shadowOf(main).getNextStartedActivity();
        assertEquals(ProposeEasterEggActivity.class.getName(), propose.getComponent().getClassName());
        ProposeEasterEggActivity proposeScreen = Robolectric.buildActivity(ProposeEasterEggActivity.class, propose).setup().get();
        Start.settle();
        assertEquals(app.getString(R.string.propose_message), ((TextView) proposeScreen.findViewById(R.id.message)).getText().toString());
        proposeScreen.onBackPressed();
        Start.settle();
        assertTrue(proposeScreen.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void productInfoOffersTheSupportMail() throws Exception {
        // A mail package is registered with an activity that accepts ACTION_SEND for text/plain in
        // the default category, so the support-mail intent resolves to it and is addressed to that
        // package.
        PackageManager pm = app.getPackageManager();
        PackageInfo mailApp = new PackageInfo();
        mailApp.packageName = "com.google.android.gm";
        mailApp.applicationInfo = new ApplicationInfo();
        mailApp.applicationInfo.packageName = mailApp.packageName;
        shadowOf(pm).installPackage(mailApp);
        ComponentName compose = new ComponentName(mailApp.packageName, "com.google.Compose");
        shadowOf(pm).addActivityIfNotPresent(compose);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(pm).addIntentFilterForActivity(compose, send);

        ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class, new Intent(app, ProductInfoActivity.class)).setup().get();
        // The expected version is read from the package manager.
        String version = pm.getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(R.string.version_info, version), ((TextView) info.findViewById(R.id.version_info)).getText().toString());
        TextView help = info.findViewById(R.id.help_email);
        String mail = app.getString(R.string.label_about_help_email);
        assertEquals(app.getString(R.string.help_email, mail), help.getText().toString());
        help.performClick();
        Intent sent = shadowOf(info).getNextStartedActivity();
        assertEquals(mailApp.packageName, sent.getPackage());
        assertEquals(mail, sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void licencesAndGuide() throws Exception {
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class, new Intent(app, LicenseActivity.class)).setup().get();
        String text = ((TextView) licences.findViewById(R.id.license)).getText().toString();
        for (String asset : new String[] {app.getString(R.string.license_file), "unrar.txt", "LGPL.txt"}) {
            // The \A delimiter makes the whole asset one token; trimming lets the check ignore
            // whitespace at the ends of each asset.
            try (java.util.Scanner in = new java.util.Scanner(app.getAssets().open(asset), "UTF-8").useDelimiter("\\A")) {
                assertTrue(asset, text.contains(in.next().trim()));
            }
        }

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(app, GuideActivity.class)).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        // Nine pages; jumping to the last one (index 8) without animation reaches the start
        // button, which finishes the guide.
        assertEquals(9, pager.getAdapter().getCount());
        pager.setCurrentItem(8, false);
        Start.settle();
        guide.findViewById(R.id.btn_start).performClick();
        assertTrue(guide.isFinishing());
    }
}
