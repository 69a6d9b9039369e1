/*
 * Backs a Spinner with a list of strings, inflating the closed view and the drop-down rows from
 * two separate layouts. Each getView and getDropDownView call inflates a fresh row and ignores
 * convertView. Observers passed to the register methods are not kept, so changes to the list are
 * never announced to the spinner.
 */
package com.dornevik.eventapp.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SharedSpinnerAdapter implements SpinnerAdapter {

	private final int mDropDownViewId;
	private final int mViewId;

	private Context mContext;
	private ArrayList<String> mSpinnerValues;

	/**
	 * The list is held by reference and read on each call, so later edits show up the next time a
	 * row is built.
	 */
	public SharedSpinnerAdapter(Context context, ArrayList<String> list, int viewResourceId, int dropdownViewResourceId) {
		mContext = context;
		mSpinnerValues = list;
		mViewId = viewResourceId;
		mDropDownViewId = dropdownViewResourceId;
	}

	@Override
	public int getCount() {
		return mSpinnerValues.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater classInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires the layout's root view to be a TextView; any other root throws
		// ClassCastException, and the same holds for the closed view.
		TextView rowView = (TextView) classInflater.inflate(mDropDownViewId, parent, false);
		rowView.setText(mSpinnerValues.get(position));
		return rowView;
	}

	@Override
	public Object getItem(int position) {
		return mSpinnerValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, and hasStableIds reports false, so an id does not follow a value that
		// moves.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share type 0, matching the single type that getViewTypeCount reports.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater classInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView rowView = (TextView) classInflater.inflate(mViewId, parent, false);
		rowView.setText(mSpinnerValues.get(position));
		return rowView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return mSpinnerValues.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}
}
