package com.pelbetor.unziptoolextrator;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvira.example.data.FileItem;
import com.dorvira.example.menubar.MenuItem2;
import com.dorvira.example.menubar.MenuWidget;
import com.dorvira.example.view.StaticListView;
import com.pelbetor.unziptoolextrator.actions.AlzipExplorerFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    /** Clicks a top-level item of the visible menu bar, or a sub-item through its parent's popup. */
    public static void menu(MainActivity main, int itemId) throws InterruptedException {
        View root = explorer(main).getView();
        for (int barId : new int[] {R.id.menudefault, R.id.menuSelected, R.id.menuPaste}) {
            MenuWidget bar = root.findViewById(barId);
            if (bar.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int i = 0; i < bar.getItemCount(); i++) {
                if (bar.getItem(i).getId() == itemId) {
                    bar.performItemClick(itemId);
                    Start.settle();
                    return;
                }
                List subs = bar.getItem(i).getSubItems();
                for (int s = 0; subs != null && s < subs.size(); s++) {
                    MenuItem2 sub = (MenuItem2) subs.get(s);
                    if (sub.getId() == itemId) {
                        // the parent's popup may be open already (a long press opens the file one)
                        if (!showsItem(latestPopup(), s, sub)) {
                            bar.performItemClick(bar.getItem(i).getId());
                            Start.settle();
                        }
                        StaticListView items = latestPopup().getContentView().findViewById(R.id.popup_list);
                        items.getChildAt(s).performClick();
                        Start.settle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + itemId);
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
    public static DialogFragment dialog(MainActivity main, String tag) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks a button (btnPositive, btnNegative, btnNeutral) of the dialog shown under the tag. */
    public static void press(MainActivity main, String tag, int buttonId) throws InterruptedException {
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

}
