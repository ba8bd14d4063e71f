/*
 * Robolectric tests that drive the main screen's two side drawers and the action-bar star against
 * a temporary home folder holding an empty docs/inner tree and a notes.txt file. Before each test,
 * a fresh program is launched from the launcher intent, with storage permissions granted and
 * Screen pointed at that home. Each test acts through clicks, taps and dialog presses, and calls
 * Start.settle after each one before reading state. Results are checked through the current path,
 * toasts, the star's drawable resource, the laid-out list rows and the rows read back from
 * FavoraiteDao.
 */
package com.pelbetor.unziptoolextrator.actions;

import static com.pelbetor.unziptoolextrator.Screen.dialog;
import static com.pelbetor.unziptoolextrator.Screen.latestPopup;
import static com.pelbetor.unziptoolextrator.Screen.press;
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
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvira.example.data.FileItem;
import com.dorvira.example.menubar.MenuWidget;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.view.StaticListView;
import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.Screen;
import com.pelbetor.unziptoolextrator.SelectItemActivity;
import com.pelbetor.unziptoolextrator.Start;
import com.pelbetor.unziptoolextrator.data.FavoraiteDao;
import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;
import com.pelbetor.unziptoolextrator.setting.FragmentPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's drawers: shortcuts, folder tree and favourites on the left, recent paths on the right; and the star. */
@RunWith(RobolectricTestRunner.class)
public class DrawersTest {
    /**
     * A new folder is made for each test and removed afterwards, so every test starts from the
     * same files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root the program is pointed at; every path in an assertion is built from it through path().
     */
    private File home;
    private MainActivity main;
    /**
     * Fragment in the left drawer frame; tests read its treeView, shortcutButton, shortcutAdapter
     * and favoriteButton fields directly.
     */
    private SlideMenuFragment left;

    @Before
    public void startTheProgram() throws Exception {
        // The files exist before launch, so the first listing of home already shows docs and
        // notes.txt.
        home = tmp.newFolder("home");
        new File(home, "docs/inner").mkdirs();
        new File(home, "notes.txt").createNewFile();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and home are both set up before Start.start launches the activity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screen.setHome(home);
        main = Start.start(Start.launcherIntent()).get();
        left = (SlideMenuFragment) main.getFragmentManager().findFragmentById(R.id.left_frame);
    }

    private String path(String relative) {
        // Builds the absolute string that getCurrentPath is compared with, for example home's
        // path, then a separator, then docs/inner for path("docs/inner").
        return new File(home, relative).getPath();
    }

    /** The folder tree's row for the path, or null. */
    private View treeRow(String path) {
        // Only rows currently laid out as children are scanned, so a row outside the visible area
        // gives null just like a path that is not in the tree.
        for (int i = 0; i < left.treeView.getChildCount(); i++) {
            Object tag = left.treeView.getChildAt(i).getTag();
            if (tag instanceof FileItem && ((FileItem) tag).getPath().equals(path)) {
                return left.treeView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the shortcut popup and clicks the row at the position that shortcutAdapter.indexOfId
     * gives for the id; each click is settled so the popup exists and the navigation has finished.
     */
    private void pickShortcut(int id) throws InterruptedException {
        left.shortcutButton.performClick();
        Start.settle();
        StaticListView items = latestPopup().getContentView().findViewById(R.id.popup_list);
        items.getChildAt(left.shortcutAdapter.indexOfId(id)).performClick();
        Start.settle();
    }

    @Test
    public void folderTreeAndShortcuts() throws Exception {
        // Opens the left drawer without animation, then settles so the tree rows are laid out
        // before treeRow searches them.
        main.getSlidingMenu().showMenu(false);
        Start.settle();
        View docs = treeRow(path("docs"));
        assertNotNull(docs);
        left.treeView.performItemClick(docs, left.treeView.getPositionForView(docs), 0);
        Start.settle();
        assertEquals(path("docs"), main.getCurrentPath());
        assertTrue(shownTexts(main).contains("inner"));
        // the tree follows the folder shown
        assertNotNull(treeRow(path("docs/inner")));

        // Shortcut id 2 is expected to show the internal storage path and put its label on the
        // shortcut button; the tree then holds that path and no longer the home's docs row.
        pickShortcut(2);
        String internal = FileUtil.getInternalStoragePath();
        assertEquals(internal, main.getCurrentPath());
        assertEquals(main.getString(R.string.explorer_pathshortcut_internal), ((TextView) left.getView().findViewById(R.id.shortcut_button_text)).getText().toString());
        assertNotNull(treeRow(internal));
        assertNull(treeRow(path("docs")));

        // Shortcut id 0 is expected to return to home and bring the home's folders back into the
        // tree.
        pickShortcut(0);
        assertEquals(home.getPath(), main.getCurrentPath());
        assertNotNull(treeRow(path("docs")));
    }

    /**
     * Reads the resource id the star's drawable was inflated from, so it can be compared with
     * R.drawable ids.
     */
    private static int starIcon(MainActivity main) {
        ImageButton star = main.findViewById(R.id.actionBarStar);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens a DAO, formats each stored favourite as name=path in the order getAll returns, then
     * releases it; later index checks depend on that order.
     */
    private List<String> storedFavourites() {
        List<String> rows = new ArrayList<>();
        FavoraiteDao dao = new FavoraiteDao(main).open();
        for (FavoraiteInfo info : dao.getAll()) {
            rows.add(info.getDisplayName() + "=" + info.getPath());
        }
        dao.release();
        return rows;
    }

    @Test
    public void starAddsAndRemovesTheFolderShown() throws Exception {
        File otherDocs = new File(home, "old/docs");
        otherDocs.mkdirs();
        Screen.tap(main, "docs");
        assertEquals(R.drawable.action_favorite_off, starIcon(main));
        main.findViewById(R.id.actionBarStar).performClick();
        Start.settle();
        // The add toast names the favourite by its display name.
        assertEquals(main.getString(R.string.toast_favoraite_add_success_templete, "docs"), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.action_favorite_on, starIcon(main));
        assertTrue(storedFavourites().contains("docs=" + path("docs")));

        // the star follows the folder; a second folder of the same name gets a numbered name
        Screen.tap(main, "..");
        assertEquals(R.drawable.action_favorite_off, starIcon(main));
        Screen.tap(main, "old");
        Screen.tap(main, "docs");
        main.findViewById(R.id.actionBarStar).performClick();
        Start.settle();
        assertTrue(storedFavourites().contains("docs (2)=" + otherDocs.getPath()));

        // A second press on a starred folder removes it; this toast carries the full path, while
        // deleting from the popup menu names the favourite instead.
        main.findViewById(R.id.actionBarStar).performClick();
        Start.settle();
        assertEquals(main.getString(R.string.toast_favoraite_remove_success_templete, otherDocs.getPath()), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.action_favorite_off, starIcon(main));
        assertFalse(storedFavourites().contains("docs (2)=" + otherDocs.getPath()));
    }

    /**
     * Opens the left drawer, presses the favourites button and returns the list from the newest
     * popup.
     */
    private ListView openFavourites() throws InterruptedException {
        main.getSlidingMenu().showMenu(false);
        left.favoriteButton.performClick();
        Start.settle();
        return latestPopup().getContentView().findViewById(android.R.id.list);
    }

    /**
     * Matches the row text exactly and returns the child index, which callers also use as the
     * adapter position; this holds only while the list is not scrolled.
     */
    private static int favouriteRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvText)).getText().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no favourite " + name);
    }

    /** Long-presses the favourite and picks the row of its menu (edit, delete, reorder, properties). */
    private void favouriteMenu(ListView list, String name, int menuRow) throws InterruptedException {
        int i = favouriteRow(list, name);
        // Calls the long-click listener directly, passing the child index as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
        Start.settle();
        ListView menu = dialog(main, "list_dialog").getDialog().findViewById(R.id.list);
        menu.performItemClick(menu.getChildAt(menuRow), menuRow, menuRow);
        Start.settle();
    }

    /**
     * Drags the row by its handle one row down. The drop animation reposts itself at the same
     * clock time, so the looper is stepped task by task while the clock moves on.
     */
    private static void dragOneRowDown(ListView list, int row) {
        View handle = list.getChildAt(row).findViewById(R.id.drag_handle);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        int height = list.getChildAt(row).getHeight();
        long down = SystemClock.uptimeMillis();
        // Step 0 is the press, step 12 the release, and steps 1 to 11 are moves spaced 20 ms apart
        // in event time.
        for (int step = 0; step <= 12; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The vertical offset grows by a tenth of the row height per step and stops at step
            // 10; with a 100-pixel row, step 3 is 30 pixels down and steps 10 to 12 sit a full row
            // down.
            MotionEvent event = MotionEvent.obtain(down, down + step * 20, action, x, y + Math.min(step, 10) * height / 10f, 0);
            event.offsetLocation(-origin[0], -origin[1]);
            list.dispatchTouchEvent(event);
            // Each event is followed by ten single tasks, each with 20 ms added to the clock, so
            // every step moves the clock on by 200 ms.
            for (int task = 0; task < 10; task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            }
        }
    }

    @Test
    public void favouritesPopupAndItsMenu() throws Exception {
        // Stars docs and goes back up, so home is shown and docs is among the favourites.
        Screen.tap(main, "docs");
        main.findViewById(R.id.actionBarStar).performClick();
        Screen.tap(main, "..");

        // open: the explorer shows the favourite's folder and the drawer closes
        ListView list = openFavourites();
        int docs = favouriteRow(list, "docs");
        list.performItemClick(list.getChildAt(docs), docs, docs);
        Start.settle();
        assertEquals(path("docs"), main.getCurrentPath());
        // Opening a favourite also closes the drawer.
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // edit: a name in use is refused; the path comes from the folder picker
        list = openFavourites();
        // Menu row 0 is edit.
        favouriteMenu(list, "docs", 0);
        EditText name = dialog(main, "edit_favoraite_dialog").getDialog().findViewById(R.id.dialog_view_filename);
        name.setText("Music");
        // Music is already a stored name, so saving brings up the error dialog, which is then
        // closed.
        press(main, "edit_favoraite_dialog", R.id.btnPositive);
        assertNotNull(dialog(main, "error_dialog"));
        press(main, "error_dialog", R.id.btnPositive);
        dialog(main, "edit_favoraite_dialog").getDialog().findViewById(R.id.set_path).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectItemActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The folder picker is started for a result with include_achive set; the test hands back
        // docs/inner under the selectedpath extra.
        assertTrue(pick.intent.getBooleanExtra("include_achive", false));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selectedpath", path("docs/inner")));
        Start.settle();
        name.setText("Inner");
        press(main, "edit_favoraite_dialog", R.id.btnPositive);
        assertNull(dialog(main, "edit_favoraite_dialog"));
        // The edited favourite is expected as the fourth of four stored rows; the other three are
        // not added by this test, and Music is among their names.
        assertEquals("Inner=" + path("docs/inner"), storedFavourites().get(3));

        // reorder: the second row dragged one down changes place with the third
        List<String> before = storedFavourites();
        favouriteMenu(list, "Inner", 2);
        // Drags list row 1, which here matches stored row 1 because the list shows the stored
        // order.
        dragOneRowDown(list, 1);
        Start.settle();
        assertEquals(before.get(2), storedFavourites().get(1));
        assertEquals(before.get(1), storedFavourites().get(2));

        // properties, then delete after the question (a tap outside closes the popup first)
        latestPopup().dismiss();
        list = openFavourites();
        favouriteMenu(list, "Inner", 3);
        TextView shownName = dialog(main, "property_dialog").getDialog().findViewById(R.id.file_name);
        // The property dialog shows the folder's own name, inner, not the favourite's display name
        // Inner.
        assertEquals("inner", shownName.getText().toString());
        // Row 1 is delete; the confirmation dialog must be accepted before the favourite is
        // removed.
        favouriteMenu(list, "Inner", 1);
        press(main, "base_dialog", R.id.btnPositive);
        assertEquals(main.getString(R.string.toast_favoraite_remove_success_templete, "Inner"), ShadowToast.getTextOfLatestToast());
        // Three rows remain, and none of them names Inner.
        assertEquals(3, storedFavourites().size());
        assertFalse(storedFavourites().toString().contains("Inner"));
    }

    @Test
    public void recentPathsDrawer() throws Exception {
        // The right drawer's fragment, looked up by its frame id.
        HistoryFragment right = (HistoryFragment) main.getFragmentManager().findFragmentById(R.id.right_frame);
        // Visits docs and inner, then goes back up twice, so home is shown and both folders are in
        // the recent list.
        Screen.tap(main, "docs");
        Screen.tap(main, "inner");
        Screen.tap(main, "..");
        Screen.tap(main, "..");
        main.getSlidingMenu().showSecondaryMenu(false);
        Start.settle();
        ListView recent = right.historyList;
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertTrue(recentRows(recent).contains(path("docs/inner")));

        // a path that is gone is offered for removal
        new File(home, "docs/inner").delete();
        // Tapping a path that is gone asks whether to drop it; confirming removes the row.
        tapRecent(recent, path("docs/inner"));
        press(main, "base_dialog", R.id.btnPositive);
        assertFalse(recentRows(recent).contains(path("docs/inner")));

        // A path that still exists is opened, and the drawer closes.
        tapRecent(recent, path("docs"));
        assertEquals(path("docs"), main.getCurrentPath());
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // Clear asks first
        main.getSlidingMenu().showSecondaryMenu(false);
        // Clearing needs the confirmation; afterwards the list is empty, the empty view shows, and
        // the clear button is disabled.
        right.deleteButton.performClick();
        Start.settle();
        press(main, "base_dialog", R.id.btnPositive);
        assertEquals(0, recent.getCount());
        assertEquals(View.VISIBLE, right.emptyView.getVisibility());
        assertFalse(right.deleteButton.isEnabled());

        // the menu: settings, then exit
        MenuWidget menu = right.getView().findViewById(R.id.menu);
        // Settings starts the preferences activity; exit finishes the main activity.
        menu.performItemClick(R.id.right_menu_setting);
        assertEquals(FragmentPreferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(R.id.right_menu_exit);
        assertTrue(main.isFinishing());
    }

    /**
     * Collects the row text of each laid-out child, in screen order.
     */
    private static List<String> recentRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvText)).getText().toString());
        }
        return rows;
    }

    private static void tapRecent(ListView list, String path) throws InterruptedException {
        // The index in the laid-out rows is used as both child index and adapter position.
        int i = recentRows(list).indexOf(path);
        list.performItemClick(list.getChildAt(i), i, i);
        Start.settle();
    }
}
