/*
 * Fragment that only shows the box layout.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.raldenex.R;

/**
 * 百宝箱
 */
public class BoxFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false leaves attaching to the FragmentManager, which adds the view to the container
		// itself.
		return inflater.inflate(R.layout.box, container, false);
	}
}
