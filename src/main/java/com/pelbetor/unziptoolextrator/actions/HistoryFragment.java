/*
 * Side-panel fragment that lists navigation history and carries a help, settings and exit menu.
 * setHistory must be called after onCreateView, because it binds an adapter to the list view
 * created there and registers the fragment as a NaviManager listener. History updates come back
 * through the ActionListener callbacks, which refresh the adapter and the delete button. Tapping
 * an entry either offers a YES/NO dialog for a missing path, or closes the sliding menu and
 * reports the path to the PathSelectListener. Every dialog uses one tag, so a new dialog replaces
 * the previous one.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.setting.FragmentPreferences;
import com.dorvira.example.data.PathInfo;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.ConfirmListener;
import com.dorvira.example.dialog.MessageDialogFragment;
import com.dorvira.example.menubar.MenuItem2;
import com.dorvira.example.menubar.MenuItemImpl;
import com.dorvira.example.menubar.MenuWidget;
import com.dorvira.example.menubar.OnMenuItemClickListener;
import com.dorvira.example.menubar.OnPopupWindowListener;
import com.dorvira.example.search.NaviManager;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

public class HistoryFragment extends BaseExtractFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ActionListener, OnMenuItemClickListener, OnPopupWindowListener {
	/**
	 * Package-visible so ClearHistoryCallback can reset it when the user confirms clearing.
	 */
	NaviManager history;
	private PathSelectListener listener;
    TextView emptyView;
    /**
     * Package-visible so ClearHistoryCallback can disable it after the history is reset.
     */
    ImageButton deleteButton;
    private PathListAdapter adapter;
    private MenuWidget menu;
    ListView historyList;
    
	public void setListener(PathSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * historyList is assigned in onCreateView, so calling this earlier fails at setAdapter. Each
	 * call registers this fragment with the NaviManager again and builds a new adapter.
	 */
	public void setHistory(NaviManager history) {
        this.history = history;
        this.history.addListener(this);
        
        adapter = new PathListAdapter(this, getActivity());
        adapter.setItems(this.history.getHistory());
        
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(this);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prevent the fragment (retained at device rotation) to be created again.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_right, container, false);
		
		// Initialize history view.
		deleteButton = (ImageButton) view.findViewById(R.id.history_delete);
        historyList = (ListView) view.findViewById(R.id.history_list);
        emptyView = (TextView) view.findViewById(R.id.history_empty);
        // OnClickListener        
        deleteButton.setOnClickListener(this);

        // View visibility when history list is empty
        historyList.setVisibility(ListView.GONE);
        emptyView.setVisibility(TextView.VISIBLE);

        // Initialize menu view.
        menu = (MenuWidget) view.findViewById(R.id.menu);
        menu.setOnMenuItemClickListener(this);
        menu.setOnPopupWindowListener(this);
        // Three fixed items, matching the three addItem calls below.
        menu.setFixedItemCount(3);        
        menu.addItem(new MenuItemImpl(R.id.right_menu_help,         getActivity().getString(R.string.right_help),         R.drawable.ic_menu_info,     R.drawable.ic_menu_info_selected));
        menu.addItem(new MenuItemImpl(R.id.right_menu_setting,      getActivity().getString(R.string.right_setting),         R.drawable.ic_menu_setting,  R.drawable.ic_menu_setting_selected));
        menu.addItem(new MenuItemImpl(R.id.right_menu_exit,         getActivity().getString(R.string.right_exit),         R.drawable.ic_menu_exit,     R.drawable.ic_menu_exit_selected));
		
		return view;
	}
	
	@Override
	public void onClear() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPathChanged(String path) {
		adapter.notifyDataSetChanged();
		
		// For example, a count of 1 after the first recorded path enables the button, and a count
		// of 0 disables it.
		if(adapter.getCount() > 0){
			deleteButton.setEnabled(true);
		}else{
			deleteButton.setEnabled(false);
		}
	}
	
	@Override
	public void onEnabledChanged(boolean isEnabled) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clear history
		case R.id.history_delete:
			confirmClearHistory();
			break;
		}
	}
	
	public void showHelp() {
		// Not implemented yet.
	}

	/**
	 * Request code 0 makes onActivityResult pass the settings result to MainActivity.
	 */
	public void openSettings() {
		Intent intent = new Intent(getActivity(), FragmentPreferences.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled. resultCode and data are passed to the main activity
		// unchanged.
		switch (requestCode) {
		case 0:
			((MainActivity)getActivity()).onResultReceived(resultCode, data);
			break;
		}
	}
	
	public void exitApp() {
		((MainActivity) getActivity()).onExitRequested();
	}
	
	// Show a dialog with confirm to clear the history. (YES/NO)
	public void confirmClearHistory() {
		showDialog(getString(R.string.dialog_delete_confirm_title),
				getString(R.string.dialog_history_delete_confirm_message),
				0, new ClearHistoryCallback(this),
				ButtonType.YES_NO.getValue());
	}
	
	/**
	 * requestCode becomes the dialogs' target request code. dialogTag is shared by every dialog
	 * this fragment opens.
	 */
	private final int requestCode = 0;
	private final String dialogTag = "base_dialog";

	// Show a dialog with the parameters.
	protected void showDialog(String title, String message, int iconResId, ConfirmListener confirmListener, int buttonCount) {
		// The earlier dialog is removed in the same transaction that adds the new one, so at most
		// one fragment stays under dialogTag.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(dialogTag);
		if (prev != null) {
			ft.remove(prev);
		}		
		
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(title, message, iconResId, confirmListener, buttonCount);		
		newFragment.setTargetFragment(this, requestCode);
		// commitAllowingStateLoss lets the dialog be added after the state has been saved, but a
		// later state restore can then drop it. executePendingTransactions applies the change at
		// once, so the dialog exists as soon as this method returns.
		ft.add(newFragment, dialogTag).commitAllowingStateLoss();
		// Immediate processing
		getFragmentManager().executePendingTransactions();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PathInfo pathInfo = (PathInfo) adapter.getItem(position);
		
		// A null item ends the tap with no dialog and no navigation.
		if(pathInfo == null){
			return;
		}
		
		String targetFile = pathInfo.getPath();
		String targetDir;
		
		// Check the existing parent of a directory entry, or the entry itself.
		if(!pathInfo.isDirectory() || (targetDir = FormatUtil.getExistingParent(targetFile)).isEmpty()){
			targetDir = targetFile;
		}
		
		if(!FileUtil.fileExists(targetDir)){
			// IndexedDialogCallback receives the row position, so the dialog answer can act on
			// this entry.
			ConfirmListener clickListener = new IndexedDialogCallback(this, position);

			showDialog(getString(R.string.dialog_history_not_exist_title), getString(R.string.dialog_history_not_exist_message), 0, clickListener, ButtonType.YES_NO.getValue());
			return;
		}
		
		((SlidingActivity)getActivity()).getSlidingMenu().showContent(true);
		// Show this history.
		onHistoryPicked(targetFile, pathInfo.isDirectory());
	}
	
	/**
	 * Forwards the path with the fixed third argument 2. Nothing happens when no listener has been
	 * set.
	 */
	public void onHistoryPicked(String path, boolean isDir) {
		if (listener != null) {
			listener.onPathSelected(path, isDir, 2);
		}
	}

	@Override
	public void onPopupShown(PopupWindow popup) {
	}
	
	@Override
	public void onPopupDismissed() {
		
	}
	
	@Override
	public void onMenuItemClick(MenuItem2 item) {
		// Dispatches on the ids given to the three items in onCreateView. Unknown ids are ignored.
		switch (item.getId()) {
		case R.id.right_menu_help:
			showHelp();
			break;
		case R.id.right_menu_setting:
			openSettings();
			break;
		case R.id.right_menu_exit:
			exitApp();
			break;
		}
	}
}
