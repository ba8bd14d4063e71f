/*
 * Puts a MenuWidget into an activity, adds a plain item and one with two sub-items, and checks
 * item width and label. A tap on the plain item reaches the listener, and a tap on a sub-item in
 * the popup is reported and closes the popup.
 */
package com.dorvira.example.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvira.example.view.StaticListView;
import com.pelbetor.unziptoolextrator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The menu bar as the explorer builds it: items, a tap, and a sub-item popup. */
@RunWith(RobolectricTestRunner.class)
public class MenuWidgetTest {

    @Test
    public void buildsItemsReportsTapsAndOpensSubItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuWidget menu = new MenuWidget(activity);
        // The bar is 400 pixels wide, which sets the item widths checked below.
        activity.setContentView(menu, new ViewGroup.LayoutParams(400, 80));

        final List<MenuItem2> clicked = new ArrayList<MenuItem2>();
        menu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            public void onMenuItemClick(MenuItem2 item) {
                clicked.add(item);
            }
        });
        MenuItemImpl refresh = new MenuItemImpl(R.id.menu_refresh, "Refresh", R.drawable.ic_menu_refresh, R.drawable.ic_menu_refresh_selected);
        MenuItemImpl file = new MenuItemImpl(R.id.menu_file, "File", R.drawable.ic_menu_file, 0);
        file.addSubItem(R.id.menu_copy, "Copy", R.drawable.ic_menu_sub_copy);
        file.addSubItem(R.id.menu_delete, "Delete", R.drawable.ic_menu_sub_delete);
        // Only two items are added, but the expected width of 100 is 400 / 4 fixed slots, not 400
        // / 2.
        menu.setFixedItemCount(4);
        menu.addItem(refresh);
        menu.addItem(file);
        menu.refreshMenu();
        // Idling the main looper runs pending work such as layout, so the children have widths.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, menu.getItemCount());
        View second = menu.getChildAt(1);
        assertEquals("File", ((TextView) second.findViewById(R.id.mb__item_label)).getText().toString());
        // Each item takes its share of the bar.
        assertEquals(100, second.getWidth());

        // refresh has no sub-items, so its tap goes straight to the listener.
        menu.getChildAt(0).performClick();
        assertEquals(1, clicked.size());
        assertSame(refresh, clicked.get(0));

        // file has sub-items, so its tap opens a popup and adds nothing to clicked.
        second.performClick();
        PopupWindow popup = menu.getShowingPopup();
        assertNotNull(popup);
        StaticListView list = (StaticListView) popup.getContentView().findViewById(R.id.popup_list);
        assertEquals(2, list.getChildCount());
        // Tapping the second sub-item reports Delete as the next click and dismisses the popup.
        list.getChildAt(1).performClick();
        assertEquals(R.id.menu_delete, clicked.get(1).getId());
        assertNull(menu.getShowingPopup());
    }
}
