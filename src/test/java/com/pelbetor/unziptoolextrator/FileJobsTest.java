/*
 * Robolectric tests that drive MainActivity through browsing, view and sort modes, selection, new
 * folder, rename, delete, copy and move, drag and drop, properties, sharing, search, storage
 * permissions, volume and locale broadcasts, and copy progress. Each test first builds a file tree
 * under a fresh home folder and only then launches the activity with Start. It acts through the
 * statically imported Screen helpers (tap, longPress, menu, press, type, dialog) and Robolectric
 * shadows, then checks both the files on disk and the listed rows. Tests usually call Start.settle
 * after an action and before asserting on the screen. The private helpers add steps the Screen
 * helpers lack: path-bar crumbs, pinches, drags, polling the properties dialog, and reading
 * chooser intents and started services.
 */
package com.pelbetor.unziptoolextrator;

import static com.pelbetor.unziptoolextrator.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvira.example.data.ViewMode;
import com.dorvira.example.util.FormatUtil;
import com.pelbetor.unziptoolextrator.service.FloatingWindow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The file management jobs of the main screen, driven as a user would from the start. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * JUnit creates a new temporary folder before each test and deletes it afterwards, so the
     * files made by one test never show up in another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set anew in makeHome for every test. Tests create their files under it before launching the
     * activity, because the rows asserted right after launch depend on what exists at that moment.
     */
    private File home;

    /**
     * Runs before each test, before any activity is started. Storage permissions are granted up
     * front so that the launch goes straight to the listing; the permissions test denies them
     * again to reach the request flow.
     */
    @Before
    public void makeHome() throws Exception {
        home = tmp.newFolder("home");
        // The explorer is expected to open in this folder. In browse, 30 folders give 31 rows,
        // which shows that ".." is listed even in home. The folder is named "home", and that is
        // the label crumb() looks for.
        setHome(home);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Taps the crumb of the path bar that shows the name. The bar first scrolls the crumb into
     * place; the frames that move that scroll and report it are run here, as the display would.
     */
    private static void crumb(MainActivity main, String name) throws Exception {
        // The path bar sits inside the explorer fragment's view. The row holds one child per
        // crumb, and scroll is the horizontal scroller that moves the tapped crumb into place.
        View bar = explorer(main).getView().findViewById(R.id.navigationBarView);
        LinearLayout row = bar.findViewById(com.dorvira.lib.baseexplorer.BaseExplorerIds.be__reorderedLinearLayout);
        View scroll = bar.findViewById(com.dorvira.lib.baseexplorer.BaseExplorerIds.be__hsvPath);
        // A linear search by label. The first crumb whose text equals the name is clicked, so with
        // duplicate folder names the leftmost one is used.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (name.equals(((TextView) row.getChildAt(i).findViewById(R.id.tvNavigationItem)).getText().toString())) {
                row.getChildAt(i).performClick();
                // dispatchOnScrollChanged is not public on ViewTreeObserver, so it is reached by
                // reflection with setAccessible. Invoking it tells the scroll-changed listeners
                // that the scroll moved, as a drawn frame would.
                java.lang.reflect.Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
                scrolled.setAccessible(true);
                // A fixed budget of 50 simulated frames with no early exit. In each frame the
                // pending looper work runs, the scroller advances one step through computeScroll,
                // and the change is then reported to the observer.
                for (int frame = 0; frame < 50; frame++) {
                    Start.runLooper();
                    scroll.computeScroll();
                    scrolled.invoke(scroll.getViewTreeObserver());
                }
                Start.settle();
                return;
            }
        }
        // No crumb carries that label, so the test fails with the name instead of carrying on
        // silently.
        throw new AssertionError("no crumb " + name);
    }

    @Test
    public void browse() throws Exception {
        // Thirty folders d00 to d29. The zero padding keeps every name two digits long, so name
        // order equals numeric order: i = 5 gives "d05" and i = 20 gives "d20".
        for (int i = 0; i < 30; i++) {
            new File(home, "d" + (i < 10 ? "0" : "") + i).mkdir();
        }
        // Only d20 gets a file, so entering it lists exactly ".." and "inner.txt".
        new File(home, "d20/inner.txt").createNewFile();
        MainActivity main = Start.start(Start.launcherIntent()).get();
        assertEquals(31, rows(main).size());

        // a folder tap enters it; ".." goes back to where the list was scrolled
        AbsListView list = list(main);
        // Selecting position 18 scrolls the list so that the first visible position is above 0,
        // which the next lines check. top records that position so the return trip can be compared
        // with it.
        list.setSelection(18);
        Start.settle();
        int top = list.getFirstVisiblePosition();
        assertTrue(top > 0);
        tap(main, "d20");
        assertEquals(Arrays.asList("..", "inner.txt"), rows(main));
        // Position 0 in the entered folder is the ".." row. Clicking it goes up, and the list must
        // then show the same first visible row it had before entering.
        list(main).performItemClick(null, 0, 0);
        Start.settle();
        assertTrue(rows(main).contains("d20"));
        assertEquals(top, list(main).getFirstVisiblePosition());

        // Back goes up and restores the scroll as well
        list.setSelection(18);
        Start.settle();
        tap(main, "d20");
        // The same round trip as above, but leaving d20 with Back instead of "..": the scroll
        // position must again equal top.
        main.onBackPressed();
        Start.settle();
        assertEquals(31, rows(main).size());
        assertEquals(top, list(main).getFirstVisiblePosition());

        // a crumb of the path bar opens its folder
        tap(main, "d03");
        // Entering d03 and tapping the "home" crumb returns to the home folder, which the 31 rows
        // confirm.
        crumb(main, "home");
        assertEquals(31, rows(main).size());

        // the shortcut popup opens the root folder, then home
        explorer(main).getView().findViewById(R.id.ibShortCut).performClick();
        ((ViewGroup) latestPopup().getContentView().findViewById(R.id.popup_list)).getChildAt(1).performClick();
        Start.settle();
        // The popup entries are chosen by position: index 1 leads to the root path "/" and index 0
        // leads back to home. Reordering the popup list would break these two checks.
        assertEquals("/", explorer(main).filePresenter.getCurrentPath());
        explorer(main).getView().findViewById(R.id.ibShortCut).performClick();
        ((ViewGroup) latestPopup().getContentView().findViewById(R.id.popup_list)).getChildAt(0).performClick();
        Start.settle();
        assertEquals(home.getAbsolutePath(), explorer(main).filePresenter.getCurrentPath());

        // the history button opens the history drawer
        explorer(main).getView().findViewById(R.id.replacementSelectImg).performClick();
        // The history drawer is the secondary menu of the sliding menu, so it counts as open when
        // isSecondaryMenuShowing is true.
        assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
    }

    @Test
    public void startsInTheLastFolderWhenSetSo() throws Exception {
        File last = new File(home, "last");
        // The parent of here.txt is the folder last itself, so mkdir creates that folder before
        // the file is made in it.
        new File(last, "here.txt").getParentFile().mkdir();
        new File(last, "here.txt").createNewFile();
        // The start preferences are written before the launch: start type "last" together with a
        // stored path makes the app open that folder instead of home. commit writes them
        // synchronously, so they are in place when the activity starts.
        Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putString(app.getString(R.string.key_start_type), "last")
                .putString(app.getString(R.string.key_last_path), last.getAbsolutePath()).commit();
        MainActivity main = Start.start(Start.launcherIntent()).get();
        assertEquals(Arrays.asList("..", "here.txt"), rows(main));
    }

    /** Two fingers on the view move from one distance apart to another, then lift. */
    private static void pinch(View view, int from, int to) throws InterruptedException {
        // t is the down time shared by every event of the gesture. Each event gets a later event
        // time, so the sequence stays ordered: down at t, second finger at t + 10, moves every 20
        // ms, then the lifts.
        long t = android.os.SystemClock.uptimeMillis();
        int steps = 10;
        // Two pointer properties with ids 0 and 1, both fingers. Events created with a pointer
        // count of 1 read only the first entry.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down at x = 200 - from/2 and the second joins at 200 + from/2;
        // with from = 100 they sit at x = 150 and x = 250. The POINTER_DOWN code carries pointer
        // index 1 in its index bits.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(200 - from / 2), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords(200 - from / 2, 200 + from / 2), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= steps; i++) {
            // half runs from from/2 towards to/2 in equal integer steps. For from = 100 and to =
            // 300, step 5 gives 50 + 100 * 5 / 10 = 100, so the fingers are at 100 and 300; step
            // 10 gives 150. For 300 to 100, step 10 gives 150 - 100 = 50.
            int half = from / 2 + (to - from) / 2 * i / steps;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, props, coords(200 - half, 200 + half), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The last move happens at t + 10 + 20 * steps, so e falls 20 ms later. The second finger
        // lifts at e and the first at e + 10.
        long e = t + 30 + 20 * steps;
        // The second finger lifts at the final spread, to/2 on either side of x = 200. The first
        // finger then lifts alone with a single-pointer UP.
        view.dispatchTouchEvent(MotionEvent.obtain(t, e, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords(200 - to / 2, 200 + to / 2), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, e + 10, MotionEvent.ACTION_UP, 1, props, coords(200 - to / 2), 0, 0, 1, 1, 0, 0, 0, 0));
        Start.settle();
    }

    /**
     * One pointer coordinate per x value, all at y = 200 so the pinch is purely horizontal, with
     * pressure and size set to 1.
     */
    private static MotionEvent.PointerCoords[] coords(int... xs) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return coords;
    }

    @Test
    public void viewAndSort() throws Exception {
        // The sizes 300, 100 and 200 are chosen so that size order (a.zip, c.dat, b.txt) differs
        // from name order (a.zip, b.txt, c.dat).
        makeFile(new File(home, "b.txt"), 300);
        makeFile(new File(home, "a.zip"), 100);
        makeFile(new File(home, "c.dat"), 200);
        // A dot-named file that the first listing leaves out; it appears only after the
        // hidden-file setting is turned on.
        new File(home, ".hidden").createNewFile();
        new File(home, "sub").mkdir();
        MainActivity main = Start.start(Start.launcherIntent()).get();
        View root = explorer(main).getView();
        // The default order puts ".." first and folders before files, each group by name
        // ascending. ".hidden" is absent.
        assertEquals(Arrays.asList("..", "sub", "a.zip", "b.txt", "c.dat"), rows(main));

        // list or grid from the View menu, kept in the settings
        menu(main, R.id.menu_view_icon);
        assertEquals(View.VISIBLE, root.findViewById(R.id.dndGridView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.dndListView).getVisibility());
        assertEquals(ViewMode.BIGICON.ordinal(), prefs().getInt(main.getString(R.string.key_view_mode), -1));
        menu(main, R.id.menu_view_detail);
        assertEquals(View.VISIBLE, root.findViewById(R.id.dndListView).getVisibility());

        // and by pinch: spreading two fingers shows the grid, closing them the list
        pinch(root.findViewById(R.id.dndListView), 100, 300);
        assertEquals(View.VISIBLE, root.findViewById(R.id.dndGridView).getVisibility());
        pinch(root.findViewById(R.id.dndGridView), 300, 100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.dndListView).getVisibility());

        // the sort popup of the action bar: by size, then descending
        main.getActionBar().getCustomView().findViewById(R.id.actionBarSort).performClick();
        View popup = latestPopup().getContentView();
        popup.findViewById(R.id.type_size).performClick();
        Start.settle();
        // Ascending by size: ".." and the folder stay first, then the files by size 100, 200, 300.
        assertEquals(Arrays.asList("..", "sub", "a.zip", "c.dat", "b.txt"), rows(main));
        // descending turns the whole order round, folders included
        ((ViewGroup) popup.findViewById(R.id.group_asen)).getChildAt(1).performClick();
        Start.settle();
        assertEquals(Arrays.asList("..", "b.txt", "c.dat", "a.zip", "sub"), rows(main));

        // hidden files show after the setting is turned on and the settings screen closes
        prefs().edit().putBoolean(main.getString(R.string.key_hidden_file), true).commit();
        returnFromSettings(main);
        // The rows are passed as the failure message, so a failed check shows what was listed.
        assertTrue(rows(main).toString(), rows(main).contains(".hidden"));
    }

    /** Opens the settings screen from the options menu and comes back from it. */
    private static void returnFromSettings(MainActivity main) throws InterruptedException {
        // Clicking the settings item starts the settings screen for a result. The shadow records
        // that start, and receiveResult feeds RESULT_OK back as if the screen had closed.
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The result carries "expiredpaths" as an empty String array.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("expiredpaths", new String[0]));
        Start.settle();
    }

    @Test
    public void selectMode() throws Exception {
        new File(home, "sub").mkdir();
        new File(home, "a.txt").createNewFile();
        new File(home, "b.txt").createNewFile();
        MainActivity main = Start.start(Start.launcherIntent()).get();
        View root = explorer(main).getView();
        // The vibrator shadow records the duration of the last vibration, which the long-press
        // checks read.
        ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));

        // a long press vibrates, selects the item and shows the selection menu and count
        longPress(main, "a.txt");
        // A 50 ms vibration is expected for the long press.
        assertEquals(50, vibrator.getMilliseconds());
        assertEquals(View.VISIBLE, root.findViewById(R.id.menuSelected).getVisibility());
        // The status counts folders and files separately and uses the singular for one: one file
        // and no folders read "0 folders, 1 file".
        assertEquals("Selected: 0 folders, 1 file", status(main));
        // The rows are "..", "sub", "a.txt", "b.txt", so a.txt sits at position 2; checked
        // positions count the ".." row.
        assertEquals(Arrays.asList(2), explorer(main).adapter.getCheckedPositions());

        // select all, then the same item clears them
        menu(main, R.id.menu_select_all);
        // Select all checks 3 positions, sub and both files, and leaves ".." out. The status then
        // reads "1 folder, 2 files".
        assertEquals(3, explorer(main).adapter.getCheckedPositions().size());
        assertEquals("Selected: 1 folder, 2 files", status(main));
        // Pressing the same item again toggles the selection off, leaving no checked positions.
        menu(main, R.id.menu_select_all);
        assertTrue(explorer(main).adapter.getCheckedPositions().isEmpty());

        // deselect leaves select mode
        menu(main, R.id.menu_deselect);
        assertFalse(explorer(main).isSelectMode());
        // With select mode ended, the default menu bar is shown again instead of the selection
        // menu.
        assertEquals(View.VISIBLE, root.findViewById(R.id.menudefault).getVisibility());

        // with vibration turned off in the settings a long press is silent
        ShadowVibrator.reset();
        prefs().edit().putBoolean(main.getString(R.string.key_select_mode_use_vibrator), false).commit();
        returnFromSettings(main);
        longPress(main, "b.txt");
        assertTrue(explorer(main).isSelectMode());
        assertEquals(0, vibrator.getMilliseconds());
    }

    /**
     * Reads the file-name field of the dialog fragment found by tag; the new-folder and rename
     * dialogs both use it.
     */
    private static String field(MainActivity main, String tag) {
        return ((TextView) dialog(main, tag).getDialog().findViewById(R.id.dialog_view_filename)).getText().toString();
    }

    @Test
    public void newFolder() throws Exception {
        new File(home, "sub").mkdir();
        MainActivity main = Start.start(Start.launcherIntent()).get();

        // the dialog suggests a name no item has
        menu(main, R.id.menu_newfolder);
        // The suggested name must be non-empty and must not exist yet in home.
        String suggested = field(main, "newfolder_dialog");
        assertFalse(suggested.isEmpty());
        assertFalse(new File(home, suggested).exists());

        // a name that exists gives the error, and OK returns to the name to fix it
        type(main, "newfolder_dialog", "sub");
        // A name that already exists ("sub") leads to the error dialog. Its OK leaves the
        // new-folder dialog open, so the next type goes into the same dialog without opening the
        // menu again.
        press(main, "newfolder_dialog", R.id.btnPositive);
        assertNotNull(dialog(main, "error_dialog_after_edit_dialog"));
        press(main, "error_dialog_after_edit_dialog", R.id.btnPositive);
        assertTrue(dialog(main, "newfolder_dialog").isAdded());

        // forbidden characters are stripped with a toast
        type(main, "newfolder_dialog", "my:new*dir");
        // The ':' and '*' are removed from the field itself, so it reads "mynewdir" before OK is
        // pressed.
        assertEquals("mynewdir", field(main, "newfolder_dialog"));
        assertEquals(main.getString(R.string.filename_invalid_char), ShadowToast.getTextOfLatestToast());
        press(main, "newfolder_dialog", R.id.btnPositive);
        // The folder is created on disk and also shows in the list.
        assertTrue(new File(home, "mynewdir").isDirectory());
        assertTrue(rows(main).contains("mynewdir"));
    }

    @Test
    public void rename() throws Exception {
        new File(home, "sub").mkdir();
        new File(home, "a.txt").createNewFile();
        new File(home, "b.txt").createNewFile();
        MainActivity main = Start.start(Start.launcherIntent()).get();

        // The long press selects a.txt alone, so Rename acts on it and opens with its current
        // name.
        longPress(main, "a.txt");
        menu(main, R.id.menu_rename);
        assertEquals("a.txt", field(main, "rename_dialog"));

        // a name that exists gives the error
        type(main, "rename_dialog", "b.txt");
        // The clash with b.txt ends in the error dialog; its OK leads back to the rename dialog,
        // where the next type continues.
        press(main, "rename_dialog", R.id.btnPositive);
        press(main, "error_dialog_after_edit_dialog", R.id.btnPositive);

        // a changed extension asks first; No keeps the file
        type(main, "rename_dialog", "a.md");
        press(main, "rename_dialog", R.id.btnPositive);
        press(main, "notify_change_ext_dialog", R.id.btnNegative);
        // After No the file keeps its old name. The next step selects the file and opens Rename
        // again.
        assertTrue(new File(home, "a.txt").exists());

        // Yes renames it, and the list shows the new name
        longPress(main, "a.txt");
        menu(main, R.id.menu_rename);
        type(main, "rename_dialog", "a.md");
        press(main, "rename_dialog", R.id.btnPositive);
        press(main, "notify_change_ext_dialog", R.id.btnPositive);
        // After Yes the file exists only under its new name, and the list shows it.
        assertTrue(new File(home, "a.md").exists());
        assertFalse(new File(home, "a.txt").exists());
        assertTrue(rows(main).contains("a.md"));

        // a folder keeps no extension check
        longPress(main, "sub");
        menu(main, R.id.menu_rename);
        type(main, "rename_dialog", "sub.old");
        // Renaming the folder to "sub.old" needs no extension answer: OK alone renames it.
        press(main, "rename_dialog", R.id.btnPositive);
        assertTrue(new File(home, "sub.old").isDirectory());
        assertTrue(rows(main).contains("sub.old"));
    }

    @Test
    public void delete() throws Exception {
        File sub = new File(home, "sub");
        sub.mkdir();
        new File(sub, "inner.txt").createNewFile();
        new File(home, "a.txt").createNewFile();
        new File(home, "keep.txt").createNewFile();
        MainActivity main = Start.start(Start.launcherIntent()).get();

        // The long press enters select mode with a.txt selected. The tap on sub then adds the
        // folder to the selection instead of entering it, so two items are deleted.
        longPress(main, "a.txt");
        tap(main, "sub");
        menu(main, R.id.menu_delete);
        // No keeps them
        press(main, "base_dialog", R.id.btnNegative);
        assertTrue(sub.exists());
        menu(main, R.id.menu_delete);
        // Yes shows progress and deletes the folder recursively, inner.txt included, as well as
        // a.txt.
        press(main, "base_dialog", R.id.btnPositive);
        assertTrue(progressShown());
        assertFalse(sub.exists());
        assertFalse(new File(home, "a.txt").exists());
        // Only keep.txt remains, and select mode has ended.
        assertEquals(Arrays.asList("..", "keep.txt"), rows(main));
        assertFalse(explorer(main).isSelectMode());
    }

    /**
     * Writes the text as UTF-8 bytes, creating or overwriting the file. read compares these
     * contents after the pastes.
     */
    private static void write(File file, String text) throws Exception {
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void copyMoveAndPaste() throws Exception {
        // src holds a, b and c; dst already holds a and b with "old", so the first paste meets two
        // clashes.
        File src = new File(home, "src");
        File dst = new File(home, "dst");
        src.mkdir();
        dst.mkdir();
        write(new File(src, "a.txt"), "A");
        write(new File(src, "b.txt"), "B");
        write(new File(src, "c.txt"), "C");
        write(new File(dst, "a.txt"), "old");
        write(new File(dst, "b.txt"), "old");
        MainActivity main = Start.start(Start.launcherIntent()).get();
        View root = explorer(main).getView();

        // Copy puts the selection on the clipboard and the paste bar shows
        tap(main, "src");
        // The long press enters select mode, and select all then picks all three files in src.
        longPress(main, "a.txt");
        menu(main, R.id.menu_select_all);
        menu(main, R.id.menu_copy);
        assertEquals(View.VISIBLE, root.findViewById(R.id.menuPaste).getVisibility());
        tap(main, "..");
        tap(main, "dst");
        // Pasting in dst asks about each clash in turn through check_dialog.
        menu(main, R.id.menu_paste);
        // a.txt exists: overwrite; b.txt exists: skip; the first of several clashes offers "apply to all"
        assertEquals(View.VISIBLE, applyAll(main).getVisibility());
        press(main, "check_dialog", R.id.btnPositive);
        press(main, "check_dialog", R.id.btnNegative);
        // a.txt is overwritten and b.txt keeps "old". c.txt has no clash and is copied without a
        // question. The source a.txt remains, since this was a copy.
        assertEquals("A", read(new File(dst, "a.txt")));
        assertEquals("old", read(new File(dst, "b.txt")));
        assertEquals("C", read(new File(dst, "c.txt")));
        assertEquals("A", read(new File(src, "a.txt")));
        assertTrue(progressShown());
        // dst now holds the three files.
        assertEquals(Arrays.asList("..", "a.txt", "b.txt", "c.txt"), rows(main));

        // Move with "keep both" renames the moved file and takes it from its folder
        tap(main, "..");
        tap(main, "src");
        longPress(main, "a.txt");
        // Cut takes only a.txt. Pasting it in dst clashes only with dst/a.txt.
        menu(main, R.id.menu_cut);
        tap(main, "..");
        tap(main, "dst");
        menu(main, R.id.menu_paste);
        // one clashing file: no "apply to all"
        assertEquals(View.GONE, applyAll(main).getVisibility());
        press(main, "check_dialog", R.id.btnNeutral);
        // The source file is gone because this was a move. Five rows means "..", a.txt, b.txt,
        // c.txt and the renamed moved file, whose name is not checked.
        assertFalse(new File(src, "a.txt").exists());
        List<String> moved = rows(main);
        assertEquals(moved.toString(), 5, moved.size());

        // apply to all: one answer for every clash
        tap(main, "..");
        tap(main, "src");
        // src now holds only b.txt and c.txt, since a.txt was moved. Both clash in dst, so the box
        // is offered.
        longPress(main, "b.txt");
        menu(main, R.id.menu_select_all);
        menu(main, R.id.menu_copy);
        tap(main, "..");
        tap(main, "dst");
        menu(main, R.id.menu_paste);
        assertEquals(View.VISIBLE, applyAll(main).getVisibility());
        // With the box checked, a single Yes answers both clashes: no question is left, and b.txt
        // now holds "B".
        touch(applyAll(main));
        press(main, "check_dialog", R.id.btnPositive);
        assertEquals(null, dialog(main, "check_dialog"));
        assertEquals("B", read(new File(dst, "b.txt")));

        // a folder cannot be copied into itself
        tap(main, "..");
        // src is selected in home and copied, then the test enters src itself and pastes there,
        // which is refused with a toast.
        longPress(main, "src");
        menu(main, R.id.menu_copy);
        tap(main, "src");
        menu(main, R.id.menu_paste);
        assertEquals(main.getString(R.string.error_copy_child_dest), ShadowToast.getTextOfLatestToast());

        // nor moved to the folder it is in
        menu(main, R.id.menu_cancel);
        tap(main, "..");
        longPress(main, "src");
        menu(main, R.id.menu_cut);
        menu(main, R.id.menu_paste);
        assertEquals(main.getString(R.string.error_move_same_dest), ShadowToast.getTextOfLatestToast());
        // The refused move leaves the folder where it was.
        assertTrue(src.isDirectory());
    }

    /** The "apply to all" box of the name-clash question. */
    private static CheckBox applyAll(MainActivity main) {
        return dialog(main, "check_dialog").getDialog().findViewById(R.id.dialog_view_checkOption);
    }

    /** Long-presses the selected row to pick it up and drops it on the named row. */
    private static void dragOnto(MainActivity main, String item, String target) throws InterruptedException {
        // The long press starts select mode on the item, which the drag then carries.
        longPress(main, item);
        AbsListView list = list(main);
        // A list view holds children only for visible rows, so the child index is the adapter
        // position minus the first visible position.
        View row = list.getChildAt(rows(main).indexOf(target) - list.getFirstVisiblePosition());
        // The drop point is the vertical centre of the target row at a fixed x of 20.
        float y = row.getTop() + row.getHeight() / 2f;
        // The five drag actions come in the order a drag delivers them (started, entered,
        // location, drop, ended), all at the same point.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(20).setY(y).build());
        }
        Start.settle();
    }

    @Test
    public void dragAndDrop() throws Exception {
        File box = new File(home, "box");
        box.mkdir();
        new File(home, "a.txt").createNewFile();
        new File(home, "b.txt").createNewFile();
        MainActivity main = Start.start(Start.launcherIntent()).get();

        // the setting says move
        prefs().edit().putString(main.getString(R.string.key_drag_drop_type), "1").commit();
        longPress(main, "a.txt");
        dragOnto(main, "a.txt", "box");
        // With the move setting, a.txt ends up in box and no longer exists in home.
        assertTrue(new File(box, "a.txt").exists());
        assertFalse(new File(home, "a.txt").exists());

        // the setting says ask: the answer Copy copies
        prefs().edit().putString(main.getString(R.string.key_drag_drop_type), "2").commit();
        longPress(main, "b.txt");
        dragOnto(main, "b.txt", "box");
        // With the ask setting a question appears; its positive answer copies, so b.txt exists in
        // both box and home.
        press(main, "check_dialog", R.id.btnPositive);
        assertTrue(new File(box, "b.txt").exists());
        assertTrue(new File(home, "b.txt").exists());
    }

    /** The text of the properties dialog's view, once the size count has shown the expected text. */
    private static String propertyText(MainActivity main, int id, String expected) throws InterruptedException {
        // Polls up to 200 looper runs until the text equals the expected one. It returns whatever
        // is shown at the end, so a count that never matches fails in the caller's assertEquals
        // with the last text.
        TextView view = dialog(main, "property_dialog").getDialog().findViewById(id);
        for (int i = 0; i < 200 && !expected.equals(view.getText().toString()); i++) {
            Start.runLooper();
        }
        return view.getText().toString();
    }

    @Test
    public void properties() throws Exception {
        File album = new File(home, "album");
        // a.jpg (1000) lies in album and b.jpg (2000) one level deeper, so the expected 3000
        // proves that nested files are counted. c.txt (500) brings the total for everything to
        // 3500.
        new File(album, "2019").mkdirs();
        makeFile(new File(album, "a.jpg"), 1000);
        makeFile(new File(album, "2019/b.jpg"), 2000);
        makeFile(new File(home, "c.txt"), 500);
        MainActivity main = Start.start(Start.launcherIntent()).get();

        // one folder: its size is counted, and its path can be copied
        longPress(main, "album");
        menu(main, R.id.menu_property);
        // The template is filled with the formatted size and the byte count with grouping
        // separators ("3,000").
        String size = main.getString(R.string.dialog_property_size_templete, FormatUtil.formatFileSize(3000), "3,000");
        assertEquals(size, propertyText(main, R.id.file_size, size));
        assertEquals("album", ((TextView) dialog(main, "property_dialog").getDialog().findViewById(R.id.file_name)).getText().toString());
        // Copy path puts home, the folder that contains album, on the clipboard rather than
        // album's own path, as the assertion shows.
        press(main, "property_dialog", R.id.file_copy_path);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(home.getAbsolutePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        press(main, "property_dialog", R.id.btnNegative);

        // several items: the sizes add up
        menu(main, R.id.menu_select_all);
        // album stays selected after the dialog closes; select all adds c.txt, so the sizes add to
        // 1000 + 2000 + 500 = 3500, and the name shows the multi-item text.
        menu(main, R.id.menu_property);
        size = main.getString(R.string.dialog_property_size_templete, FormatUtil.formatFileSize(3500), "3,500");
        assertEquals(size, propertyText(main, R.id.file_size, size));
        assertEquals(main.getString(R.string.dialog_property_multi_name), ((TextView) dialog(main, "property_dialog").getDialog().findViewById(R.id.file_name)).getText().toString());
    }

    /** The intent inside the chooser the activity started last. */
    private static Intent chosen(MainActivity main) {
        // Reading the next started activity consumes it from the shadow's record, so each call
        // returns the next start. The app's intent travels inside the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAndOpenWith() throws Exception {
        new File(home, "a.txt").createNewFile();
        new File(home, "b.txt").createNewFile();
        new File(home, "doc.pdf").createNewFile();
        MainActivity main = Start.start(Start.launcherIntent()).get();

        // share one file, then two
        longPress(main, "a.txt");
        menu(main, R.id.menu_export);
        // One shared file gives ACTION_SEND with type text/plain and the file's Uri as the stream.
        Intent send = chosen(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(Uri.fromFile(new File(home, "a.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // In select mode the tap adds b.txt, so two items give ACTION_SEND_MULTIPLE with two
        // stream Uris.
        tap(main, "b.txt");
        menu(main, R.id.menu_export);
        send = chosen(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(main, R.id.menu_deselect);

        // a tap on a file offers the apps that view its type
        Uri pdf = Uri.parse("file://" + new File(home, "doc.pdf").getAbsolutePath());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "Viewer";
        // Registers one activity for a VIEW intent with this data and type, so the package manager
        // finds a viewer for the PDF.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(pdf, "application/pdf"), viewer);
        tap(main, "doc.pdf");
        Intent view = chosen(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdf, view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void search() throws Exception {
        // notes.txt and a Note2.txt two levels deeper both match "note", which shows that the
        // search is recursive and ignores case. keep.txt beside Note2.txt is what the rename clash
        // needs; other.txt does not match.
        new File(home, "sub/deeper").mkdirs();
        new File(home, "notes.txt").createNewFile();
        new File(home, "sub/deeper/Note2.txt").createNewFile();
        new File(home, "other.txt").createNewFile();
        new File(home, "sub/deeper/keep.txt").createNewFile();
        MainActivity main = Start.start(Start.launcherIntent()).get();
        ViewGroup search = main.getActionBar().getCustomView().findViewById(R.id.actionBarSearch);

        // the search button opens the field; typing searches the folder tree after the delay
        search.getChildAt(0).performClick();
        ((TextView) search.getChildAt(1)).setText("note");
        // Before the delay has passed the list still shows home's 4 rows: "..", sub, notes.txt and
        // other.txt.
        Start.settle();
        assertEquals(4, rows(main).size());
        // Advancing the main looper by 2 seconds lets the delayed search run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Start.settle();
        List<String> found = rows(main);
        assertEquals(found.toString(), 2, found.size());
        assertTrue(found.contains("notes.txt") && found.contains("Note2.txt"));
        assertEquals("2 results found", status(main));

        // renaming a result checks the name in the result's own folder
        longPress(main, "Note2.txt");
        menu(main, R.id.menu_rename);
        // home has no keep.txt, but sub/deeper does, so the error shows that the name is checked
        // in the result's own folder.
        type(main, "rename_dialog", "keep.txt");
        press(main, "rename_dialog", R.id.btnPositive);
        assertNotNull(dialog(main, "error_dialog_after_edit_dialog"));
        press(main, "error_dialog_after_edit_dialog", R.id.btnPositive);
        // Negative closes the rename, and Note2.txt stays unchanged.
        press(main, "rename_dialog", R.id.btnNegative);
        assertTrue(new File(home, "sub/deeper/Note2.txt").exists());

        // nothing found shows the empty message
        ((TextView) search.getChildAt(1)).setText("zzz");
        // A new query runs after the same delay and finds nothing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Start.settle();
        assertTrue(shownTexts(main).toString(), shownTexts(main).contains("No results for zzz."));

        // closing the search returns to the folder
        main.onBackPressed();
        Start.settle();
        // Back restores home's own listing in place of the results.
        assertEquals(Arrays.asList("..", "sub", "notes.txt", "other.txt"), rows(main));
    }

    /**
     * Drains the shadow's queue of started services and returns true at the first intent whose
     * component class matches. Intents already read are gone for later calls, and an empty queue
     * gives false.
     */
    private static boolean startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void permissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With storage denied, the launch reaches the explanation dialog instead of the listing.
        shadowOf(app).denyPermissions(storage);
        // A plain folder under home that setSdCard later marks as the SD card.
        File card = new File(home, "1234-ABCD");
        card.mkdir();
        MainActivity main = Start.start(Start.launcherIntent()).get();

        // first use: the reason is shown, then the system is asked for the storage permission
        press(main, "storagePermissionDescription", R.id.btnPositive);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(storage), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(storage);
        // The result is delivered by hand with both permissions granted; after settling, home's
        // listing shows the card folder.
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Start.settle();
        assertEquals(Arrays.asList("..", "1234-ABCD"), rows(main));

        // writing on the SD card needs a granted document tree: the error offers it, the guide
        // window shows, the tree is picked and its grant kept
        setSdCard(card);
        tap(main, "1234-ABCD");
        menu(main, R.id.menu_newfolder);
        // On the SD card, New folder opens no name dialog and shows an error dialog (base_dialog)
        // in its place.
        assertEquals(null, dialog(main, "newfolder_dialog"));
        press(main, "base_dialog", R.id.btnPositive);
        // Its positive answer starts the FloatingWindow service and then asks for a document tree.
        assertTrue(startedService(FloatingWindow.class));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
        // The tree Uri is returned as the picked result; the app then keeps the grant, shows the
        // success toast, and the persisted permission list holds this Uri first.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        Start.settle();
        assertEquals(main.getString(R.string.toast_permission_success), ShadowToast.getTextOfLatestToast());
        assertEquals(tree, main.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // with the grant kept, New folder goes on to the name
        menu(main, R.id.menu_newfolder);
        // With the grant persisted, New folder opens the name dialog.
        assertNotNull(dialog(main, "newfolder_dialog"));
    }

    /**
     * Reads the date text of the named row; the child index is the adapter position minus the
     * first visible position.
     */
    private static String dateOf(MainActivity main, String name) {
        AbsListView list = list(main);
        View row = list.getChildAt(rows(main).indexOf(name) - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.tvListDate)).getText().toString();
    }

    @Test
    public void mountUnmountAndLocaleRefresh() throws Exception {
        File note = new File(home, "note.txt");
        note.createNewFile();
        note.setLastModified(1585137600000L); // 2020-03-25 12:00 UTC
        MainActivity main = Start.start(Start.launcherIntent()).get();
        Application app = RuntimeEnvironment.getApplication();

        // a volume mounted in the shown folder appears
        File volume = new File(home, "usb1");
        new File(volume, "inner").mkdirs();
        // The volume is created inside the folder that is shown, and the mount broadcast carries
        // its file Uri. The refreshed list puts usb1 after ".." and before note.txt, folders
        // first.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
        Start.settle();
        assertEquals(Arrays.asList("..", "usb1", "note.txt"), rows(main));

        // when the volume shown goes away the explorer walks up to a folder that exists
        tap(main, "usb1");
        tap(main, "inner");
        // The inner folder and the volume are deleted before the unmount broadcast, so the shown
        // path no longer exists. Neither inner nor usb1 exists, so home is the first existing
        // folder on the way up.
        new File(volume, "inner").delete();
        volume.delete();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(volume)));
        Start.settle();
        assertEquals(home.getAbsolutePath(), explorer(main).filePresenter.getCurrentPath());
        assertEquals(Arrays.asList("..", "note.txt"), rows(main));

        // a locale change shows dates in the new order
        assertTrue(dateOf(main, "note.txt"), dateOf(main, "note.txt").startsWith("03-25-2020"));
        Locale before = Locale.getDefault();
        // The try/finally restores the default locale even if a check fails, so later tests keep
        // it. getDatePattern is called again once the locale is restored.
        try {
            Locale.setDefault(Locale.GERMANY);
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            Start.settle();
            // After the locale change broadcast the same date is shown day first.
            assertTrue(dateOf(main, "note.txt"), dateOf(main, "note.txt").startsWith("25-03-2020"));
        } finally {
            Locale.setDefault(before);
            FormatUtil.getDatePattern();
        }
    }

    @Test
    public void progressNotificationAndCancel() throws Exception {
        // src holds a and b, and only dst/a.txt clashes, so the copy stops at one question while
        // the rest waits.
        File src = new File(home, "src");
        File dst = new File(home, "dst");
        src.mkdir();
        dst.mkdir();
        write(new File(src, "a.txt"), "A");
        write(new File(src, "b.txt"), "B");
        write(new File(dst, "a.txt"), "old");
        MainActivity main = Start.start(Start.launcherIntent()).get();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        tap(main, "src");
        longPress(main, "a.txt");
        menu(main, R.id.menu_select_all);
        menu(main, R.id.menu_copy);
        tap(main, "..");
        tap(main, "dst");
        menu(main, R.id.menu_paste);
        // the copy waits on the a.txt clash; its notification shows the progress
        Notification shown = shadowOf(notifications).getNotification(1004);
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Cancel on the progress dialog stops the task: after the clash nothing more is copied
        press(main, "progress_dialog", R.id.btnNegative);
        press(main, "check_dialog", R.id.btnNegative);
        // Nothing after the clash is copied: b.txt is absent and a.txt still holds "old".
        assertFalse(new File(dst, "b.txt").exists());
        assertEquals("old", read(new File(dst, "a.txt")));
        // The cancel removes the notification and the progress dialog and ends with the cancel
        // toast.
        assertEquals(null, shadowOf(notifications).getNotification(1004));
        assertEquals(null, dialog(main, "progress_dialog"));
        assertEquals(main.getString(R.string.toast_cancel_copy), ShadowToast.getTextOfLatestToast());
    }
}
