package com.pelbetor.unziptoolextrator.view;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The action bar's search box. Collapsed it is a search button; expanded it is a query field with
 * close, submit and voice buttons. Text changes and submits go to a FileActionListener (onPathAdded
 * and onQueryTextSubmit), the close button asks a ClickInterceptor before collapsing, and focus
 * changes of the field are reported as focus changes of this view.
 */
public class SearchCustomView extends LinearLayout
{
	ImageView searchButton;
	ImageView closeButton;
	ImageView submitButton;
	ImageView voiceButton;
	AutoCompleteTextView queryTextView;
	/**
	 * Searchable activity for launched searches and voice search; none is set in this app, so
	 * submits only reach the query listener.
	 */
	SearchableInfo searchableInfo;
	OnFocusChangeListener focusChangeListener;

	private OnClickListener searchClickListener;
	private ClickInterceptor closeListener;
	FileActionListener queryTextListener;
	private boolean collapsed = true;
	private final Runnable showKeyboardTask = new ShowKeyboardTask(this);

	public SearchCustomView(Context context)
	{
		this(context, null);
	}

	public SearchCustomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		SearchClickHandler clickHandler = new SearchClickHandler(this);
		searchButton = addButton(android.R.drawable.ic_menu_search, clickHandler);

		queryTextView = new AutoCompleteTextView(context);
		queryTextView.setSingleLine(true);
		queryTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		queryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		queryTextView.setOnClickListener(clickHandler);
		queryTextView.setOnKeyListener(new SearchKeyHandler(this));
		queryTextView.setOnEditorActionListener(new EditorActionHandler(this));
		queryTextView.setOnItemClickListener(new ItemClickHandler(this));
		queryTextView.setOnItemSelectedListener(new ItemSelectHandler(this));
		queryTextView.setOnFocusChangeListener(new FocusForwarder(this));
		queryTextView.addTextChangedListener(new QueryTextWatcher(this));
		addView(queryTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		submitButton = addButton(android.R.drawable.ic_menu_send, clickHandler);
		voiceButton = addButton(android.R.drawable.ic_btn_speak_now, clickHandler);
		closeButton = addButton(android.R.drawable.ic_menu_close_clear_cancel, clickHandler);

		updateViewState();
	}

	private ImageView addButton(int resId, OnClickListener listener)
	{
		ImageView button = new ImageView(getContext());
		button.setImageResource(resId);
		button.setOnClickListener(listener);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	public void setOnSearchClickListener(OnClickListener listener)
	{
		searchClickListener = listener;
	}

	public void setOnCloseListener(ClickInterceptor listener)
	{
		closeListener = listener;
	}

	public void setOnQueryTextListener(FileActionListener listener)
	{
		queryTextListener = listener;
	}

	public void setOnQueryTextFocusChangeListener(OnFocusChangeListener listener)
	{
		focusChangeListener = listener;
	}

	public void setQueryHint(CharSequence hint)
	{
		queryTextView.setHint(hint);
	}

	public CharSequence getQuery()
	{
		return queryTextView.getText();
	}

	/**
	 * Replaces the text, which reaches the query listener as a text change; submit also submits a
	 * non-empty query.
	 */
	public void setQueryText(String query, boolean submit)
	{
		queryTextView.setText(query);
		queryTextView.setSelection(queryTextView.length());
		if (submit && !TextUtils.isEmpty(query))
			onSubmitQuery();
	}

	public boolean isCollapsed()
	{
		return collapsed;
	}

	/**
	 * Collapsing goes through the close button's path, expanding through the search button's.
	 */
	public void setIconified(boolean iconify)
	{
		if (iconify)
			onCloseClicked();
		else
			onSearchClicked();
	}

	/**
	 * Called when the field gains focus.
	 */
	public void onQueryFocused()
	{
		post(new SearchPostTask(this));
		refreshQueryState();
	}

	@Override
	public void clearFocus()
	{
		super.clearFocus();
		queryTextView.clearFocus();
		setKeyboardVisible(false);
	}

	void onSearchClicked()
	{
		collapsed = false;
		updateViewState();
		queryTextView.requestFocus();
		setKeyboardVisible(true);
		if (searchClickListener != null)
			searchClickListener.onClick(this);
	}

	/**
	 * With text, the text is cleared; without, the view collapses unless the close listener
	 * answers true.
	 */
	void onCloseClicked()
	{
		if (TextUtils.isEmpty(queryTextView.getText()))
		{
			if (closeListener == null || !closeListener.canPerform())
			{
				clearFocus();
				collapsed = true;
				updateViewState();
			}
		}
		else
		{
			queryTextView.setText("");
			queryTextView.requestFocus();
			setKeyboardVisible(true);
		}
	}

	/**
	 * A query with more than blanks goes to the listener; unless it answers true, a searchable
	 * activity is started when one is set, and the keyboard closes.
	 */
	void onSubmitQuery()
	{
		CharSequence query = queryTextView.getText();
		if (query != null && TextUtils.getTrimmedLength(query) > 0)
		{
			if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query.toString()))
			{
				if (searchableInfo != null)
					onPositionPicked(0, null, query.toString());
				setKeyboardVisible(false);
				queryTextView.dismissDropDown();
			}
		}
	}

	void onVoiceClicked()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		getContext().startActivity(intent);
	}

	/**
	 * Filters the field's suggestions again for the current text.
	 */
	void refreshQueryState()
	{
		ListAdapter adapter = queryTextView.getAdapter();
		if (adapter instanceof Filterable)
			((Filterable) adapter).getFilter().filter(queryTextView.getText(), queryTextView);
	}

	void showSuggestionList()
	{
		if (queryTextView.getAdapter() != null && queryTextView.enoughToFilter())
			queryTextView.showDropDown();
	}

	/**
	 * Shows the buttons that fit the state: the search button when collapsed; the field and the
	 * close button when expanded, with submit while there is text and voice while there is none
	 * and voice search is available.
	 */
	void updateViewState()
	{
		boolean hasText = queryTextView.length() > 0;
		boolean voice = searchableInfo != null && searchableInfo.getVoiceSearchEnabled();
		searchButton.setVisibility(collapsed ? VISIBLE : GONE);
		queryTextView.setVisibility(collapsed ? GONE : VISIBLE);
		closeButton.setVisibility(collapsed ? GONE : VISIBLE);
		submitButton.setVisibility(!collapsed && hasText ? VISIBLE : GONE);
		voiceButton.setVisibility(!collapsed && !hasText && voice ? VISIBLE : GONE);
	}

	/**
	 * A suggestion tap: the list has already put the suggestion into the field, so it is
	 * submitted.
	 */
	void onPositionRemoved(int position, int actionKey, String actionMsg)
	{
		onSubmitQuery();
	}

	/**
	 * A suggestion highlighted with the keys is shown in the field.
	 */
	void onPositionSelected(int position)
	{
		ListAdapter adapter = queryTextView.getAdapter();
		if (adapter != null)
			setQueryText(String.valueOf(adapter.getItem(position)), false);
	}

	/**
	 * Starts the searchable activity with the query.
	 */
	void onPositionPicked(int actionKey, String actionMsg, String query)
	{
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.setComponent(searchableInfo.getSearchActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(SearchManager.QUERY, query);
		if (actionKey != 0)
		{
			intent.putExtra(SearchManager.ACTION_KEY, actionKey);
			intent.putExtra(SearchManager.ACTION_MSG, actionMsg);
		}
		getContext().startActivity(intent);
	}

	/**
	 * Showing waits for the next frame, when the field can take the keyboard.
	 */
	private void setKeyboardVisible(boolean visible)
	{
		removeCallbacks(showKeyboardTask);
		if (visible)
		{
			post(showKeyboardTask);
		}
		else
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
