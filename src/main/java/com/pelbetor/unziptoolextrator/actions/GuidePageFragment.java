/*
 * Shows one page of a nine-page guide, with the layout chosen from a page index. newInstance sets
 * the index, and the saved state keeps it when the fragment is recreated. The first page wires its
 * Next button to this fragment, and the last page wires its Start button. Either button finishes
 * the hosting activity.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbetor.unziptoolextrator.R;

public final class GuidePageFragment extends Fragment implements View.OnClickListener {
	
	private int pageIndex;
	
	/**
	 * Create new Instance for the given page index
	 */
	public static GuidePageFragment newInstance(int index) {
		GuidePageFragment fragment = new GuidePageFragment();
		// The index lives only in this field. A fragment rebuilt by the framework through the
		// no-argument constructor starts at 0 until onCreate restores the saved "page" value.
		fragment.pageIndex = index;
		return fragment;
	}
	
	/**
	 * Restores the page index from the saved state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a saved "page" entry, the index keeps its current value, for example the one
		// newInstance set on a retained object.
		if (savedInstanceState != null && savedInstanceState.containsKey("page")) {
			pageIndex = savedInstanceState.getInt("page");
		}
	}

	/**
	 * Inflates the layout of the current page
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Indexes 0 to 8 map to layouts. Any other value matches no case, so null is returned and
		// the fragment shows no view.
		switch (pageIndex) {
		case 0:
			view = inflater.inflate(R.layout.guide_start, container, false);
			view.findViewById(R.id.btn_next).setOnClickListener(this);
			break;
		case 1:
			view = inflater.inflate(R.layout.guide_2, container, false);
			break;
		case 2:
			view = inflater.inflate(R.layout.guide_3, container, false);
			break;
		case 3:
			view = inflater.inflate(R.layout.guide_4, container, false);
			break;
		case 4:
			view = inflater.inflate(R.layout.guide_5, container, false);
			break;
		case 5:
			view = inflater.inflate(R.layout.guide_6, container, false);
			break;
		case 6:
			view = inflater.inflate(R.layout.guide_7, container, false);
			break;
		case 7:
			view = inflater.inflate(R.layout.guide_8, container, false);
			break;
		case 8:
			view = inflater.inflate(R.layout.guide_last, container, false);
			view.findViewById(R.id.btn_start).setOnClickListener(this);
			break;
		}
		return view;
	}

	/**
	 * Saves the current page index
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("page", pageIndex);
	}

	/**
	 * When the user clicks the next / start button, finish the parent activity
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Next on the first page does the same as Start on the last page: it closes the guide by
		// finishing the activity.
		case R.id.btn_next:
		case R.id.btn_start:
			getActivity().finish();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
