package com.dorvira.example.explorer;

import static com.pelbetor.unziptoolextrator.Screen.explorer;
import static com.pelbetor.unziptoolextrator.Screen.press;
import static com.pelbetor.unziptoolextrator.Screen.setHome;
import static com.pelbetor.unziptoolextrator.Screen.setSdCard;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Rules of the explorer that the main screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A mounted SD card without a granted document tree: the notice, then the overlay permission
     * for the guide window, then the tree pick (its answer is FileJobsTest.permissions'). (A host
     * has no SD card; the test names the folder as one, as the storage scan would on a device.)
     */
    @Test
    public void sdCardWithoutGrantLeadsThroughTheNoticeToTheTreePick() throws Exception {
        File home = tmp.newFolder("home");
        File card = new File(home, "5678-EF01");
        card.mkdir();
        setHome(home);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Start.start(Start.launcherIntent()).get();
        setSdCard(card);

        explorer(main).checkSdCardAccess(card.getAbsolutePath());
        press(main, "request_permission_dialog", R.id.btnPositive);
        press(main, "overlayPermissionDescription", R.id.btnPositive);
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        Start.settle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
    }
}
