/*
 * Gives each string an id from its index in the list passed to the constructor, so ids follow the
 * strings rather than their positions.
 */
package com.talretor.onyx.enroll.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * A list of strings whose item ids stay with their strings.
 */
public class StableArrayAdapter extends ArrayAdapter<String> {

	private final HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

	public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		for (int i = 0; i < objects.size(); ++i) {
			// A duplicate string overwrites its earlier entry: for [a, b, a], both a's get id 2.
			mIdMap.put(objects.get(i), i);
		}
	}

	@Override
	public long getItemId(int position) {
		return mIdMap.get(getItem(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
