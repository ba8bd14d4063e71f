package com.pelbetor.unziptoolextrator;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvira.example.data.FileItem;
import com.dorvira.example.menubar.MenuItem2;
import com.dorvira.example.menubar.MenuWidget;
import com.dorvira.example.view.StaticListView;
import com.dorvira.example.dialog.ProgressDialog;
import com.pelbetor.unziptoolextrator.actions.AlzipExplorerFragment;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Drives the main screen as a user would and reads what it shows. Shared by the UI tests. */
public final class Screen {
    private Screen() {
    }

    /** The app's preferences, as the explorer reads them. */
    public static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
    }

    /** Sets the home path preference (the start folder) to the folder. */
    public static void setHome(File home) {
        Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putString(app.getString(R.string.key_home_path), home.getAbsolutePath()).commit();
    }

    public static AlzipExplorerFragment explorer(MainActivity main) {
        return (AlzipExplorerFragment) main.getFragmentManager().findFragmentByTag("explorer");
    }

    /** The texts the explorer (the main screen's "explorer" fragment) shows. */
    public static List<String> shownTexts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        collect(explorer(main).getView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The list or grid the explorer shows now. */
    public static AbsListView list(MainActivity main) {
        View root = explorer(main).getView();
        AbsListView list = root.findViewById(R.id.dndListView);
        return list.getVisibility() == View.VISIBLE ? list : (AbsListView) root.findViewById(R.id.dndGridView);
    }

    /** The names of the rows shown, in order (".." included). */
    public static List<String> rows(MainActivity main) {
        AbsListView list = list(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The status bar text. */
    public static String status(MainActivity main) {
        return ((TextView) explorer(main).getView().findViewById(R.id.tv_statusbar)).getText().toString();
    }

    private static int position(MainActivity main, String name) {
        int i = rows(main).indexOf(name);
        if (i < 0) {
            throw new AssertionError("no row " + name + " in " + rows(main));
        }
        return i;
    }

    /** The row's view; the list scrolls to it first when it is not on screen. */
    private static View rowView(AbsListView list, int i) throws InterruptedException {
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
            list.setSelection(i);
            Start.settle();
        }
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Taps the row that shows the name, then lets the program settle. */
    public static void tap(MainActivity main, String name) throws InterruptedException {
        AbsListView list = list(main);
        int i = position(main, name);
        list.performItemClick(rowView(list, i), i, i);
        Start.settle();
    }

    /** Long-presses the row that shows the name. */
    public static void longPress(MainActivity main, String name) throws InterruptedException {
        AbsListView list = list(main);
        int i = position(main, name);
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, i), i, i);
        Start.settle();
    }

    /**
     * Taps a top-level item of the visible menu bar, or a sub-item through its parent's popup, as
     * a finger would: a disabled item does not react.
     */
    public static void menu(MainActivity main, int itemId) throws InterruptedException {
        View root = explorer(main).getView();
        for (int barId : new int[] {R.id.menudefault, R.id.menuSelected, R.id.menuPaste}) {
            MenuWidget bar = root.findViewById(barId);
            if (bar.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int i = 0; i < bar.getItemCount(); i++) {
                if (bar.getItem(i).getId() == itemId) {
                    touchItem(bar, i);
                    return;
                }
                List subs = bar.getItem(i).getSubItems();
                for (int s = 0; subs != null && s < subs.size(); s++) {
                    MenuItem2 sub = (MenuItem2) subs.get(s);
                    if (sub.getId() == itemId) {
                        // the parent's popup may be open already (a long press opens the file one)
                        if (!showsItem(latestPopup(), s, sub)) {
                            touchItem(bar, i);
                        }
                        StaticListView items = latestPopup().getContentView().findViewById(R.id.popup_list);
                        touch(items.getChildAt(s));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** Taps the bar's item; the tap first closes a popup that is showing, as a tap outside it does. */
    private static void touchItem(MenuWidget bar, int i) throws InterruptedException {
        PopupWindow shown = latestPopup();
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        touch(bar.findViewWithTag(i));
    }

    /** Taps the view as a finger would (down, then up), then lets the program settle. */
    public static void touch(View view) throws InterruptedException {
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        Start.settle();
    }

    /** The popup window shown last. */
    public static PopupWindow latestPopup() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean showsItem(PopupWindow popup, int index, MenuItem2 item) {
        if (popup == null || !popup.isShowing()) {
            return false;
        }
        View list = popup.getContentView().findViewById(R.id.popup_list);
        if (!(list instanceof StaticListView) || ((StaticListView) list).getChildCount() <= index) {
            return false;
        }
        TextView label = ((StaticListView) list).getChildAt(index).findViewById(R.id.tvPopupText);
        return label != null && item.getLabel().equals(label.getText().toString());
    }

    /** Makes the folder count as the removable SD card, as the storage scan would on a device. */
    public static void setSdCard(File root) throws ReflectiveOperationException {
        java.lang.reflect.Field roots = com.dorvira.example.util.FileUtil.class.getDeclaredField("storageMap");
        roots.setAccessible(true);
        ((java.util.Map) roots.get(null)).put("externalSdCard", root);
    }

    /** The dialog fragment shown under the tag, or null. */
    public static DialogFragment dialog(Activity main, String tag) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks a button (btnPositive, btnNegative, btnNeutral) of the dialog shown under the tag. */
    public static void press(Activity main, String tag, int buttonId) throws InterruptedException {
        DialogFragment dialog = dialog(main, tag);
        // a background task may still be on its way to the dialog: wait for it a while
        for (int i = 0; i < 500 && (dialog == null || dialog.getDialog() == null); i++) {
            Start.runLooper();
            dialog = dialog(main, tag);
        }
        if (dialog == null || dialog.getDialog() == null) {
            throw new AssertionError("no dialog " + tag);
        }
        dialog.getDialog().findViewById(buttonId).performClick();
        Start.settle();
    }

    /** Types the text into the name field of the input dialog shown under the tag. */
    public static void type(MainActivity main, String tag, String text) {
        TextView field = dialog(main, tag).getDialog().findViewById(R.id.dialog_view_filename);
        field.setText(text);
    }

    /** True when a progress dialog of the program was shown at some point. */
    public static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    /** The list row of another screen (the pickers) that shows the name, or null. */
    public static View row(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.dndListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (((TextView) view).getText().toString().equals(name)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Taps the row showing the name in a list of another screen (the pickers). */
    public static void tapRow(Activity picker, String name) throws InterruptedException {
        View row = row(picker, name);
        ListView list = picker.findViewById(R.id.dndListView);
        int i = list.getPositionForView(row);
        list.performItemClick(row, i, i);
        Start.settle();
    }

    /** A file of the size that takes no disk space (the size checks read only the length). */
    public static void makeFile(File file, long size) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A zip holding "text of NAME" per entry NAME, or the file's bytes under its name for an entry
     * that is an absolute path; entries starting with "!" are encrypted with "pw".
     */
    public static File zip(File zip, String... entries) throws Exception {
        try (ZipFile file = new ZipFile(zip, "pw".toCharArray())) {
            for (String entry : entries) {
                boolean locked = entry.startsWith("!");
                String entryName = locked ? entry.substring(1) : entry;
                File source = new File(entryName);
                byte[] data = source.isAbsolute() ? Files.readAllBytes(source.toPath())
                        : ("text of " + entryName).getBytes(StandardCharsets.UTF_8);
                ZipParameters params = new ZipParameters();
                params.setFileNameInZip(source.isAbsolute() ? source.getName() : entryName);
                if (locked) {
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                }
                file.addStream(new ByteArrayInputStream(data), params);
            }
        }
        return zip;
    }

}
