package com.dorvira.example.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvira.example.search.NaviManager;
import com.dorvira.lib.baseexplorer.view.SeparatedItemsView;
import com.pelbetor.unziptoolextrator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The path bar over a navigation history. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarViewTest {

    @Test
    public void showsCrumbsAndReportsTappedPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_select_item);
        NavigationBarView bar = (NavigationBarView) activity.findViewById(R.id.navigationBarView);

        NaviManager navi = new NaviManager();
        bar.setPresenter(navi);
        final List<String> opened = new ArrayList<String>();
        bar.setOnPathChangedListenter(new OnPathChangedListener() {
            public void onPathChanged(String path) {
                opened.add(path);
            }
        });
        navi.pushPath("/storage/docs/work", true);
        shadowOf(Looper.getMainLooper()).idle();

        SeparatedItemsView crumbs = bar.getSeparatedItemsView();
        LinearLayout row = (LinearLayout) crumbs.findViewById(com.dorvira.lib.baseexplorer.BaseExplorerIds.be__reorderedLinearLayout);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(((TextView) row.getChildAt(i).findViewById(R.id.tvNavigationItem)).getText().toString());
        }
        assertEquals(navi.getSize(), texts.size());
        assertEquals("work", texts.get(texts.size() - 1));
        assertEquals("docs", texts.get(texts.size() - 2));

        row.getChildAt(texts.size() - 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.size());
        assertEquals("/storage/docs", opened.get(0));
    }
}
