/*
 * Displays a path bar driven by a NaviManager presenter, with a shortcut popup button and a
 * history button. setPresenter registers the view for presenter callbacks and, on its first call,
 * creates a PathAdapter that reads the presenter's entries; path and enabled changes then refresh
 * that adapter. Shortcuts live in a map keyed by position, mirrored in a popup adapter, and each
 * save or removal is reported to the favorite listener. navigateTo sends a path to the path
 * listener when one is set, otherwise to the presenter. onPathChanged and onEnabledChanged use the
 * adapter without a null check, so they rely on setPresenter having run.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.actions.ActionListener;
import com.pelbetor.unziptoolextrator.actions.FavoriteActionListener;
import com.dorvira.example.adapter.TextIconAdapter;
import com.dorvira.example.search.NaviManager;
import com.dorvira.lib.baseexplorer.a.ObservableListAdapter;
import com.dorvira.lib.baseexplorer.view.OnItemClickListener;
import com.dorvira.lib.baseexplorer.view.ReorderedLinearLayout;
import com.dorvira.lib.baseexplorer.view.SeparatedItemsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NavigationBarView extends ReorderedLinearLayout implements PopupWindow.OnDismissListener, ActionListener {
    Context context;
    /**
     * Package-private so the click, adapter and accessibility helpers can read it directly;
     * PathAdapter reads it on every call, so a replaced presenter is picked up.
     */
    NaviManager presenter;
    ImageButton shortCutButton;
    /**
     * Maps a shortcut position to its target path; the same positions key the items in
     * popupAdapter.
     */
    protected Map shortCuts;
    /**
     * Null until setPresenter runs, which is why invalidate checks it.
     */
    private ObservableListAdapter adapter;
    /**
     * Created lazily by putShortCut for the first new shortcut; while null, ShortCutClickListener
     * does not open the popup.
     */
    protected TextIconAdapter popupAdapter;
    protected FavoriteActionListener shortCutListener;
    private SeparatedItemsView separatedItemsView;
    OnPopupListener popupListener;
    OnHistoryClickListener historyListener;
    private OnPathChangedListener pathListener;
    private ImageView selectImage;

    public NavigationBarView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public NavigationBarView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public NavigationBarView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init(ctx);
    }

    public SeparatedItemsView getSeparatedItemsView() {
        return this.separatedItemsView;
    }

    private void initAdapter() {
        adapter = new PathAdapter(this);
        separatedItemsView.setAdapter(adapter);
    }

    public void setPresenter(NaviManager presenter) {
        this.presenter = presenter;
        this.presenter.addListener(this);
        // The adapter is built only once, even when setPresenter is called again.
        if (adapter == null) {
            initAdapter();
        }
    }

    private void init(Context ctx) {
        this.context = ctx;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Attaches the bar's layout as children of this view, so onFinishInflate can find the
        // shortcut button, item view and history image by id.
        inflater.inflate(R.layout.navigationview, this, true);
        setChildrenDrawingOrderEnabled(true);
        shortCuts = new HashMap();

    }

    public void removeAllShortCuts() {
        // Iterate over a copy, since removeShortCut changes the map
        Iterator<Integer> keys = new ArrayList<Integer>(shortCuts.keySet()).iterator();
        while(keys.hasNext()) {
            Integer key = keys.next();
            removeShortCut(key);
        }
    }

    /**
     * The favorite listener is notified even when no shortcut existed at that position.
     */
    public void removeShortCut(int position) {
        shortCuts.remove(position);
        if(popupAdapter != null) {
            popupAdapter.removeItem(position);
        }
        if(shortCutListener != null) {
            shortCutListener.onFavoriteRemoved(position);
        }
    }

    /**
     * Positions 0 to 4 get fixed names and icons. Higher positions reuse the USB name and icon
     * with a number appended, so position 5 gets the USB name plus 2 and position 6 plus 3.
     * Negative positions keep an empty name and are ignored, as are an empty defaultPath or an
     * icon id of 0.
     */
    public void addDefaultShortCut(int position, String defaultPath) {
        int id = R.drawable.ic_usb;
        String path = "";
        switch(position) {
            case 0:
                path = getResources().getString(R.string.explorer_pathshortcut_alzipfolder);
                id = R.drawable.ic_home;
                break;
            case 1:
                path = getResources().getString(R.string.explorer_pathshortcut_systemroot);
                id = R.drawable.ic_root;
                break;
            case 2:
                path = getResources().getString(R.string.explorer_pathshortcut_internal);
                id = R.drawable.ic_internel;
                break;
            case 3:
                path = getResources().getString(R.string.explorer_pathshortcut_externel);
                id = R.drawable.ic_sub_external;
                break;
            case 4:
                path = getResources().getString(R.string.explorer_pathshortcut_usb);
                id = R.drawable.ic_usb;
                break;
        }
        // Positions beyond 4 get numbered USB shortcut names
        if(position > 4) {
            path = getResources().getString(R.string.explorer_pathshortcut_usb) + String.valueOf(position - 4 + 1);
        }
        if(path.isEmpty() || defaultPath.isEmpty() || id == 0) return;
        putShortCut(position, path, defaultPath, id);
        if(shortCutListener != null) {
            // The listener is called even when the position already existed and putShortCut left
            // its popup item unchanged.
            shortCutListener.onFavoriteSaved(position, defaultPath, true);
        }
    }

    /**
     * A popup item is added only for a new position. Replacing a path keeps the old name and icon
     * in the popup.
     */
    protected void putShortCut(int position, String name, String path, int resId) {
        Object prev = shortCuts.put(position, path);
        if(prev == null) {
            if (popupAdapter == null) {
                popupAdapter = new TextIconAdapter(context, R.layout.popup_list_item, R.id.tvPopupText, R.id.ivPopupIcon);
            }
            popupAdapter.addItem(position, name, resId);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // ShortCut button
        shortCutButton = (ImageButton)findViewById(R.id.ibShortCut);
        shortCutButton.setOnClickListener(new ShortCutClickListener(this));

        // Item view
        separatedItemsView = (SeparatedItemsView)findViewById(R.id.separateditemsview);
        separatedItemsView.setOnItemClickListener(new PathItemClickListener(this));
        // Must follow the assignment of separatedItemsView, because the delegate is installed on
        // that view.
        this.setupAccessibility();

        selectImage = (ImageView) findViewById(R.id.replacementSelectImg);
        selectImage.setOnClickListener(new HistoryClickListener(this));
    }

    @Override
    public void onDismiss() {
        // Clears the selected state that ShortCutClickListener set when it opened the popup.
        shortCutButton.setSelected(false);

        // Listener callback
        if(popupListener != null) {
            popupListener.onPopupDismissed2();
        }
    }

    /**
     * Replaces only the item view's adapter. The adapter field is unchanged, so invalidate and
     * presenter callbacks still notify PathAdapter.
     */
    public void setAdapter(ObservableListAdapter adapter) {
        this.separatedItemsView.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.separatedItemsView.setOnItemClickListener(l);
    }

    public void setOnPathChangedListenter(OnPathChangedListener l) {
        this.pathListener = l;
    }

    public void setOnListPopupListener(OnPopupListener l) {
        this.popupListener = l;
    }

    public void setOnHistoryClickListener(OnHistoryClickListener l) {
        this.historyListener = l;
    }

    /**
     * When a path listener is set, it takes over completely: the presenter is not updated here and
     * addHistory is ignored.
     */
    public void navigateTo(String path, boolean addHistory) {
        if (this.pathListener != null) {
            this.pathListener.onPathChanged(path);

        } else {
            presenter.pushPath(path, addHistory);
        }
    }

    public void setOnShortCutChanaged(FavoriteActionListener l) {
        this.shortCutListener = l;
    }

    /**
     * Redraws the view and refreshes the path items. The items are refreshed only once
     * setPresenter has created the adapter.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (this.adapter != null) {
            this.adapter.notifyDataInvalidated();
        }
    }

    public void setShortCutData(Map shortCutData) {
        // Copies the given map, so later changes to shortCutData do not affect the bar.
        // popupAdapter is not rebuilt from it.
        shortCuts = new HashMap(shortCutData);
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onPathChanged(String path) {
        adapter.notifyDataChanged();
        // The focus event lets accessibility services announce the new path, which
        // PathAccessibilityDelegate adds to the event text.
        this.separatedItemsView.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    @Override
    public void onEnabledChanged(boolean enable) {
        adapter.notifyDataChanged();
    }

    public void setupAccessibility () {
        // Reads separatedItemsView, so this must run after onFinishInflate has assigned it.
        this.separatedItemsView.setAccessibilityDelegate(new PathAccessibilityDelegate(this));
    }
}
